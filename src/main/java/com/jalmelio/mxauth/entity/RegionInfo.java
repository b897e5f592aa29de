/*
 * Province entry with a numeric id and a name that holds its cities as inner id-and-name pairs;
 * getCityList returns that same list, which may be null.
 */
package com.jalmelio.mxauth.entity;

import java.util.ArrayList;

/**
 * 地区省市实体
 */
public class RegionInfo {

    public int pid;
    public String name;
    public ArrayList<CityInfo> citys;

    public class CityInfo {
        public int cid;
        public String name;
    }

    public ArrayList<CityInfo> getCityList() {
        return citys;
    }
}
