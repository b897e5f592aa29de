/*
 * Simple dialog with a title, content and two text buttons whose labels and click handlers the
 * caller sets. Each setter first calls ensureView, so setters work before show; onCreate calls it
 * again and finds the views already bound.
 */
package com.jalmelio.mxauth.account.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalmelio.mxauth.R;

public class TipDialog extends Dialog {
    private Context mContext;

    private TextView mTvCancel;
    private TextView mTvContent;
    private TextView mTvOk;
    private TextView mTvTitle;
    private View.OnClickListener mOkListener, mCancelListener;

    public TipDialog(Context context) {
        super(context);
        mContext = context;
    }

    public TipDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    protected TipDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ensureView();
    }

    /**
     * The title view serves as the marker that the layout is in place. Once it is found the layout
     * is not inflated again, so later setters and onCreate keep the text set earlier.
     */
    private void ensureView() {
        if (mTvTitle == null) {
            setContentView(R.layout.mx_account_dialog_tip);
            initView();
        }
    }

    public void setTitle(String title) {
        ensureView();
        mTvTitle.setText(title);
    }

    public void setContent(String content) {
        ensureView();
        mTvContent.setText(content);
    }

    /**
     * Clicking a button runs only the supplied listener, and nothing in this class dismisses the
     * dialog, so the listener has to call dismiss to close it.
     */
    public void setPositive(String name, View.OnClickListener listener) {
        ensureView();
        mTvOk.setText(name);
        mOkListener = listener;
        mTvOk.setOnClickListener(mOkListener);
    }

    public void setNegative(String name, View.OnClickListener listener) {
        ensureView();
        mTvCancel.setText(name);
        mCancelListener = listener;
        mTvCancel.setOnClickListener(mCancelListener);
    }

    private void initView() {
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        mTvOk = (TextView) findViewById(R.id.tv_ok);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
    }
}
