/*
 * Dialog shown after a phone is bound, whose OK button opens a web page with an address read from
 * shared preferences. ShowDialog builds and shows it and logs a show event, and onCreate inflates
 * the layout and wires the button. dismiss is overridden to also finish the hosting activity.
 */
package com.jalmelio.mxauth.account.ui.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalmelio.common.deviceinfo.DeviceInfo;
import com.jalmelio.mxauth.C;
import com.jalmelio.mxauth.R;
import com.jalmelio.mxauth.account.entity.MxAccount;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

public class CompletionBindPhoneDialog extends Dialog{

	private TextView mTvOk;
	private Context mContext;

	public CompletionBindPhoneDialog(Context context) {
		this(context, R.style.mx_account_bind_dialog);
	}

	public CompletionBindPhoneDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public static void ShowDialog(Context context){
		CompletionBindPhoneDialog completionBindPhoneDialog = new CompletionBindPhoneDialog(context);
		completionBindPhoneDialog.show();
		MxStatisticsAgent.onEvent("TM_BandSuccess_Show_BLY");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_account_dialog_bind);
		initView();
	}

	/**
	 * Finishing goes through a cast, so the context given to the constructor must be an Activity.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		((Activity)mContext).finish();
	}

	private void initView(){
		mTvOk = (TextView) findViewById(R.id.tv_ok);

		mTvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String urlStr = mContext.getSharedPreferences("jalmelio_m_bd_swap_preferecnce",
						Context.MODE_MULTI_PROCESS)
						.getString("signurl", "");
				// With no stored address the page is skipped and the dialog just closes. Otherwise
				// the device summary and, when logged in, the token are appended as query
				// parameters, so "base?a=1" becomes "base?a=1&mobileInfo=…&token=…". The result is
				// placed after the app's detail URI and also passed as the "url" extra.
				if (!TextUtils.isEmpty(urlStr)) {
					urlStr = urlStr+"&mobileInfo="+ DeviceInfo.getInstance(mContext).getSummaryString();
					if(MxAccount.isLogin()){
						urlStr = urlStr + "&token="+MxAccount.getToken();
					}
					Uri uri = Uri.parse(C.HOME_H5DETAIL_URI + "?url=" + urlStr);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.putExtra("url", urlStr);
					mContext.startActivity(intent);
					MxStatisticsAgent.onEvent("TM_BandSuccess_Click_BLY");
				}
				dismiss();
			}
		});
	}

}
