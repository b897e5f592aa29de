/*
 * Shows a grid of share targets for a SharePOJO taken from the launching intent, and sends each
 * choice to a QQ, QZone, Weibo or WeChat path through AuthAPI, to a plain-text chooser, or back to
 * the caller as a collect result. Image downloads run on worker threads, and results come back to
 * the main thread as MyHandler messages. Message 5 records the chosen target and message 4 carries
 * a built Weibo message. Messages 1, 2 and 3 report cancel, failure and success with a toast and
 * then finish. AuthListener callbacks and a WeChat result stored in shared preferences (read in
 * onResume, cleared in onStop) feed these same codes, and subclasses receive successes through
 * shareSuccess.
 */
package com.library.auth.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.library.auth.AuthAPI;
import com.library.auth.AuthListener;
import com.library.auth.R;
import com.library.auth.pojo.AuthPOJO;
import com.library.auth.pojo.QQSharePOJO;
import com.library.auth.pojo.SharePOJO;
import com.library.auth.pojo.WechatInfo;
import com.library.auth.util.SharedPreferenceUtils;
import com.jalmelio.common.utils.NetUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * The activity passes itself to the AuthAPI constructor and to the QQ and Weibo share calls, so it
 * receives their results as an AuthListener.
 */
public abstract class BaseShareActivity extends Activity implements AuthListener {

    private Context mContext;
    protected GridView shareGridview;
    public ShareAdapterNew mShareAdapter;
    /**
     * Every share path reads this object's type, preview, URL, title and description, so the
     * launching intent is expected to carry it under "SHAREPOJO".
     */
    public SharePOJO sharePOJO;

    private LinearLayout mShareMainLayout;
    private LinearLayout mShareBottomLayout;
    private TextView mShareToTextView;
    private Button mCancelBtn;

    /**
     * Created in initAuth during onCreate, so the Handler binds to the main looper; worker threads
     * post to it so that toasts, SDK calls and finish run on the main thread.
     */
    public MyHandler handler;

    /**
     * Sent by collectTheme through setResult, so the caller's onActivityResult can tell a collect
     * request apart from other results.
     */
    private static final int RESULT_CODE = 102;

    private AuthAPI mAuthApi;

    /**
     * Set by the item click to "qq", "weibo", "wechat" or "moments" (QZone also uses "qq"), then
     * handed to AuthAPI.onActivityResult; it stays null until an item has been clicked.
     */
    private String mOperateType;

    private String mShareSource = ""; // 分享来源，要做相应修改

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = BaseShareActivity.this;

        sharePOJO = getIntent().getParcelableExtra("SHAREPOJO");
        // share() does not write this extra, so an activity started through share() has a null
        // source; initView checks for null before comparing.
        mShareSource = getIntent().getStringExtra("shareSource");

        // Runs before initView so that mAuthApi and handler already exist when the grid first
        // accepts clicks.
        initAuth();

        setContentView(R.layout.share_activity);

