/*
 * Shows an in-app web page with a title bar and a JavaScript bridge. onCreate wires the views and
 * WebView settings. onInit then finds the target URL in a deep-link URI or an intent extra, closes
 * on hosts outside the app's own, loads the page and registers H5Interface under two JS names. The
 * WebView clients handle downloads, titles and app-scheme links, and onActivityResult either
 * reloads with a token or starts a photo upload. An upload Base64-encodes the picked image on a
 * worker thread, and MyHandler hands the result back through uploadStar or uploadErr.
 */
package com.jalmelio.theme.diy.webview.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelio.common.utils.ApkUtil;
import com.jalmelio.mxauth.account.entity.MxAccount;
import com.jalmelio.theme.diy.C;
import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.common.ChannelActivity;
import com.jalmelio.theme.diy.common.view.NetErrAndLoadView;
import com.jalmelio.theme.diy.utils.ImageDownLoadUtils;
import com.jalmelio.theme.diy.utils.MXLog;
import com.jalmelio.theme.diy.webview.jsinterface.H5Interface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * H5
 * 带有title的webview，通用
 */
public class H5Activity extends ChannelActivity {

    /**
     * Request codes checked together in onActivityResult; either one leads to the single-image
     * upload path.
     */
    public static int TAKE_CAMERA = 289;//相机拍照
    public static int TAKE_PHOTO = 290;//相机或数据源图片

    /**
     * Set in initSubView; nulled by the delayed task that onDestroy schedules.
     */
    public WebView mWebView;
    protected H5Interface mH5Interface;
    /**
     * Makes the first received title the only one that fires C.Event.initOK.
     */
    private boolean mIsLoaded = false;

    private String mUrl;
    private TextView mToolbarTitle;
    /**
     * Replaced in onInit by the "from" extra, which may be null; only the value "medal" changes
     * anything.
     */
    private String from = "commen";
    /**
     * Set only when onPause reached the WebView, so onResume resumes it only after a matching
     * pause.
     */
    private boolean isOnPause = false;
    private LinearLayout mainView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before initSubView, whose findViewById calls need it.
        setContentView(R.layout.tm_webview_activity_h5);

        super.onCreate(savedInstanceState);

        AndroidBug5497Workaround.assistActivity(this);

        initSubView();
        // initWebView runs before onInit so settings and clients are in place before the first
        // loadUrl.
        initWebView();

