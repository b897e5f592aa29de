/*
 * Empty class with no members.
 */
package com.jalmelio.sdk.push;

public class NotificationUtils {
}
