/*
 * Declares hooks an activity offers around its lifetime, first use and clearing, plus saving and
 * reading boolean and String values by key.
 */
package com.jalmelio.mxauth.account.interfaces;

public interface VerifyCodeActivityInterface {

    /*activity第一次use*/
    public void onPutActivity();

    /*activity回收*/
    public void onClearActivity();

    /*保存boolean */
    public void putSaveBoolean(String key, boolean value);

    /*保存String */
    public void putSaveString(String key, String value);

    /*获取boolean */
    public boolean getSaveBoolean(String key);

    /*获取String */
    public String getSaveString(String key);
}
