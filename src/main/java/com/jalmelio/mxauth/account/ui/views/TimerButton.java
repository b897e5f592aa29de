/*
 * A button that, after start(), is disabled and shows the seconds left of a 60 s countdown, then
 * returns to its original label and enabled state when the countdown ends or reset() is called.
 * Detaching from the window stops the countdown.
 */
package com.jalmelio.mxauth.account.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 发送验证码按钮：start() 后不可点并倒计时，结束或 reset() 后恢复
 */
@SuppressLint("AppCompatCustomView")
public class TimerButton extends Button {

    /**
     * 60 s in total, with one tick each second.
     */
    private static final long TOTAL_TIME = 60 * 1000;
    private static final long INTERVAL = 1000;

    private CharSequence mLabel;
    private CountDownTimer mTimer;

    public TimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The label is taken from the text set at inflation; reset restores it.
        mLabel = getText();
    }

    public void start() {
        // Any running countdown is cancelled first, so two timers never write to the text at the
        // same time.
        reset();
        setEnabled(false);
        mTimer = new CountDownTimer(TOTAL_TIME, INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division rounds down; for example, 45300 ms left shows "45s".
                setText((millisUntilFinished / INTERVAL) + "s");
            }

            @Override
            public void onFinish() {
                reset();
            }
        };
        mTimer.start();
    }

    public void reset() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        setEnabled(true);
        setText(mLabel);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only stops the timer, so it doesn't keep ticking on a detached view; the text and
        // enabled state are left as they were.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
}
