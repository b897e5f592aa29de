/*
 * Authorization result for one platform; only platform is set at construction, other fields start
 * at defaults.
 */
package com.library.auth.pojo;

/**
 * Description 最简单的表单
 */
public class AuthPOJO {

    public String platform;
    public String message;
    public String code;
    public boolean isSuccess;
    public String token;

    public AuthPOJO(String platform){
        this.platform = platform;
    }
}
