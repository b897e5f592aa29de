/*
 * Builds push topic names of the form key:value from fixed keys for channel, version code, version
 * name, city and test.
 */
package com.jalmelio.sdk.push;

public class PushUtils {

    //topic constants
    public static final String TOPIC_CHANNEL_KEY = "c";
    public static final String TOPIC_VERCODE_KEY = "vc";
    public static final String TOPIC_VERNAME_KEY = "v";
    public static final String TOPIC_CITY_KEY = "citycode";
    public static final String TOPIC_TEST_KEY = "test";
    public static final String TOPIC_TEST_VALUE = "mx-test";


    public static String getPrefix(String key) {
        // Appending the colon gives prefixes such as vc: that MiPush matches against subscribed
        // topics; trim removes only surrounding whitespace.
        return (key + ":").trim();
    }

    public static String getTopicByKeyValue(String key, String value) {
        // Example: key vc and value 42 give vc:42; the test topic comes out as test:mx-test.
        return (getPrefix(key) + value).trim();
    }

    public static String getVerCodeTopic(String verCode) {
        return getTopicByKeyValue(TOPIC_VERCODE_KEY, verCode);
    }

    public static String getVerNameTopic(String verName) {
        return getTopicByKeyValue(TOPIC_VERNAME_KEY, verName);
    }

    public static String getChannelTopic(String channel) {
        return getTopicByKeyValue(TOPIC_CHANNEL_KEY, channel);
    }

    public static String getCityTopic(String cityCode) {
        return getTopicByKeyValue(TOPIC_CITY_KEY, cityCode);
    }

    public static String getTestTopic() {
        return getTopicByKeyValue(TOPIC_TEST_KEY, TOPIC_TEST_VALUE);
    }
}
