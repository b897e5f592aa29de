/*
 * Stand-in for the Weibo SDK's text part of a post (the SDK is not served by any registry).
 */
package com.sina.weibo.sdk.api;

public class TextObject {

    public String text;
    public String title;
    public String actionUrl;
}
