/*
 * Two callbacks with no arguments, one for cancel and one for confirm.
 */
package com.jalmelio.theme.diy.diytheme.lockscreen.interfaces;

public interface IDiyThemePasswordSettingListener {
   public void setPasswordCancel();
   public void setPasswordConfirm();
}