        onInit(getIntent());
    }

    private void initSubView() {
        setNetErrAndLoadView((NetErrAndLoadView) findViewById(R.id.netErrAndLoad));

        mWebView = (WebView) findViewById(R.id.webview);

        setComponentView(mWebView, this);

        mainView = (LinearLayout) findViewById(R.id.mainviewall);

        mToolbarTitle = (TextView) findViewById(R.id.toolbarTitle);

    }

    public void onInit(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = uri.getPath();
            MXLog.e("kevint", "uri=" + uri + ", scheme=" + scheme + ",host=" + host + ",path=" + path);
            if ("themediy".equals(scheme) && "h5detail".equals(host)) {
                mUrl = getUrlFromUri(uri);
            }
            if (TextUtils.isEmpty(mUrl)) {
                mUrl = uri.getQueryParameter("url");
            }
        }
        if (TextUtils.isEmpty(mUrl)) {
            mUrl = intent.getStringExtra("url");
        }
        // a link from another app or page may name any url: only the app's own pages get the JS bridge
        if (!isAppPage(mUrl)) {
            // finish here also turns JavaScript off on the WebView before closing, as the override
            // below does.
            finish();
            return;
        }
        //来自勋章页时设置主背景色
        try {
            from = intent.getStringExtra("from");
            // Only the "medal" origin recolors the root layout; the equals call on the literal
            // tolerates a null extra.
            if ("medal".equals(from)) {
                mainView.setBackgroundColor(getResources().getColor(R.color.tm_mine_main_leveltoob_bg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mWebView.loadUrl(mUrl);

        // One bridge object serves both JS names, so a page sees the same state through "app" or
        // "jalmelio".
        mH5Interface = new H5Interface(this, mWebView, this);
        mWebView.addJavascriptInterface(mH5Interface, "app");
        mWebView.addJavascriptInterface(mH5Interface, "jalmelio");

    }

    /**
     * An http(s) page on a host of C.JALMELIO_FOLDER_URL, of the API base or of the account pages' base.
     */
    private static boolean isAppPage(String url) {
        // URLUtil.isNetworkUrl is false for null, empty and non-http(s) strings, so those never
        // reach the host check.
        if (!URLUtil.isNetworkUrl(url)) {
            return false;
        }
        List<String> bases = new ArrayList<>(Arrays.asList(C.JALMELIO_FOLDER_URL));
        bases.add(C.getApiBase());
        bases.add(com.jalmelio.mxauth.C.getApiBase());
        // Only hosts are compared, ignoring case, so scheme, port and path play no part; a URL
        // whose host differs from a base only in letter case still matches.
        for (String base : bases) {
            if (Uri.parse(base).getHost().equalsIgnoreCase(Uri.parse(url).getHost())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 从uri的参数中拼出真实的url地址
     */
    private String getUrlFromUri(Uri uri) {
        StringBuilder urlBuilder = new StringBuilder();
        Set<String> names = uri.getQueryParameterNames();
        urlBuilder.append(uri.getQueryParameter("url"));
        // Every other parameter is encoded and appended, with '?' only while the builder holds
        // none yet; a url value U without '?' plus a=1 and b=x y gives U?a=1&b=x%20y.
        for (String name : names) {
            if (!"url".equals(name)) {
                urlBuilder.append(urlBuilder.indexOf("?") < 0 ? "?" : "&").append(Uri.encode(name)).append("=").append(Uri.encode(uri.getQueryParameter(name)));
            }
        }
        return urlBuilder.toString();
    }

    protected void initWebView() {
        mWebView.requestFocusFromTouch();

        // initWebViewSettings
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript must stay on for the page and for the addJavascriptInterface bridge; finish
        // turns it off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadsImagesAutomatically(true);
        // 设置默认编码
        webSettings.setDefaultTextEncodingName("utf-8");
        // 设置支持DOM storage API
        webSettings.setDomStorageEnabled(true);
        // 设置支持数据库缓存功能
        webSettings.setDatabaseEnabled(true);
        // 设置网页资源的缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        String ua = mWebView.getSettings().getUserAgentString();
        // Appends " jalmelio/" and the app's version name to the stock agent, e.g. version name
        // 2.1 gives "<stock agent> jalmelio/2.1".
        mWebView.getSettings().setUserAgentString(ua + " jalmelio/" + ApkUtil.getVersionName(this));

        //透明背景
        mWebView.setBackgroundColor(0);

        initWebViewExtend();
    }

    //webview扩展性设置
    private void initWebViewExtend() {
        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                    long contentLength) {

                // Image downloads take their type from the MIME_MAP_TABLE rows whose column 1
                // equals the MIME type, using column 0 without its first character; the default is
                // "jpeg", and since the loop never breaks, the last matching row wins.
                if (!TextUtils.isEmpty(mimetype) && mimetype.startsWith("image/")) {
                    String type = "jpeg";
                    for (int i = 0; i < ImageDownLoadUtils.MIME_MAP_TABLE.length; i++) {
                        if (mimetype.equals(ImageDownLoadUtils.MIME_MAP_TABLE[i][1])) {
                            type = ImageDownLoadUtils.MIME_MAP_TABLE[i][0].substring(1);
                        }
                    }
                    ImageDownLoadUtils.saveBitmap(url, H5Activity.this, type);
                } else if (URLUtil.isNetworkUrl(url)) {
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        H5Activity.this.startActivity(intent);
                    } catch (Exception e) {
                    }

                }

            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                mToolbarTitle.setText(title);
                // Whatever the page title, initOK is sent only once per activity, on the first
                // title received.
                if (!mIsLoaded) {
                    onEvent(C.Event.initOK);
                    mIsLoaded = true;
                }
            }
        });


        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling refuses the load on any certificate error, so such a page is not
                // shown.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // true stops the WebView from loading the URL itself; false lets it load.
                return openApp(url);
            }
        });
    }

    //动态判断是否安装应用
    private boolean isInstall(Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that accept the default category, which
        // startActivity with an implicit intent requires.
        List<ResolveInfo> infos = getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (infos.size() > 0) {
            return true;
        }
        return false;
    }

    //动态启动第三方应用
    private boolean openApp(String url) {
        boolean value = false;
        if (!TextUtils.isEmpty(url)) {
            // A URL with "tmast" anywhere in it is always consumed; it is started only if some
            // activity resolves it and is otherwise dropped silently.
            if (url.contains("tmast")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (isInstall(intent)) {
                    startActivity(intent);
                }
                value = true;
            } else {
                try {
                    // The two payment prefixes are consumed only when an app resolves them;
                    // otherwise false lets the WebView try the URL, and only the first prefix
                    // shows a toast.
                    if (url.startsWith("weixin://wap/pay") || url.startsWith("alipays://platformapi/startApp")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        if (isInstall(intent)) {
                            startActivity(intent);
                            value = true;
                        } else if (url.startsWith("weixin://wap/pay")) {
                            Toast.makeText(this, "未安装相应应用", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                }


            }

        }
        return value;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (mWebView != null) {
                mWebView.onPause();
                // The pause runs both as a direct call and by reflection, and the flag is set only
                // if both complete.
                Method pause = mWebView.getClass().getMethod("onPause");
                pause.invoke(mWebView, (Object[]) null);
                isOnPause = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (isOnPause) {
                if (mWebView != null) {
                    // If the reflective lookup or call throws, the stack trace is printed and the
                    // flag stays true.
                    Method resume = mWebView.getClass().getMethod("onResume");
                    resume.invoke(mWebView, (Object[]) null);
                }
                isOnPause = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if ( mWebView != null ) {
            // Hides the view and destroys it after ViewConfiguration's zoom-controls timeout; the
            // Timer thread posts the destroy back with runOnUiThread because WebView calls belong
            // on the UI thread.
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.setVisibility(View.GONE);
            long delayTime = ViewConfiguration.getZoomControlsTimeout();
            Timer timer   = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.destroy();
                            mWebView = null;
                        }
                    }) ;
                }
            }, delayTime );
        }
        isOnPause = false;
    }

    @Override
    public void onParentEvent(int id) {
        if (id == C.Event.init) {
            // On the parent's init event the resolved URL is loaded again.
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    public void finish() {
        // Scripts are turned off and the page reloaded, so it runs no JavaScript while the
        // activity closes.
        mWebView.getSettings().setJavaScriptEnabled(false);
        mWebView.reload();
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the web history first; the activity handles the key only when no history is
        // left.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void uploadStar() {
        // Hands the Base64 text from uploadPhoto to the bridge, then calls the page's
        // fileupload().
        mH5Interface.setUploadByteArrays(mUploadByteString);
        mWebView.loadUrl("javascript:fileupload()");
    }

    public void uploadErr() {
        // Tells the page the file check failed; handleException sends the same call after deleting
        // the file.
        mWebView.loadUrl("javascript:filecheck(0)");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 with a signed-in account notifies the bridge and reloads the start URL with
        // the token and the current page as redirectUrl, e.g. "P?x=1" becomes
        // "P?x=1&token=T&redirectUrl=<encoded current URL>"; mUrl keeps the added text.
        if (requestCode == 1001) {
            if (MxAccount.isLogin()) {
                mH5Interface.loginSuccess();
                String tmpUrl = mWebView.getUrl();
                mUrl += (mUrl.contains("?") ? "&" : "?") + "token=" + MxAccount.getToken();
                if (tmpUrl != null && !tmpUrl.equals("")) {
                    mUrl += "&redirectUrl=" + Uri.encode(tmpUrl);
                }
                mWebView.loadUrl(mUrl);
            }
        }
        // Same reload for 1011, but only when the account info reports a phone number.
        if (requestCode == 1011) {
            if (MxAccount.isLogin()) {
                if (MxAccount.getAccountInfo() != null && MxAccount.getAccountInfo().hasPhoneNumber) {
                    mH5Interface.bindPhoneSuccess();
                    String tmpUrl = mWebView.getUrl();
                    mUrl += (mUrl.contains("?") ? "&" : "?") + "token=" + MxAccount.getToken();
                    if (tmpUrl != null && !tmpUrl.equals("")) {
                        mUrl += "&redirectUrl=" + Uri.encode(tmpUrl);
                    }
                    mWebView.loadUrl(mUrl);
                }
            }
        }

        if (requestCode == TAKE_PHOTO || requestCode == TAKE_CAMERA){
            if(resultCode == RESULT_OK ) {
                // The picker must return exactly one path in "outputList"; zero or several show a
                // retry toast.
                ArrayList<String> pathList =data.getStringArrayListExtra("outputList");

                if(pathList!= null && pathList.size()==1){
                    mUploadFilePath = pathList.get(0);
                    uploadPhoto();
                } else{
                    toast("获取图片异常，请重试");
                }
            }
        }
    }

    private String mUploadFilePath;
    private String mUploadByteString;

    /**
     * Static, with a weak reference, so queued messages do not keep the activity alive; 0 runs
     * uploadStar, 1 runs uploadErr, other values do nothing, and nothing runs once the activity is
     * collected.
     */
    static class MyHandler extends Handler {
        WeakReference<H5Activity> outerClass;

        MyHandler(H5Activity activity) {
            outerClass = new WeakReference<H5Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            H5Activity theClass = outerClass.get();
            if (theClass != null) {
                switch (msg.what) {
                    case 0:
                        theClass.uploadStar();
                        break;
                    case 1:
                        theClass.uploadErr();
                        break;
                    default:
                        break;
                }
            }

        }
    }

    /**
     * Built during construction with the default Handler constructor, so it is bound to the
     * constructing thread's Looper and worker messages are handled there.
     */
    private final MyHandler mHandler = new MyHandler(this);

    public void uploadPhoto() {
        if (!TextUtils.isEmpty(mUploadFilePath)) {


            try {
                final File file = new File(mUploadFilePath);
                // Decoding happens on the calling thread; an empty file or an image that fails to
                // decode goes to handleException.
                final Bitmap bitmap = BitmapFactory.decodeFile(mUploadFilePath);
                if (file.length() > 0 && bitmap != null) {
                    try {
                        new Thread(new Runnable() {
                            public void run() {
                                ByteArrayOutputStream out = new ByteArrayOutputStream();
                                // Only a ".jpg" suffix gives JPEG; any other path, ".jpeg"
                                // included, is encoded as PNG, both at quality 100.
                                if (mUploadFilePath.endsWith(".jpg")) {
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                } else {
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                }
                                byte[] bytes = out.toByteArray();
                                String uString = null;
                                try {
                                    // Base64.DEFAULT wraps lines, so the text holds a newline
                                    // every 76 characters.
                                    uString = Base64.encodeToString(bytes,
                                            Base64.DEFAULT);
                                } catch (OutOfMemoryError e) {
                                    // Running out of memory while encoding reports failure through
                                    // message 1, frees the bitmap and deletes the source file.
                                    mHandler.sendEmptyMessage(1);
                                    bitmap.recycle();
                                    new File(mUploadFilePath).delete();
                                    return;
                                }

                                // Stored before the message is sent, so uploadStar reads the
                                // finished string.
                                mUploadByteString = uString;
                                mHandler.sendEmptyMessage(0);
                                bitmap.recycle();

                            }
                        }).start();
                    } catch (OutOfMemoryError | Exception e) {
                        // This catch only covers starting the thread; errors inside run() are
                        // handled there.
                        handleException();
                    }
                } else {
                    handleException();
                }
            } catch (OutOfMemoryError|Exception e) {
                handleException();
            }
        }
    }

    private void handleException() {
        // Deletes the chosen file and reports the failure to the page with filecheck(0).
        new File(mUploadFilePath).delete();
        mWebView.loadUrl("javascript:filecheck(0)");
    }
}
