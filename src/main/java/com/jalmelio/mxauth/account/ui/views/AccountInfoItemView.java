/*
 * Labelled row view that inflates a title and a message text, fills them from the title and
 * message XML attributes, and lets callers replace the message later, optionally masking it as a
 * phone number.
 */
package com.jalmelio.mxauth.account.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelio.mxauth.R;

public class AccountInfoItemView extends RelativeLayout {

    private Context mContext;

    private TextView mTitleView;
    private TextView mMessageView;

    /**
     * Raw attribute values; getString gives null when an attribute is absent, which the emptiness
     * checks below treat as empty.
     */
    private String mTitleString = "";
    private String mMessageString = "";

    public AccountInfoItemView(Context context) {
        this(context, null);
    }

    public AccountInfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // get attrs
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AccountInfoItemView);
        mTitleString = typedArray.getString(R.styleable.AccountInfoItemView_title);
        mMessageString = typedArray.getString(R.styleable.AccountInfoItemView_message);
        typedArray.recycle();

        // view
        LayoutInflater.from(context).inflate(R.layout.mx_account_activity_manger_info_item, this);
        mTitleView = (TextView) findViewById(R.id.item_title);
        mMessageView = (TextView) findViewById(R.id.item_message);

        // Empty or missing attributes leave whatever text the inflated layout already holds.
        if(!TextUtils.isEmpty(mTitleString)){
            mTitleView.setText(mTitleString);
        }
        if(!TextUtils.isEmpty(mMessageString)){
            mMessageView.setText(mMessageString);
        }
    }

    public void setMessageString(String messageString){
        setMessageString(messageString, false);
    }

    /**
     * An empty or null value shows a fixed placeholder instead. With masking on, characters 0 to 2
     * and 7 onward are kept with four stars between them, so "13812345678" becomes "138****5678".
     */
    public void setMessageString(String messageString, boolean isMobileNUm){
        if(TextUtils.isEmpty(messageString)){
            mMessageView.setText("未绑定");
        }else{
            if(isMobileNUm) messageString = messageString.substring(0,3) + "****" + messageString.substring(7,messageString.length());
            mMessageView.setText(messageString);
        }
    }

}
