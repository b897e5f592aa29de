/*
 * Wraps a single token string as one response object.
 */
package com.jalmelio.mxauth.account.pojo;

public class UpdataTokenPOJO {

    /**
     * 用户信息标志
     */
    public String token;

}
