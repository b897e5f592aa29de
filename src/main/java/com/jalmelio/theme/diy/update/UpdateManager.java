/*
 * Asks the update SDK's regular strategy for a version check. When a newer version arrives, it
 * shows a dialog that cannot be cancelled, and its positive button calls downloadAndInstall(true).
 * The activity is held only weakly, so the asynchronous callback shows the dialog only while the
 * activity is still reachable. Already-latest and failure results are only logged.
 */
package com.jalmelio.theme.diy.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.jalmelio.sdk.update.MXUpdateClient;
import com.jalmelio.sdk.update.VersionFetchListener;
import com.jalmelio.sdk.update.info.UpdateInfo;
import com.jalmelio.sdk.update.strategy.UpdateStrategy;
import com.jalmelio.sdk.update.strategy.UpdateType;
import com.jalmelio.theme.diy.utils.MXLog;

import java.lang.ref.WeakReference;

public class UpdateManager {

	private static final String TAG = "UpdateManager";

	public UpdateManager() {
	}

	/**
	 * 自动检测更新
	 */
	public void autoCheckUpdate(final Activity activity) {

		// A weak reference keeps the pending callback from holding the activity alive.
		WeakReference<Activity> weakActivity = new WeakReference<Activity>(activity);

		final UpdateStrategy regularStrategy = MXUpdateClient.getUpdateStrategy(UpdateType.REGULARLY);
		regularStrategy.checkVersion(new VersionFetchListener() {
			@Override
			public void onNewVersion(UpdateInfo updateInfo) {
				MXLog.i(TAG, "checkVersion updateInfo.forceType = " + updateInfo.forceType);
				// Every branch only breaks, so forceType does not change what follows.
				switch (updateInfo.forceType){
					case "force1": //强制升级
						break;
					case "force2": //强制升级
						break;
					default:
						//普通升级
						break;
				}
				if(weakActivity.get() != null) {
					showUpdateDialog(weakActivity.get(), updateInfo);
				}
			}


			@Override
			public void onAlreadyLatest(String message) {
				MXLog.i(TAG, "checkVersion onAlreadyLatest = " + message);
			}

			@Override
			public void onFailed() {
				MXLog.i(TAG, "checkVersion onFailed = " );
			}
		});

	}

	private void showUpdateDialog(Activity activity, final UpdateInfo updateInfo){
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle("有更新啦~");
		dialog.setMessage(updateInfo.updatePrompt);
		dialog.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				updateInfo.downloadAndInstall(true);
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The back key and taps outside the dialog do not close it, so the user must choose one of
		// the two buttons.
		dialog.setCancelable(false);
		dialog.show();
	}
}
