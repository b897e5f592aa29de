/*
 * Download priority levels, declared from IMMEDIATELY down to LOW.
 */
package com.jalmelio.downloader.entity;

/**
 * 下载优先级
 */
public enum Priority {
    IMMEDIATELY, HIGH, NORMAL, LOW
}
