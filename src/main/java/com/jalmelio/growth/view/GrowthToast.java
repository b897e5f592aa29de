/*
 * Shows a short toast centred on the screen.
 */
package com.jalmelio.growth.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 积分提示，显示在屏幕中间
 */
public class GrowthToast {

    public static void showToast(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // CENTER with zero offsets puts the toast in the middle rather than at its default
        // position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
