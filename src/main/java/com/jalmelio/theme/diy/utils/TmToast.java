/*
 * Shows a toast with a custom view: a horizontal, centred LinearLayout with a toast background
 * drawable that holds a white, centred TextView of text size 15. The toast is placed at the
 * bottom, raised by the tm_toast_y_offset dimension.
 */
package com.jalmelio.theme.diy.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelio.theme.diy.R;

/**
 * 消息提示
 */
public class TmToast {
    public static void Toast(Context context,CharSequence text, int duration) {
        // Any exception from building or showing the toast is only printed, so callers never see a
        // failure.
        try {
            Toast toast = new Toast(context);
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setBackgroundResource(R.drawable.t_mareket_sign_toast);

            TextView tv = new TextView(context);
            tv.setPadding(20, 0, 20, 0);
            tv.setText(text);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(15);
            linearLayout.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            toast.setView(linearLayout);

            // getDimension converts the dimension resource to pixels as a float, which is
            // truncated to int for the y offset.
            toast.setGravity(Gravity.BOTTOM, 0, (int) context.getResources().getDimension(R.dimen.tm_toast_y_offset));
            toast.setDuration(duration);// 设置显示时间
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
