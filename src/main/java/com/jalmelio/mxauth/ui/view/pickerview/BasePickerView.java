/*
 * The shared frame for wheel pickers. It inflates a root with cancel and submit buttons, a title
 * and a horizontal row that subclasses fill with addWheel in their constructors. It then sets a
 * slide-in-from-the-bottom animation. Submit only calls the subclass's onSubmit and leaves closing
 * to the caller. Cancel, or a call to dismiss, plays the slide-out animation and informs the
 * OnDismissListener only when it ends, so the owner can then remove getView() from its window.
 */
package com.jalmelio.mxauth.ui.view.pickerview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmelio.mxauth.R;
import com.jalmelio.mxauth.ui.view.pickerview.lib.WheelView;
import com.jalmelio.mxauth.ui.view.pickerview.listener.OnDismissListener;
import com.jalmelio.mxauth.ui.view.pickerview.utils.PickerViewAnimateUtil;

/**
 * 选择器的公共部分：标题栏（取消、标题、确定）和一排滚轮。getView() 交给调用方放进自己的窗口，
 * 取消时先滑出，再通知 OnDismissListener
 */
public abstract class BasePickerView implements View.OnClickListener {

    private View mRootView;
    private LinearLayout mWheelContainer;
    private TextView mTitleView;
    private OnDismissListener mOnDismissListener;
    private boolean mDismissing;

    public BasePickerView(Context context) {
        // Inflated with no parent because the caller decides where getView() goes, so layout
        // params on the root in XML are not applied here.
        mRootView = LayoutInflater.from(context).inflate(R.layout.mxauth_profile_pickerview, null);
        mWheelContainer = (LinearLayout) mRootView.findViewById(R.id.pickerWheels);
        mTitleView = (TextView) mRootView.findViewById(R.id.tvTitle);
        mRootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
        mRootView.findViewById(R.id.btnCancel).setOnClickListener(this);
        // The slide-in is set on the view before any caller attaches it.
        mRootView.startAnimation(AnimationUtils.loadAnimation(context,
                PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, true)));
    }

    /**
     * 在滚轮行末尾加一个等宽的滚轮
     */
    protected WheelView addWheel() {
        WheelView wheelView = new WheelView(mRootView.getContext());
        // Width 0 with weight 1 splits the row evenly, so three wheels each take a third.
        mWheelContainer.addView(wheelView, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheelView;
    }

    /**
     * 点击确定
     */
    protected abstract void onSubmit();

    @Override
    public void onClick(View v) {
        // Any other click, which is only cancel, goes through dismiss.
        if (v.getId() == R.id.btnSubmit) {
            onSubmit();
        } else {
            dismiss();
        }
    }

    public View getView() {
        return mRootView;
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setTextSize(float size) {
        // Every child of the row is cast to WheelView; that holds while only addWheel adds to the
        // row.
        for (int i = 0; i < mWheelContainer.getChildCount(); i++) {
            ((WheelView) mWheelContainer.getChildAt(i)).setTextSize(size);
        }
    }

    /**
     * 不可取消时隐藏取消按钮，只能选定后关闭
     */
    public void setCancelable(boolean cancelable) {
        // INVISIBLE rather than GONE keeps the button's space, so the rest of the bar does not
        // move.
        mRootView.findViewById(R.id.btnCancel).setVisibility(cancelable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    public void dismiss() {
        // mDismissing is never reset, so an instance can be dismissed only once; later calls, even
        // after the animation, are ignored.
        if (mDismissing) return;
        mDismissing = true;
        Animation outAnim = AnimationUtils.loadAnimation(mRootView.getContext(),
                PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, false));
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener is read when the animation ends, so one set during the animation is
                // the one called.
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss(BasePickerView.this);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mRootView.startAnimation(outAnim);
    }
}
