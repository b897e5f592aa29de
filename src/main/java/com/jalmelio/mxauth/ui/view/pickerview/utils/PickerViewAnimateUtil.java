package com.jalmelio.mxauth.ui.view.pickerview.utils;

import android.view.Gravity;

import com.jalmelio.mxauth.R;

public class PickerViewAnimateUtil {
    private static final int INVALID = -1;

    /**
     * Get default slide_in and slide_out animations according to the gravity of the dialog
     *
     * @param gravity         gravity of the dialog
     * @param isInAnimation whether it is a slide_in animation
     * @return The corresponding animation resource ID
     */
    public static int getAnimationResource(int gravity, boolean isInAnimation) {
        int tmp = INVALID;
        switch (gravity) {
            case Gravity.BOTTOM:
                tmp = isInAnimation ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
                break;
        }
        return tmp;
    }
}
