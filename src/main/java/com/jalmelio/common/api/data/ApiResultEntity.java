/*
 * Generic holder pairing a numeric result code and message with a typed data payload.
 */
package com.jalmelio.common.api.data;

public class ApiResultEntity<T> {
	public int code;
	public String message;
	public T data;
}
