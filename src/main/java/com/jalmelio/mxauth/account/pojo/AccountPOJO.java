/*
 * Carries a login result: session token, account id, whether a phone number is bound and whether
 * the account is new; toString joins them as key=value pairs.
 */
package com.jalmelio.mxauth.account.pojo;

public class AccountPOJO {
    public String token;
    public String account_id;
    public boolean has_phonenum;
    public boolean is_new;

    @Override
    public String toString() {
        return "token=" + token +
                ";account_id=" + account_id +
                ";has_phonenum=" + has_phonenum +
                "；is_new=" + is_new;
    }
}
