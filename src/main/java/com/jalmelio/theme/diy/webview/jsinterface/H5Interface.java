/*
 * Exposes native features to JavaScript in a WebView through @JavascriptInterface methods: login
 * and phone binding, user and device info, log upload, theme and image downloads, and photo
 * picking with cropping. Results go back to the page by loading "javascript:" URLs. When the call
 * arrives from a JavaScript call or a download callback, that load is posted to the UI thread.
 * Photo picking starts an activity for result under H5Activity request codes. The host later
 * stores the outcome with setUploadByteArrays, and the page reads it with getContentfromwebview.
 * Most methods cast the context to Activity, so the instance must be built with one.
 */
package com.jalmelio.theme.diy.webview.jsinterface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalmelio.common.api.ApiException;
import com.jalmelio.common.api.MxSubscriber;
import com.jalmelio.downloader.Callback;
import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.MXDownloadClient;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.NotificationType;
import com.jalmelio.mxauth.MxUserAPI;
import com.jalmelio.mxauth.account.entity.MxAccount;
import com.jalmelio.mxauth.entity.UserAuthInfo;
import com.jalmelio.photopickerlib.model.PickerPhotoPOJO;
import com.jalmelio.photopickerlib.view.ImageSelectorActivity;
import com.jalmelio.theme.diy.C;
import com.jalmelio.theme.diy.common.BaseActivity;
import com.jalmelio.theme.diy.common.contract.SupperContext;
import com.jalmelio.theme.diy.diytheme.DiyThemeMainActivity;
import com.jalmelio.theme.diy.domain.UserUseCase;
import com.jalmelio.theme.diy.share.TaskCompletedManager;
import com.jalmelio.theme.diy.utils.ImageDownLoadUtils;
import com.jalmelio.theme.diy.utils.StringUtils;
import com.jalmelio.theme.diy.webview.activity.H5Activity;
import com.jalmelio.theme.diy.webview.pojo.SignUserPOJO;

import java.util.Random;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

public class H5Interface {
	protected Context mContext;
	protected WebView mWebView;
	/**
	 * Zero means no content height has been set, and getContentHeight then falls back to the
	 * screen height.
	 */
	protected int mContentHeight = 0;
	public String mThemeId = null;
	/**
	 * Holds the last value passed to setUploadByteArrays until it is replaced; it is null before
	 * that.
	 */
	private String mPicString = null;

	/**
	 * Null when built with the two-argument constructor, in which case navigation does nothing.
	 */
	protected SupperContext mSupperContext;

	public H5Interface(Context context, WebView webview, SupperContext supperContext) {
		mContext = context;
		mWebView = webview;
		mSupperContext = supperContext;
	}

	public H5Interface(Context context, WebView webview) {
		this(context, webview, null);
	}

	@JavascriptInterface
	public int getContentHeight() {
		int height = mContext.getResources().getDisplayMetrics().heightPixels;
		// Uses the content height only when it is set and smaller than the screen: with a 1920px
		// screen, 1200 gives 1200, while 2500 or 0 gives 1920.
		if (mContentHeight != 0 && mContentHeight < height) {
			height = mContentHeight;
		}
		return height;
	}

	public void setContentHeight(int contentHeight) {
		mContentHeight = contentHeight;
	}

