package com.jalmelio.downloader.entity;

/**
 * 通知栏类型: 不显示, 仅显示ticker, 显示进度
 */
public enum NotificationType {
    NO, TICKER, PROGRESS
}