        initView();
    }

    /**
     * Starts a new instance of the concrete subclass through getClass(); the context only names
     * the package for the intent, and the start itself uses this activity.
     */
    public void share(Context context, SharePOJO pojo) {
        Intent intent = new Intent(context, this.getClass());
        intent.putExtra("SHAREPOJO", pojo);
        startActivity(intent);
    }

    /**
     * A subclass override must still create mAuthApi and handler, because the click, callback and
     * lifecycle methods all use them.
     */
    protected void initAuth() {
        mAuthApi = new AuthAPI(this);
        handler = new MyHandler(this);
    }

    protected void initView() {
        shareGridview = (GridView) this.findViewById(R.id.t_sharegridview);

        RelativeLayout sharetop = (RelativeLayout) this.findViewById(R.id.sharetop);
        mShareBottomLayout = (LinearLayout) this.findViewById(R.id.sharebottom);
        // The top area and the bottom panel split the leftover height 13 : 0.5, so the
        // tap-to-dismiss top area gets about 96% of it (13 / 13.5).
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 13);
        sharetop.setLayoutParams(params1);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, (float) 0.5);
        mShareBottomLayout.setLayoutParams(params2);
        sharetop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // getPostionId on this adapter turns grid positions into the ids that
        // myOnItemClickListener switches on.
        mShareAdapter = new ShareAdapterNew(this, sharePOJO);

        mShareToTextView = (TextView) findViewById(R.id.share_to_text_view);
        mCancelBtn = (Button) findViewById(R.id.btn_cancel);

        Log.d("BaseShareActivity", "userA-1212" + "mShareSource=" + mShareSource);
        // 设置主题预览设置的背景
        if (mShareSource != null && mShareSource.equals("ThemeDiy")) {
            mShareBottomLayout.setBackgroundColor(Color.WHITE);
            mShareToTextView.setTextColor(Color.BLACK);
            mCancelBtn.setTextColor(Color.BLACK);
            mShareAdapter.setShareSource(true);
        }

        shareGridview.setAdapter(mShareAdapter);
        shareGridview.setOnItemClickListener(new myOnItemClickListener());

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // 新浪微博
    private void shareToWeibo() {

        // Runs on a worker thread because GetLocalOrNetBitmap blocks; the Weibo SDK call itself
        // waits until message 4 reaches the main thread.
        new Thread(new Runnable() {
            public void run() {

                Bitmap myBitmap = null;
                HttpURLConnection conn = null;
                try {
                    myBitmap = GetLocalOrNetBitmap(sharePOJO
                            .getSharePre());
                } catch (Exception e) {
                } finally {
                    // 图片获取失败时仍然发送文字内容
                    try {
                        WXWebpageObject webpage = new WXWebpageObject();
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        msg.setThumbImage(myBitmap);
                        WeiboMultiMessage weibobody = new WeiboMultiMessage();
                        TextObject text = new TextObject();
                        // The text is the description followed directly by the URL. Image shares
                        // send it unchanged, and other types get a fixed hashtag in front.
                        String tempContent = sharePOJO.getShareDes()
                                + sharePOJO.getShareUrl();

                        if (sharePOJO != null
                                && "image".equalsIgnoreCase(sharePOJO.getShareType())) {
                            text.text = tempContent;
                        } else {
                            text.text = "#魔秀桌面#" + tempContent;
                        }

                        text.title = sharePOJO.getShareTitle();
                        text.actionUrl = sharePOJO.getShareUrl();
                        weibobody.textObject = text;

                        ImageObject imageObject = new ImageObject();
                        // If the download failed, myBitmap is null here and the message goes out
                        // with text only.
                        imageObject.setImageObject(myBitmap);
                        weibobody.imageObject = imageObject;

                        // Message 4 hands the finished body to MyHandler, which calls shareByWeibo
                        // on the main thread.
                        Message m = new Message();
                        m.what = 4;
                        m.obj = weibobody;
                        handler.sendMessage(m);
                    } catch (Exception e) {
                    } finally {
                        try {
                            conn.disconnect();
                        } catch (Exception e) {
                        }
                    }
                }
            }

        }).start();
    }

    /**
     * Called from MyHandler case 3 with the last target name recorded by message 5, which can be
     * null if no target message arrived first.
     */
    protected abstract void shareSuccess(String from);

    // 收藏主题
    protected void collectTheme() {
        // Returns an empty intent with RESULT_CODE and closes; nothing from sharePOJO is sent.
        Intent home = new Intent();
        setResult(RESULT_CODE, home);
        finish();
    }

    // 更多分享
    protected void sendMore() {
        // Shares a fixed subject and text from string resources rather than the SharePOJO content,
        // and finishes right after the chooser opens.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_jalmelio_manager_app_name));
        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_online_themedetail_sharedip));
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        startActivity(Intent.createChooser(intent, null));
        finish();
    }

    // flag =0 发送到微信好友 1:发送到微信朋友圈
    public void sendToWeiXinCircle(final int flag) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    WXMediaMessage msg = null;
                    if (sharePOJO != null && "image".equalsIgnoreCase(sharePOJO.getShareType())) {
                        Bitmap myBitmap = GetLocalOrNetBitmap(sharePOJO
                                .getSharePre());
                        // For image shares WeChat gets a file path rather than pixels, so the
                        // bitmap is saved first and then recycled, since only the file is needed
                        // afterward. A null bitmap throws here and ends up as message 2.
                        String savePicturePathString = saveBitmap(myBitmap);
                        myBitmap.recycle();
                        WXImageObject imgObj = new WXImageObject();
                        imgObj.setImagePath(savePicturePathString);
                        msg = new WXMediaMessage();
                        msg.mediaObject = imgObj;
                    } else {
                        Bitmap bitmap = GetLocalOrNetBitmap(sharePOJO
                                .getSharePre());
                        WXWebpageObject webpage = new WXWebpageObject();
                        // The thumbnail is forced to 120x120 whatever the source aspect ratio is,
                        // and a failed download leaves the message without a thumbnail.
                        Bitmap thumbBmp = bitmap == null ? null : Bitmap.createScaledBitmap(bitmap,
                                120, 120, true);
                        webpage.webpageUrl = sharePOJO.getShareUrl();
                        msg = new WXMediaMessage(webpage);
                        msg.setThumbImage(thumbBmp);
                        msg.description = sharePOJO.getShareDes();
                        msg.title = sharePOJO.getShareTitle();
                    }

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The current time in milliseconds tags the request as its transaction id.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    if (flag == 1) {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    } else {
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    }
                    mAuthApi.shareByWechat(req);
                } catch (Exception ex) {
                    handler.sendEmptyMessage(2);
                }
            }

        }).start();
    }

    /**
     * This performs blocking I/O, so call it off the main thread. URL.openConnection accepts any
     * scheme the platform supports. The whole body is buffered in memory before decoding. It
     * returns null on an IOException or when the bytes cannot be decoded as an image.
     */
    public Bitmap GetLocalOrNetBitmap(String url) {
        Bitmap bitmap = null;
        InputStream in = null;
        BufferedOutputStream out = null;
        try {
            URLConnection connection = new URL(url).openConnection();
            // The 10000 ms limit applies to each blocking read, not to the connect step.
            connection.setReadTimeout(10000);
            in = new BufferedInputStream(connection.getInputStream(), 1024);
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            out = new BufferedOutputStream(dataStream, 1024);
            copy(in, out);
            // The flush pushes the bytes still held in the 1024-byte buffer into dataStream before
            // toByteArray reads it.
            out.flush();
            byte[] data = dataStream.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 and leaves both streams open, so the caller
     * closes them.
     */
    private void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[1024];
        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }

    public void ShareToQQ() {

        new Thread(new Runnable() {
            public void run() {
                // For image shares the preview is downloaded and saved, and its local path goes in
                // imageUrl with shareType 5. If that fails, imageUrl stays unset but the share is
                // still attempted. Other types use shareType 1 and pass the preview URL through
                // unchanged.
                QQSharePOJO pojo = new QQSharePOJO();
                if (sharePOJO != null && "image".equalsIgnoreCase(sharePOJO.getShareType())) {
                    pojo.shareType = 5;
                    try {
                        Bitmap myBitmap = GetLocalOrNetBitmap(sharePOJO
                                .getSharePre());
                        pojo.imageUrl = saveBitmap(myBitmap);
                    } catch (Exception e) {
                    }
                } else {
                    pojo.shareType = 1;
                    pojo.title = sharePOJO.getShareTitle();
                    pojo.summary = sharePOJO.getShareDes();
                    pojo.targetUrl = sharePOJO.getShareUrl();
                    pojo.imageUrl = sharePOJO.getSharePre();
                }
                doQQShare(pojo, false);
            }
        }).start();
    }

    public void ShareToQZone() {
        new Thread(new Runnable() {
            public void run() {
                QQSharePOJO pojo = new QQSharePOJO();
                // Same as ShareToQQ, except the non-image preview URL goes into the imageUrls list
                // and doQQShare is told to target QZone.
                if (sharePOJO != null && "image".equalsIgnoreCase(sharePOJO.getShareType())) {
                    pojo.shareType = 5;
                    try {
                        Bitmap myBitmap = GetLocalOrNetBitmap(sharePOJO
                                .getSharePre());
                        pojo.imageUrl = saveBitmap(myBitmap);
                    } catch (Exception e) {
                    }
                } else {
                    pojo.shareType = 1;
                    pojo.title = sharePOJO.getShareTitle();
                    pojo.summary = sharePOJO.getShareDes();
                    pojo.targetUrl = sharePOJO.getShareUrl();
					ArrayList<String> array = new ArrayList<String>();
					array.add(sharePOJO.getSharePre());
					pojo.imageUrls = array;
                }
                doQQShare(pojo, true);
            }
        }).start();
    }

    /**
     * Both callers run on worker threads, so this moves the shareByQQ call onto the main thread.
     */
    public void doQQShare(final QQSharePOJO params, final boolean isShareZone) {
        BaseShareActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAuthApi.shareByQQ(isShareZone, params, BaseShareActivity.this);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes new intents on to AuthAPI so that SDK responses delivered this way reach it.
        mAuthApi.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // mOperateType tells AuthAPI which SDK started the activity that is returning this result.
        mAuthApi.onActivityResult(requestCode, resultCode, data, mOperateType);
    }

    @Override
    public void onSuccess(AuthPOJO pojo) {
        // The toast and shareSuccess happen later, when MyHandler handles message 3, and the
        // handler also calls finish.
        handler.sendEmptyMessage(3);
        finish();
    }

    @Override
    public void onFail(AuthPOJO errMsg) {
        Message m = new Message();
        // The AuthPOJO rides in obj so that case 2 can show its message instead of the generic
        // no-app text.
        m.obj = errMsg;
        m.what = 2;
        handler.sendMessage(m);
        finish();
    }

    @Override
    public void onCancel() {
        handler.sendEmptyMessage(1);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning from WeChat resumes this activity, which is when the stored WeChat result gets
        // checked.
        onWechatResp();
    }

    /**
     * 微信数据接收以preference保存，onResume时候取值。
     * <p>
     * 处理三种结果：1.成功 2.用户取消授权 3.用户拒绝授权
     */
    private void onWechatResp() {
        WechatInfo wechat = SharedPreferenceUtils.getObject(
                getApplicationContext(), "mx_account_wechat",
                WechatInfo.class);
        // A failure whose message matches neither the refusal nor the cancel text posts nothing,
        // so the activity stays open.
        if (wechat != null) {
            if (!wechat.isSuccess) {
                if (!TextUtils.isEmpty(wechat.errorMsg)) {
                    if (wechat.errorMsg.equals("用户拒绝授权")) {
                        handler.sendEmptyMessage(2);
                    }
                }
                if (!TextUtils.isEmpty(wechat.errorMsg)) {
                    if (wechat.errorMsg.equals("用户取消授权")) {
                        handler.sendEmptyMessage(1);
                    }
                }
            } else {
                handler.sendEmptyMessage(3);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Storing null clears the WeChat result, so a later resume does not report the same result
        // again.
        SharedPreferenceUtils.putObject(this.getApplicationContext(),
                "mx_account_wechat", null);
    }

    /**
     * A static class with a weak reference, so queued messages do not keep the activity reachable.
     * Messages that arrive after it has been collected are dropped.
     */
    static class MyHandler extends Handler {

        WeakReference<BaseShareActivity> mActivity;
        /**
         * Filled by message 5. The click handler posts that message on the main thread before
         * starting any share, so it is queued ahead of the success message it labels.
         */
        String shareType;

        public MyHandler(BaseShareActivity activity) {
            mActivity = new WeakReference<BaseShareActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            BaseShareActivity mainActivity = mActivity.get();
            if (mainActivity != null) {
                switch (msg.what) {
                    case 1:
                        Toast.makeText(mainActivity, mainActivity.getResources().getString(R.string.share_cancel_share), Toast.LENGTH_SHORT).show();
                        mainActivity.finish();
                        break;
                    case 2:
                        AuthPOJO errMsg = (AuthPOJO) msg.obj;
                        if (errMsg != null && !TextUtils.isEmpty(errMsg.message)) {
                            Toast.makeText(mainActivity, errMsg.message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mainActivity, mainActivity.getResources().getString(R.string.share_no_app), Toast.LENGTH_SHORT).show();
                        }

                        mainActivity.finish();
                        break;
                    case 3:
                        Toast.makeText(mainActivity, mainActivity.getResources().getString(R.string.share_success), Toast.LENGTH_SHORT).show();

                        mainActivity.shareSuccess(shareType);

                        mainActivity.finish();
                        break;
                    case 4:
                        WeiboMultiMessage weiboBody = (WeiboMultiMessage) msg.obj;
                        mainActivity.mAuthApi.shareByWeibo(weiboBody, mainActivity);
                        break;
                    case 5:
                        // obj is always one of the String target names posted by
                        // myOnItemClickListener.
                        shareType = msg.obj.toString();
                        break;
                }
            }
        }
    }

    /**
     * Ids 1 to 5 first post message 5 with the target name and set mOperateType, then start the
     * share. Ids 0 (collect) and 6 (more) skip that step, and any other id does nothing.
     */
    public class myOnItemClickListener implements AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Log.i("MX", "BaseShareActivity------->myOnItemClickListener");
            Message m = new Message();
            m.what = 5;

            switch (mShareAdapter.getPostionId(position)) {
                case 0:
                    collectTheme();
                    break;
                case 1:
                    m.obj = "qq";
                    handler.sendMessage(m);
                    mOperateType = "qq";
                    ShareToQQ();
                    break;
                case 4:
                    m.obj = "QZone";
                    handler.sendMessage(m);
                    mOperateType = "qq";
                    ShareToQZone();
                    break;
                case 2:
                    m.obj = "weibo";
                    handler.sendMessage(m);
                    mOperateType = "weibo";
                    // Only the Weibo path checks connectivity first; the WeChat paths check that
                    // the app is installed, and the QQ paths check neither.
                    if (NetUtils.isConnected(BaseShareActivity.this)) {
                        shareToWeibo();
                    } else {
                        Toast.makeText(BaseShareActivity.this, "无网络", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3:
                    m.obj = "wechat";
                    handler.sendMessage(m);
                    mOperateType = "wechat";
                    boolean weixinavailable = mAuthApi.isWXAppInstalled();
                    // When WeChat is missing, only a toast is shown and the activity stays open.
                    if (!weixinavailable) {
                        Toast.makeText(BaseShareActivity.this, getResources().getString(R.string.share_no_app), Toast.LENGTH_SHORT).show();

                    } else {
                        sendToWeiXinCircle(0);
                    }
                    break;
                case 5:
                    m.obj = "moments";
                    handler.sendMessage(m);
                    mOperateType = "moments";

                    boolean momentsavailable = mAuthApi.isWXAppInstalled();
                    if (!momentsavailable) {
                        Toast.makeText(BaseShareActivity.this,
                                getResources().getString(R.string.share_no_app), Toast.LENGTH_SHORT).show();
                    } else {
                        sendToWeiXinCircle(1);
                    }
                    break;

                case 6:
                    sendMore();
                    break;
                default:
                    break;
            }

        }

    }
    
    /**
	 * @MthodName : saveBitmap
	 * @Description : Bitmap对象保存图片
	 */

	public String saveBitmap(Bitmap mBitmap) {
		// Every call writes the same shareTmp.jpg in a fixed folder under the external storage
		// root, so each share replaces the previous image.
		String savePicturePathString = Environment
				.getExternalStorageDirectory()
				.toString()
				+ "/jalmelio/MoKa/";
		try {

			File filePic = new File(savePicturePathString + "shareTmp.jpg");
			Log.i("userB", "filePic=" + filePic);
			// mkdirs creates any missing parent folders before the empty file is created.
			if (!filePic.exists()) {
				filePic.getParentFile().mkdirs();
				filePic.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(filePic);
			try {
				// Writes at JPEG quality 100 and returns the absolute path, or null if an
				// IOException occurs. A null bitmap throws an exception that this method does not
				// catch.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			} finally {
				fos.close();
			}
			return filePic.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

}
