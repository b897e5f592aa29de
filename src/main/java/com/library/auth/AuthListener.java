/*
 * Callback contract that every platform executor uses to report login and share outcomes.
 */
package com.library.auth;

import com.library.auth.pojo.AuthPOJO;

public interface AuthListener {

    void onSuccess(AuthPOJO authPOJO);


    void onCancel();

    void onFail(AuthPOJO authPOJO);
}
