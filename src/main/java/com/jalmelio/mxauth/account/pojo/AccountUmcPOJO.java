/*
 * Holds whether an account exists, its numeric id, phone number and email.
 */
package com.jalmelio.mxauth.account.pojo;

public class AccountUmcPOJO {
    public boolean has_account;
    public int account_id;
    public String phonenum;
    public String email;
}
