/*
 * Declares no members, so it holds nothing and prints with Object's default toString.
 */
package com.jalmelio.theme.diy.diytheme.entity;

public class DiyThemeLockerConfig {
}
