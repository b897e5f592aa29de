/*
 * Carries an item's display, sharing and download fields on top of the id and status inherited
 * from ThemeEntity, with an author and lists of preview images and tags. Fields are public and
 * have no initializers, so objects and lists stay null and numbers zero until assigned.
 */
package com.jalmelio.theme.diy.common.pojo;

import com.jalmelio.photopickerlib.image.UniversalImagePOJO;
import com.jalmelio.theme.diy.data.entity.ThemeEntity;

import java.util.ArrayList;

public class ThemePOJO extends ThemeEntity {

    // common
    public String title;
    public UniversalImagePOJO cover1;
    public UniversalImagePOJO cover2;
    public String filePath;
    public String file;
    public int size;
    public int downNum;
    public boolean isFavorite;
    public String desc;

    // 善游
    public String shareDesc;
    public String shareApi;
    public String packageName;
    public String commentApi;
    public String downUserApi;
    public String apkStatus;




    // 主题
    public String drawable_level;
    /**
     * The author is a UserPOJO, so it also carries that class's target fields.
     */
    public UserPOJO author;
    public int grade;
    public int cmtNum;
    public int diggNum;

    public int createTime;
    public int vlocker_color;

    //字体
    public String fontId;
    public int isLockerWidget;
    public ArrayList<UniversalImagePOJO> previews;
    public String tag;
    public ArrayList<String> tags;

    public String toString() {
        // Prints only a selection of fields; ids, author, previews and tags are left out.
        return "title="+title+",size="+size+",downNum="+downNum+",grade"+grade+",packageName="+packageName+",file="+file+",desc="+desc+",filePath="+filePath;
    }

}
