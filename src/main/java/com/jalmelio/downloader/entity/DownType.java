/*
 * Kinds of download a task can belong to.
 */
package com.jalmelio.downloader.entity;

/**
 * 下载类型
 */
public enum DownType {
    AD, THEME, PLUGIN, OTHER, AD_BROADCAST, PHOTO
}
