/*
 * Base record with an id string and an integer status, extended by ThemePOJO.
 */
package com.jalmelio.theme.diy.data.entity;

public class ThemeEntity {

    public String id;
    public int status;
}
