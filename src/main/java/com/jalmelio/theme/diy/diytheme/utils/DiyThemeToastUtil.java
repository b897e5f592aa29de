/*
 * Shows the message as a short-duration toast through TmToast.
 */
package com.jalmelio.theme.diy.diytheme.utils;

import android.content.Context;
import android.widget.Toast;

import com.jalmelio.theme.diy.utils.TmToast;

/**
 * DIY编辑页的短提示
 */
public class DiyThemeToastUtil {

    public static void showToast(Context context, String msg) {
        TmToast.Toast(context, msg, Toast.LENGTH_SHORT);
    }
}