	@JavascriptInterface
	public void exit() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((Activity) mContext).finish();
			}
		});
	}

	/**
	 * JS calls arrive on the JavaBridge thread, and the WebView may be used only on the UI thread.
	 */
	private void loadUrlOnUiThread(final String url) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl(url);
			}
		});
	}

	@JavascriptInterface
	public void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	@JavascriptInterface
	public void navigation(String url) {
		if (mSupperContext != null) {
			mSupperContext.navigation(url);
		}
	}
	
	/**
	 * 提供给H5，获取登陆用户的token
	 * @return
	 */
	@JavascriptInterface
	public String getUserMxauth() {
		return MxUserAPI.token();
	}

	/**
	 * 登录
	 */
	@JavascriptInterface
	public void login() {
		login("sign");
	}

	@JavascriptInterface
	public void login(String event) {
		// Does nothing if a user is already logged in; the event tag is passed to the login flow
		// unchanged.
		if (!MxUserAPI.isLogin(mContext)) {
			MxAccount.login((Activity) mContext, event);
		}
	}

	@Deprecated
	@JavascriptInterface
	public void accountbind() {
		// Forwards to accountBind with the "sign" event, the same default that login() uses.
		accountBind("sign");
	}

	/**
	 * 绑定手机
	 */
	@JavascriptInterface
	public void accountBind(String event) {
		// Phone binding starts only for a logged-in user; otherwise the call is ignored.
		if (MxUserAPI.isLogin(mContext)) {
			MxAccount.bindPhone((Activity) mContext, event);
		}
	}

	/**
	 * H5 绑定手机的逻辑处理
	 * @return true 已绑定手机 false 未绑定手机
	 */
	@JavascriptInterface
	public boolean accountHasPhone() {
		// Short-circuits, so it is false when not logged in or when no account info is available.
		return (MxAccount.isLogin() && MxAccount.getAccountInfo() != null && MxAccount.getAccountInfo().hasPhoneNumber);
	}
	
	/**
	 * H5 调用，上传统计数据。
	 * @param json
	 */
	@JavascriptInterface
	public void accountSetInfoToJalmelio(String json) {
		String mReplyUrl = "https://api.example/growth.php?do=Lrqd.Collect";
		// Fire and forget: the result and any error are dropped, and the page gets no answer.
		UserUseCase.sendLogToServer(mReplyUrl, json).subscribe(new Subscriber<Boolean>() {

			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
			}

			@Override
			public void onNext(Boolean aBoolean) {

			}
		});
	}
	
	/**
	 * 从服务端获取用户手机号，发送至Web界面
	 */
	@JavascriptInterface
	public void getUserPhoneJalmelio() {
		// Does nothing when logged out. The page receives setPhoneInfo only if the server returns
		// a non-empty phone.
		if(MxUserAPI.isLogin(mContext)){
		String token = MxUserAPI.token();
		String getPhoneUrl = "https://api.example/growth.php?do=Lrqd.Phone&token=" + token;
		Observable<SignUserPOJO> observable = UserUseCase.getUserprofile(getPhoneUrl);
		observable.subscribe(new MxSubscriber<SignUserPOJO>() {

			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(ApiException e) {

			}

			@Override
			public void onNext(SignUserPOJO data) {
				if (data != null && data.phone != null && !data.phone.equals("")) {
					webSetPhoneToLanRen(data);
				}
			}
		});
		}
	}

	/**
	 * 登陆成功后通知H5
	 */
	public void loginSuccess() {
		// Calls the WebView directly, so callers must be on the UI thread, unlike the
		// JavaScript-facing methods that go through loadUrlOnUiThread.
		mWebView.loadUrl("javascript:loginSuccess()");
	}

	/**
	 * 绑定手机成功后通知H5
	 */
	public void bindPhoneSuccess() {
		mWebView.loadUrl("javascript:bindPhoneSuccess()");
	}

	/**
	 * 用户登陆成功后 Web界面上回显用户登陆信息
	 * @param mobileInfo
	 */
	@JavascriptInterface
	public void webloginSuccess(String mobileInfo) {
		// The argument is inserted without quotes, so it must already be a JavaScript literal such
		// as a JSON object.
		loadUrlOnUiThread("javascript:setUserInfo(" + mobileInfo + ")");
	}

	/**
	 * 用户绑定手机成功后 Web界面上回显用户手机信息
	 * @param mobileInfo
	 */
	@JavascriptInterface
	public void webBindPhoneSuccess(String mobileInfo) {
		loadUrlOnUiThread("javascript:setPhoneInfo(" + mobileInfo + ")");
	}

	@JavascriptInterface
	public void webSetPhoneToLanRen(SignUserPOJO userprofilePOJO) {
		Gson gson = new Gson();
		String jsonLine = gson.toJson(userprofilePOJO);
		// Here the JSON is wrapped in single quotes, so setPhoneInfo receives a string, whereas
		// webBindPhoneSuccess hands it an object literal.
		loadUrlOnUiThread("javascript:setPhoneInfo('" + jsonLine + "')");

	}

	/**
	 * 提供给H5，获取登陆用户的信息
	 * @return
	 */
	@JavascriptInterface
	public String loginInfo() {

		UserAuthInfo authinfo = MxUserAPI.getUserInfo(mContext);
		String str_user_info = "";
		String str_uuid = "";
		// When no user is logged in, the uid stays empty and the result starts with
		// "&app_uid=&imei=".
		if (authinfo != null) {
			str_uuid += authinfo.getUser().id;
		}
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

		String device_id = null;
		try {
			device_id = tm.getDeviceId();
		} catch (SecurityException e) {

		} catch (Exception e) {
		}
		String modeString = android.os.Build.MODEL;
		String release = Build.VERSION.RELEASE;
		// Removes spaces from the release before it becomes part of the fallback id, so "4.4 W"
		// becomes "4.4W".
		release = setReplace(release);
		// Fallback order: first the telephony device id, then the Wi-Fi MAC address with the model
		// and release appended, then a random number. Exceptions are swallowed at each step.
		if (TextUtils.isEmpty(device_id)) {
			try {

				WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
				String sUniquelyCode = wm.getConnectionInfo().getMacAddress();
				if (!TextUtils.isEmpty(sUniquelyCode)) {
					// For example, a model of "X1" and a release of "9" give "rmac" + mac + "X19".
					device_id = "rmac" + sUniquelyCode + modeString + release;
				} else if (device_id == null || device_id.length() <= 2) {
					// mac地址为空时，随机生成一个数字作为设备代号
					int maxNum = (int) Math.pow(10, 14);
					Random rand = new Random();
					device_id = "rrand" + rand.nextInt(maxNum) + maxNum;
				}

			} catch (Exception e) {
			}
		}

		// Returns a query fragment such as "&app_uid=42&imei=abc" for user 42 and device id "abc",
		// for the page to append to its own URLs.
		str_user_info = "&app_uid=" + str_uuid + "&imei=" + device_id;
		return str_user_info;
	}

	private static String setReplace(String content) {
		return content.replace(" ", "");
	}
	
	/**
	 * 分享主题
	 */
	@Deprecated
	@JavascriptInterface
	public void sharetheme(String json) {
		share(json);
	}

	@JavascriptInterface
	public void share(String json) {
		Toast.makeText(mContext, "not implement 1 ", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Android应用主题下载
	 * @param json
	 */
	@Deprecated
	@JavascriptInterface
	public void themedownload(String json) {
		themeDownload(json);

	}

	@JavascriptInterface
	public void themeDownload(String json) {
		// The JSON must contain "id" and "file"; if either is missing, getString throws, the
		// exception is printed, and no download starts.
		try {
			FileEntity themeEntity = new FileEntity();
			JSONObject jsonObject = new JSONObject(json);

			themeEntity.id = jsonObject.getString("id");
			if (!TextUtils.isEmpty(jsonObject.optString("title"))) {
				String preStr = StringUtils.StringFilterByRegEx(jsonObject.optString("title"));
				// The file name is the filtered title followed by the id:
				// {"id":"7","title":"Blue"} gives "Blue7" if the filter leaves "Blue" unchanged.
				// Without a title, no name is set.
				themeEntity.name = preStr + jsonObject.optString("id");
			}

			themeEntity.url = jsonObject.getString("file");
			themeEntity.extension = ".mx";
			themeEntity.targetFolder = (C.JALMELIO_FOLDER_THEME_FILE);// 目标文件夹
			themeEntity.notificationType = (NotificationType.TICKER);
			themeEntity.downType = (DownType.THEME);
			themeEntity.coverDownload = false;
			Callback.Stub mCallback = new Callback.Stub() {
				@Override
				public void onPending() {

				}

				@Override
				public void onStart() {
				}

				@Override
				public void onProgress(long progress, long total) {
				}

				@Override
				public void onPause() {
				}

				@Override
				public void onSuccess() {
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mWebView.loadUrl("javascript:theme_down(1)");

						}
					});

				}

				@Override
				public void onFail(String err) {
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mWebView.loadUrl("javascript:theme_down(2)");

						}
					});

				}

				@Override
				public void onStop() {
					Log.i("MX", "onStop:---------------->");
				}

				@Override
				public void onData(FileEntity themeEntity) {
				}
			};
			MXDownloadClient.getInstance().download(themeEntity, mCallback);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存图片
	 * @param imgUrl
	 * @param extension
	 */
	@JavascriptInterface
	public void downloadImage(String imgUrl,@Nullable String extension){

		// extension may be null; the one-argument overload passes null.
		ImageDownLoadUtils.saveBitmap(imgUrl,(Activity)mContext,extension);
	}

	@JavascriptInterface
	public void downloadImage(String imgUrl){

		downloadImage(imgUrl,null);
	}

	//-----------------------------------------------------------图片裁剪--------------------------------------

	/**
	 * 应用图库  本事件方法
	 */
	@JavascriptInterface
	public void startPhotoAlbumActivity(){
		// Defaults to a 1:1 crop ratio.
		startPhotoAlbumActivity(1,1);
	}

	@JavascriptInterface
	public void startPhotoAlbumActivity(int aspectX,int aspectY){

		// Opens the picker for a single image with cropping and preview, with the camera entry
		// hidden; the result comes back to the host activity under TAKE_PHOTO.
		PickerPhotoPOJO photoPOJO = new PickerPhotoPOJO();
		photoPOJO.enableCrop = true;
		photoPOJO.enablePreview = true;
		photoPOJO.isMultiMode = false;
		photoPOJO.isShowCamera = false;
		photoPOJO.compressRatio = 100;
		photoPOJO.aspectX = aspectX;
		photoPOJO.aspectY = aspectY;
		Intent intent = new Intent(mContext, ImageSelectorActivity.class);
		intent.putExtra("EXTRA_POJO",photoPOJO);
		((Activity)mContext).

				startActivityForResult(intent, H5Activity.TAKE_PHOTO);
	}

	@JavascriptInterface
	public void startCameraActivity(){
		startCameraActivity(1,1);
	}
	/**
	 * 应用相机  本事件方法
	 */
	@JavascriptInterface
	public void startCameraActivity(int aspectX,int aspectY){

		// Same setup as the album picker, except that the camera entry is shown and the request
		// code is TAKE_CAMERA.
		PickerPhotoPOJO photoPOJO = new PickerPhotoPOJO();
		photoPOJO.enableCrop = true;
		photoPOJO.enablePreview = true;
		photoPOJO.isMultiMode = false;
		photoPOJO.isShowCamera = true;
		photoPOJO.compressRatio = 100;
		photoPOJO.aspectX = aspectX;
		photoPOJO.aspectY = aspectY;
		Intent intent = new Intent(mContext, ImageSelectorActivity.class);
		intent.putExtra("EXTRA_POJO",photoPOJO);
		((Activity)mContext).startActivityForResult(intent, H5Activity.TAKE_CAMERA);
	}

	/**
	 * Called by the host once a pick or upload has finished, so that getContentfromwebview can
	 * hand the value to the page.
	 */
	public void setUploadByteArrays(String uploadByteArrays) {
		mPicString = uploadByteArrays;
	}

	/**
	 * 应用相册，上传后回调等待方法
	 *
	 * @return
	 */
	@JavascriptInterface
	public String getContentfromwebview() {
		String picString = null;
		try {
			picString = mPicString;
		} catch (OutOfMemoryError error) {
			error.printStackTrace();
		}
		return picString;
	}

	@JavascriptInterface
	public void taskCompleteMedalAction(String platformid,String actionid) {
		TaskCompletedManager.getCreditsWhenMedalCompletedActionMain(mContext,platformid,actionid);
	}


	@JavascriptInterface
	public void upgradeCheck() {
	}

	@JavascriptInterface
	public void startThemeDiyActivity(String event){
		Intent intent = new Intent(mContext, DiyThemeMainActivity.class);
		// The page's event string is passed to the DIY screen as the "event" extra.
		intent.putExtra("event",event);
		mContext.startActivity(intent);
	}

	/**
	 * 跳转详情页
	 * @param url
     */
	@JavascriptInterface
	public void startThemeDetailsActivity(String url){
		Uri uri = Uri.parse(url);
		// Navigates only when the context is a BaseActivity; any other context ignores the call.
		if(mContext instanceof BaseActivity&&uri!=null)
			((BaseActivity) mContext).navigation(uri);
	}
}
