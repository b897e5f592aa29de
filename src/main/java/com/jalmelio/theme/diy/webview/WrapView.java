/*
 * A LinearLayout that finds its child WebView by id once inflated and logs the measure specs it
 * receives, while LinearLayout still does the measuring.
 */
package com.jalmelio.theme.diy.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.jalmelio.theme.diy.R;

public class WrapView extends LinearLayout {
  
    private WebView mWebview;

    public WrapView(Context context)
    {
        this(context, null);
    }
    
    public WrapView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Stays null until inflation finishes, and stays null if the inflated layout has no child
        // with this id.
        mWebview = (WebView) findViewById(R.id.webview);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        Log.d("TMP", String.format("onMeasure w %d h %d ",MeasureSpec.getSize(widthMeasureSpec),MeasureSpec.getSize(heightMeasureSpec)));
        
        // The height is only read and logged; it never changes the specs passed on to
        // super.onMeasure.
        if (mWebview != null)
        {   
            int actuallyHeight  = MeasureSpec.getSize(heightMeasureSpec);

            
            Log.d("TMP", String.format("onMeasure %d", actuallyHeight));
        }
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
}
