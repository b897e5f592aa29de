/*
 * Holds one contact's name and phone number as public fields.
 */
package com.jalmelio.mxauth.account.entity;

public class ContactInfo {
    public String name;
    public String phone;
}
