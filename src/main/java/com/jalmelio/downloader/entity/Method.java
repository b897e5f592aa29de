/*
 * HTTP methods a download request may use.
 */
package com.jalmelio.downloader.entity;

/**
 * 请求方式
 */
public enum Method {
    GET, POST
}
