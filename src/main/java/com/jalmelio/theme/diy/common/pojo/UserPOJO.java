/*
 * Profile of a user that can also serve as a navigation target, with counts and a relation code
 * mapped to a follow-button label.
 */
package com.jalmelio.theme.diy.common.pojo;

public class UserPOJO extends BaseTargetPOJO {


    public int uid;
    public String avatar;
    public String nickname;

    public String slogan;
    public String level;
    public String medal;
    public int relation;
    public int themeDownNums;

    /**
     * Fan and follow counts are strings, unlike the integer download count.
     */
    public String fansNum;
    public String followNum;

    /**
     * Codes -1 give the own-user label, 0 and 1 the follow label, 2 and 3 the already-followed
     * label; any other code returns an empty string.
     */
    public String getRelationText() {
        String rtnStr = "";
        switch (relation) {
            case -1:
                rtnStr = "我自己";
                break;
            case 0:
                rtnStr = "加关注";
                break;
            case 1:
                rtnStr = "加关注";
                break;
            case 2:
                rtnStr = "已关注";
                break;
            case 3:
                rtnStr = "已关注";
                break;
        }
        return rtnStr;
    }

    @Override
    public String toString() {
        return "UserPOJO{" +
                "uid=" + uid +
                ", avatar='" + avatar + '\'' +
                ", nickname='" + nickname + '\'' +
                ", themeDownNums=" + themeDownNums +
                ", relation=" + relation +
                '}';
    }
}
