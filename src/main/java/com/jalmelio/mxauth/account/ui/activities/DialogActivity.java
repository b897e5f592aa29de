/*
 * Shows the reward dialog for a finished phone binding as soon as it is created; the activity
 * draws nothing of its own.
 */
package com.jalmelio.mxauth.account.ui.activities;

import android.app.Activity;
import android.os.Bundle;

import com.jalmelio.mxauth.account.ui.views.CompletionBindPhoneDialog;

/**
 * 透明页面，只用来承载绑定手机成功的奖励弹窗；弹窗关闭时页面随之关闭
 */
public class DialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CompletionBindPhoneDialog.ShowDialog(this);
    }
}
