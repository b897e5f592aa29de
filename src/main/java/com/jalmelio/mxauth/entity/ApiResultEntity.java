/*
 * Generic response envelope with a status code, a message and a payload of type T.
 */
package com.jalmelio.mxauth.entity;

/**
 * 返回实体
 */
public class ApiResultEntity<T> {
    public int code;
    public String message;
    public T data;
}
