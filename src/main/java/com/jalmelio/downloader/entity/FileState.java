/*
 * Lifecycle states a downloading file can be in.
 */
package com.jalmelio.downloader.entity;

/**
 * 下载文件状态
 */
public enum FileState {
    STATE_UNKNOW, STATE_PENDING, STATE_ONSTART, STATE_DOWNLOADING, STATE_PAUSE, STATE_SUCCESS, STATE_FAIL, STATE_CANCEL
}
