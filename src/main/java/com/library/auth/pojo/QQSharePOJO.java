/*
 * Plain public fields describing content to share; extraInt starts at 2 and every other field at
 * its Java default until assigned.
 */
package com.library.auth.pojo;

import java.util.ArrayList;

/**
 * Description 用于shareTo的数据对象
 */
public class QQSharePOJO {
    public String title;
    public String imageUrl;
    public String localImageUrl;
    public String audioUrl;
    public String targetUrl;
    public String summary;
    public String appName;
    public int extraInt = 2;
    public int shareType;
    public  ArrayList<String> imageUrls;
}
