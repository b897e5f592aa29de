/*
 * Declares a public class with no members of its own.
 */
package com.jalmelio.growth.control.credits;

public class ItaskListView {
}
