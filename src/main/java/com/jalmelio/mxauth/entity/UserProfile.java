/*
 * User profile as returned by the profile API. Its display helpers turn null fields into empty
 * strings and map the gender text onto an index in a fixed choice list. The nested edit subclass
 * adds numeric province and city ids, and the save request in MxAuth sends those ids together with
 * the gender index.
 */
package com.jalmelio.mxauth.entity;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 用户详情
 */
public class UserProfile {

    public int uid;
    public String avatar;
    public String nickname;
    public String thumb;
    public String slogan;
    public String gender;
    public String birthday;
    public String province;
    public String city;
    public String phone;

    /**
     * Shared by every instance; the order matters because getGenderPosition turns it into the
     * value sent on save.
     */
    private static ArrayList<String> genderList = new ArrayList<String>() {{
        add("保密");
        add("男");
        add("女");
    }};

    public String getGenderText() {
        return TextUtils.isEmpty(gender) ? "" : gender;
    }

    public String getBirthdayText() {
        return TextUtils.isEmpty(birthday) ? "" : birthday;
    }

    public String getRegionText() {
        // Null fields are concatenated as the text "null", unlike the other text helpers.
        return province + " " + city;
    }

    public ArrayList<String> getGenderList() {
        return genderList;
    }

    /**
     * 获取性别在选择项里的位置
     */
    public int getGenderPosition() {
        String genderStr = getGenderText();
        int position = 0;

        // Exact match only: "女" gives 2, while empty or unknown gender stays at position 0, the
        // first entry.
        for (int i = 0; i < genderList.size(); i++) {
            if (genderStr.equals(genderList.get(i))) {
                position = i;
                break;
            }
        }

        return position;
    }

    public EditUserProfile getEditUserProfile() {
        EditUserProfile editUserProfile = new EditUserProfile();

        return editUserProfile;
    }

    @Override
    public String toString() {
        return ",uid=" + uid + ",avatar=" + avatar + ",nickname=" + nickname + ",thumb=" +
                thumb + ",slogan=" + slogan + ",gender=" + gender + ",birthday=" + birthday +
                ",province=" + province + ",city=" + city + ",phone=" + phone;
    }

    /**
     * Inner (non-static) class, so each instance needs an enclosing UserProfile; pid and cid are
     * the ids sent for province and city.
     */
    public class EditUserProfile extends UserProfile {

        public int pid;
        public int cid;

    }
}
