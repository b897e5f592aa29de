/*
 * Shows a dialog with one text field for entering a publish tag; the keyboard opens at once, and
 * touches outside the dialog do not dismiss it.
 */
package com.jalmelio.theme.diy.diytheme.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jalmelio.theme.diy.R;

public class DiyThemePublishTagEditDialog extends Dialog{
	
	private View mRootView;
	private EditText mEditText;
	private String mNewTag;
	
	
	public DiyThemePublishTagEditDialog(Context context) {
		super(context, R.style.DiyThemeDialog);
		mRootView = getLayoutInflater().inflate(R.layout.diy_publish_theme_tag_edit_dialog, null);
		mEditText = (EditText)mRootView.findViewById(R.id.diy_theme_publish_tag_et);
		// Asks for the soft keyboard to show as soon as the window gets focus, so typing can start
		// immediately.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		setContentView(mRootView);
		setCanceledOnTouchOutside(false);
	}

	public void setPositiveButton(final View.OnClickListener listener) {
		TextView sureTextView = (TextView) mRootView.findViewById(R.id.diy_preview_publish_tag_sure_tv);
		sureTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null)
				{
					// The caller's listener runs before dismiss, so it can still read getTagText;
					// the dialog closes after confirm even when the listener is null.
					listener.onClick(v);
				}
				dismiss();
			}
		});
	}
	
	public String getTagText() {
		// Reads the field's current text on each call, not a value captured when confirm was
		// pressed.
		mNewTag = mEditText.getText().toString();
		return mNewTag;
	}
}
