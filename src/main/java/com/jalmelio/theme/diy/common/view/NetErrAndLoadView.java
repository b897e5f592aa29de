/*
 * Switches a layout between a loading spinner and an error message with icon, and turns a tap in
 * the error state into a retry event sent to the parent. Children are looked up once inflation
 * finishes, so the layout must be inflated from XML holding those ids before onLoading or
 * onErrorMessage runs. Taps less than 500 ms apart are dropped.
 */
package com.jalmelio.theme.diy.common.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalmelio.theme.diy.C;
import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.common.contract.ComponentView;

public class NetErrAndLoadView extends LinearLayout implements ComponentView.Child{
    /**
     * Assigned only by setOnChildViewListener and null until then.
     */
    private ComponentView.Parent mParentView ;
    private ProgressBar mProgressBar;
    private TextView    mTextView;
    private ImageView   mImageView;

    private static final int FAST_CLICK_DELAY_TIME = 500;
    /**
     * Time of the last accepted tap; the zero start lets the first tap through.
     */
    private long lastClickTime=0;

    public NetErrAndLoadView(Context context) {
        this(context, null);
    }

    public NetErrAndLoadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation, so they are looked up here rather than in the
        // constructor.
        mProgressBar      = (ProgressBar)findViewById(R.id.progressBar);
        mTextView         = (TextView)findViewById(R.id.textView);
        mImageView        = (ImageView)findViewById(R.id.imageView);
    }

    public void onLoading(){
        mProgressBar.setVisibility(VISIBLE);
        mTextView.setVisibility(GONE);
        mImageView.setVisibility(GONE);
    }

    /**
     * Shows text and icon and hides the spinner, then installs a fresh click listener on the whole
     * view; onLoading never removes it, so a tap while loading still requests a retry.
     */
    public void onErrorMessage(String message){
        mProgressBar.setVisibility(GONE);
        mTextView.setVisibility(VISIBLE);
        mImageView.setVisibility(VISIBLE);

        mTextView.setText(message);

        //加载失败-点击重试
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // With taps at 1000 and 1300 ms the gap is 300, under 500, so the second is
                // ignored; abs keeps a clock moving backwards from blocking taps.
                if (Math.abs(System.currentTimeMillis()-lastClickTime)>=FAST_CLICK_DELAY_TIME) {
                    lastClickTime = System.currentTimeMillis();
                    // C.Event.init asks the parent to retry, so setOnChildViewListener must have
                    // been called first.
                    mParentView.onEvent(C.Event.init);
                }
            }
        });

    }

    @Override
    public void setOnChildViewListener(ComponentView.Parent listener) {
        mParentView = listener;
    }

    /**
     * Parent events are ignored.
     */
    @Override
    public void onParentEvent(int eventCode) {

    }
}
