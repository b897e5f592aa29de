/*
 * Wraps a Retrofit service for the theme editor's backend in a process-wide singleton and hands
 * results to screens either through listeners or as return values. The asynchronous methods
 * (initDiyTheme, publishTheme, getClockPartRes, requestLockScreenDecorateRes, requestDiyFontRes)
 * enqueue a call and pass the parsed body to one of the listener fields. The synchronous ones
 * block on execute() and return the body, null or an empty string. Every request carries the
 * package name and a device summary from DeviceInfo, built from the context stored at first
 * construction. A listener must be set before its response arrives, because a callback that finds
 * its field null drops the result. getNetworkImg bypasses Retrofit and fetches a bitmap over
 * HttpURLConnection.
 */
package com.jalmelio.theme.diy.diytheme.communication;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.jalmelio.common.deviceinfo.DeviceInfo;
import com.jalmelio.mxauth.account.entity.MxAccount;
import com.jalmelio.theme.diy.C;
import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.diytheme.entity.DiyLauncherIconBean;
import com.jalmelio.theme.diy.diytheme.entity.DiyOnlineFontBean;
import com.jalmelio.theme.diy.diytheme.entity.DiyPublishThemeResultBean;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeBean;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeClockBean;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeFontBean;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeLauncherIconDecorateBean;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeLockScreenPassworDecorateBean;
import com.jalmelio.theme.diy.diytheme.entity.DiyUploadImgEntity;
import com.jalmelio.theme.diy.diytheme.interfaces.IDiyCommunicationListener;
import com.jalmelio.theme.diy.diytheme.launcher.interfaces.IDiyLauncherCommunicationListener;
import com.jalmelio.theme.diy.diytheme.lockscreen.interfaces.IDiyLockScreenCommunicationListener;
import com.jalmelio.theme.diy.diytheme.preview.interfaces.IDiyPreviewCommunicationListener;
import com.jalmelio.theme.diy.diytheme.utils.DiyThemeConstants;
import com.jalmelio.theme.diy.statistic.StatisticsAgent;
import com.jalmelio.theme.diy.utils.MXLog;
import com.jalmelio.theme.diy.utils.TmToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DiyCommunicationManager {
    private static final String TAG = "DiyCommunicationManager";

    /**
     * Compared with the code field inside the publish result body and with the HTTP status in
     * getOnlineFontFile, so both checks accept exactly 200 and nothing else.
     */
    private static final int CODE_SUCCESS = 200;

    /**
     * Volatile so that the double-checked locking in getInstance gives other threads a fully
     * constructed instance.
     */
    private static volatile DiyCommunicationManager mDiyCommunicationManager;

    /**
     * Application context, or null when the first caller passed null; it is kept for the
     * singleton's whole life, so contexts passed to later getInstance calls are ignored.
     */
    private Context mContext;

    /**
     * Stays null if the constructor's setup threw; each request method then throws inside its own
     * try block, logs it and ends with its usual failure result.
     */
    private IDiyCommunication mIDiyCommunication;

    /**
     * Receives initDiyThemeCompleted and loadedDiyThemeFont; it holds one listener at a time,
     * replaced by each setDiyCommunicationListener call.
     */
    private IDiyCommunicationListener mIDiyCommunicationListener;

    /**
     * Receives both clock-part pages and lock-screen decoration pages from the two lock-screen
     * asynchronous requests.
     */
    private IDiyLockScreenCommunicationListener mIDiyLockScreenCommunicationListener;

    private IDiyLauncherCommunicationListener mIDiyLauncherCommunicationListener;

    /**
     * Receives publishThemeCompleted, including the null result sent on the failure paths of
     * publishTheme.
     */
    private IDiyPreviewCommunicationListener mIDiyPreviewCommunicationListener;

    /**
     * The first null test skips the lock once the instance exists, and the second test inside the
     * lock stops two threads that both saw null from building two instances.
     */
    public static DiyCommunicationManager getInstance(Context context) {
        if (mDiyCommunicationManager == null) {
            synchronized (DiyCommunicationManager.class) {
                if (mDiyCommunicationManager == null) {
                    mDiyCommunicationManager = new DiyCommunicationManager(context);
                }
            }
        }
        return mDiyCommunicationManager;
    }

    /**
     * Private so that getInstance is the only way to build it; any exception while building the
     * client is caught and logged, which leaves the service field null instead of failing
     * getInstance.
     */
    private DiyCommunicationManager(Context context) {
        try {
            if (context != null) {
                // Keeps the application context rather than the caller's, so the long-lived
                // singleton holds no reference to an Activity or another short-lived component.
                mContext = context.getApplicationContext();
            }
            String baseUrl = "";
            if(C.DEBUG){
                baseUrl = "http://diy-test.example";//测试环境
            }else{
                baseUrl = "https://diy.example";//正式环境
            }

            // Connect, write and read each get a 60-second limit, so a synchronous method below
            // can block its caller for about that long per phase before it fails.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60,TimeUnit.SECONDS)
                    .build();
            //retrofit创建service对象
            Retrofit retrofit = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            // Retrofit builds a proxy whose methods map to the annotated endpoints of
            // IDiyCommunication, and the Gson converter parses each JSON reply into the declared
            // bean type.
            mIDiyCommunication = retrofit.create(IDiyCommunication.class);
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "DiyCommunicationManager init fail e=" + e.toString());
        }
    }

    /**
     * 初始化自定义主题
     * 创建/指定当前工作中的主题项目
     */
    public void initDiyTheme() {
        try {
            //参数准备
            String token = MxAccount.getToken();
            // The same device summary is sent with every request in this class; here it goes
            // together with the account token.
            String mobileInfo = DeviceInfo.getInstance(mContext).getSummaryString();

            MXLog.d(TAG, "jdoe-initDiyTheme mobileInfo=" + mobileInfo);
            //调用接口，返回请求接口的填充对象Call
            Call<DiyThemeBean> call = mIDiyCommunication.initDiyTheme(token, "com.jalmelio.theme.diy", mobileInfo);
            //异步请求接口
            call.enqueue(new Callback<DiyThemeBean>() {
                // Retrofit on Android runs this callback on the main thread; it also runs for
                // non-2xx statuses, and then body() is null.
                @Override
                public void onResponse(Call<DiyThemeBean> call, Response<DiyThemeBean> response) {
                    //通过response.body()返回解析后的对象
                    DiyThemeBean diyEntity = response.body();
                    int code = response.code();
                    MXLog.d(TAG, "jdoe-initDiyTheme diyEntity=" + diyEntity + " code=" + code + " message=" + response.message());
                    // The size is scaled only when a body with data arrived. For example, a server
                    // size of 90 at a rate of 1.5 becomes 135, and the int cast truncates, so 90 ×
                    // 1.33 = 119.7 becomes 119.
                    if(diyEntity != null && diyEntity.data != null){
                        //根据当前手机dpi缩放解锁尺寸
                        diyEntity.data.project.unlock.size = (int) ((diyEntity.data.project.unlock.size) * DiyThemeConstants.getDpiRate());
                    }
                    // The listener gets whatever body was parsed, so it must handle null for HTTP
                    // error replies.
                    if(mIDiyCommunicationListener != null){
                        mIDiyCommunicationListener.initDiyThemeCompleted(diyEntity);
                    }
                }

                // On a network or parsing failure only a toast is shown and the listener is not
                // called, so a screen waiting on initDiyThemeCompleted receives nothing.
                @Override
                public void onFailure(Call<DiyThemeBean> call, Throwable t) {
                    MXLog.d(TAG, "jdoe-initDiyTheme onFailure Error=" + t.toString());
                    TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_pop_net_fail_msg), Toast.LENGTH_SHORT);
                }
            });
        } catch (Exception e) {
            // Reached when building or enqueuing the call throws, for example when the service
            // field is null; no toast and no listener call follow.
            e.printStackTrace();
            MXLog.e(TAG, "jdoe-initDiyTheme fail e=" + e.toString());
        }
    }

    /**
     * 发布主题
     *
     * @param project 项目数据
     * @param info    主题说明(描述)
     */
    public void publishTheme(String project, String info) {
        try {
            //参数准备
            String token = MxAccount.getToken();
            String mobileInfo = DeviceInfo.getInstance(mContext).getSummaryString();

            MXLog.d(TAG, "jdoe-publishTheme111 mobileInfo=" + mobileInfo);
            //调用接口，返回请求接口的填充对象Call
            Call<DiyPublishThemeResultBean> call = mIDiyCommunication.publishTheme(token, project, info, "com.jalmelio.theme.diy", mobileInfo);
            //异步请求接口
            call.enqueue(new Callback<DiyPublishThemeResultBean>() {
                @Override
                public void onResponse(Call<DiyPublishThemeResultBean> call, Response<DiyPublishThemeResultBean> response) {
                    // Logging only; the body is read again further down.
                    if(response.body()!=null){
                        Log.d(TAG, "onResponse() code: " + response.code());
                        Log.d(TAG, "onResponse() body: " + response.body().toString());
                    }
                    // A non-2xx status records the HTTP code. A 2xx reply whose body code is not
                    // 200 records the server's message instead, so HTTP 200 with body code 500
                    // logs "code: " followed by that message.
                    if(!response.isSuccessful()){
                        StatisticsAgent.onEvent("APP_DIY_Preview_PublishFail_BLY", "source", "code: " + response.code());
                    } else {
                        if(response.body()!=null && CODE_SUCCESS!=response.body().code) {
                            StatisticsAgent.onEvent("APP_DIY_Preview_PublishFail_BLY", "source", "code: " + response.body().message);
                        }
                    }
                    //通过response.body()接口返回解析后的对象
                    DiyPublishThemeResultBean diyEntity = response.body();
                    // Unlike initDiyTheme, the listener is told about failed replies too: it gets
                    // null for a non-2xx status, or a body whose code is not 200, so it must check
                    // both.
                    int code = response.code();
                    MXLog.d(TAG, "jdoe-publishTheme1111 diyEntity=" + diyEntity + " httpcode=" + code + " message=" + response.message());
                    if(mIDiyPreviewCommunicationListener != null){
                        mIDiyPreviewCommunicationListener.publishThemeCompleted(diyEntity);
                    }
                }

                @Override
                public void onFailure(Call<DiyPublishThemeResultBean> call, Throwable t) {
                    if(t != null) {
                        t.printStackTrace();
                        MXLog.d(TAG, "jdoe-publishTheme onFailure Error=" + t.toString());
                        StatisticsAgent.onEvent("APP_DIY_Preview_PublishFail_BLY","source",t.getMessage());
                    }
                    // A transport failure also ends with publishThemeCompleted(null), so the
                    // preview screen learns that the publish attempt is over.
                    if(mIDiyPreviewCommunicationListener != null){
                        mIDiyPreviewCommunicationListener.publishThemeCompleted(null);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "jdoe-initDiyTheme fail e=" + e.toString());
            // A failure before the call is enqueued is reported the same way, so each failure path
            // of publishTheme gives the preview listener a null result when one is set.
            if(mIDiyPreviewCommunicationListener != null){
                mIDiyPreviewCommunicationListener.publishThemeCompleted(null);
            }
        }
    }

    /**
     * 上传图片
     *
     * @param source 图片归属
     * @param file   图片文件
     * @return 上传结果,失败时为null
     */

    public DiyUploadImgEntity uploadImg(String source, File file) {
        // Stays null unless a parsed body arrives, so null covers exceptions, a missing service
        // and non-2xx statuses alike.
        DiyUploadImgEntity imgEntity = null;
        try {
            // Runs synchronously: execute() blocks the calling thread until a reply or a timeout,
            // so callers must be off the main thread, where Android rejects network I/O and the
            // catch would turn that into null.
            String mobileInfo = DeviceInfo.getInstance(mContext).getSummaryString();
            MXLog.d(TAG, "jdoe-uploadImg mobileInfo=" + mobileInfo);
            //参数准备
            RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // The image goes under the form field "file", with the file's own name as the
            // filename; OkHttp reads the file contents only when the request body is written.
            MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), body);
            // The text fields are also sent as parts typed multipart/form-data, matching the
            // source, package and mobileInfo part names of the service method.
            RequestBody sourceBody = RequestBody.create(MediaType.parse("multipart/form-data"), source);
            RequestBody packageBody = RequestBody.create(MediaType.parse("multipart/form-data"), "com.jalmelio.theme.diy");
            RequestBody mobileInfoBody = RequestBody.create(MediaType.parse("multipart/form-data"), mobileInfo);

            //调用接口，返回请求接口的填充对象Call
            Call<DiyUploadImgEntity> call = mIDiyCommunication.uploadImg(sourceBody, packageBody, mobileInfoBody, part);
            //同步请求接口
            Response<DiyUploadImgEntity> response = call.execute();
            int code = response.code();
            //通过response.body()返回解析后的对象
            imgEntity = response.body();
            MXLog.d(TAG, "jdoe-uploadImg code=" + code  + " imgEntity =" + imgEntity);
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "jdoe-uploadImg fail e=" + e.toString());
        }
        return imgEntity;
    }

    /**
     * 加载数字部件资源库
     * .根据移动端设备信息,请求数字部件资源库
     *
     * @param page 数字部件面板的页码
     */
    public void getClockPartRes(int page) {
        try {
            //参数准备
            String mobileInfo = DeviceInfo.getInstance(mContext).getSummaryString();

            // page is passed unchanged as the page query parameter; nothing here checks its range.
            Call<DiyThemeClockBean> call = mIDiyCommunication.getClockPartRes("com.jalmelio.theme.diy", mobileInfo, page);

            call.enqueue(new Callback<DiyThemeClockBean>() {
                @Override
                public void onResponse(Call<DiyThemeClockBean> call, Response<DiyThemeClockBean> response) {
                    DiyThemeClockBean diyEntity = response.body();
                    int code = response.code();
                    MXLog.d(TAG, "jdoe-initDiyTheme diyEntity=" + diyEntity + " code=" + code + " message=" + response.message());
                    // As in initDiyTheme, a non-2xx reply reaches the listener as null, while a
                    // transport failure only shows a toast.
                    if (mIDiyLockScreenCommunicationListener != null) {
                        mIDiyLockScreenCommunicationListener.requestClockResCompleted(diyEntity);
                    }
                }

                @Override
                public void onFailure(Call<DiyThemeClockBean> call, Throwable t) {
                    MXLog.d(TAG, "jdoe-initDiyTheme onFailure Error=" + t.toString());
                    TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_pop_net_fail_msg), Toast.LENGTH_SHORT);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "jdoe-getClockPartRes fail e=" + e.toString());
        }
    }

    /**
     * 加载锁屏面板
     * .根据移动端设备信息,请求锁屏面板资源库
     * @param page  锁屏面板的页码
     */
    public void requestLockScreenDecorateRes(int page) {
        try {
            //参数准备
            String mobileInfo = DeviceInfo.getInstance(mContext).getSummaryString();

            //调用接口，返回请求接口的填充对象Call
            Call<DiyThemeLockScreenPassworDecorateBean> call = mIDiyCommunication.getLockScreenDecorateRes("com.jalmelio.theme.diy", mobileInfo, page);
            //异步请求接口
            call.enqueue(new Callback<DiyThemeLockScreenPassworDecorateBean>() {
                // Follows the same flow as getClockPartRes but calls
                // requestLockScreenDecorateCompleted, so the one lock-screen listener gets both
                // kinds of page and tells them apart by the callback method.
                @Override
                public void onResponse(Call<DiyThemeLockScreenPassworDecorateBean> call, Response<DiyThemeLockScreenPassworDecorateBean> response) {
                    DiyThemeLockScreenPassworDecorateBean diyEntity = response.body();
                    int code = response.code();
                    MXLog.d(TAG, "jdoe-requestLockScreenDecorateRes diyEntity=" + diyEntity + " code=" + code + " message=" + response.message());
                    if (mIDiyLockScreenCommunicationListener != null) {
                        mIDiyLockScreenCommunicationListener.requestLockScreenDecorateCompleted(diyEntity);
                    }
                }

                @Override
                public void onFailure(Call<DiyThemeLockScreenPassworDecorateBean> call, Throwable t) {
                    MXLog.d(TAG, "jdoe-requestLockScreenDecorateRes onFailure Error=" + t.toString());
                    TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_pop_net_fail_msg), Toast.LENGTH_SHORT);
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "jdoe-requestLockScreenDecorateRes fail e=" + e.toString());
        }
    }

    /**
     * 加载图标修饰目录
     * .根据移动端设备信息,请求指定资源库
     *
     * @param page 资源面板的页码
     */
    public DiyThemeLauncherIconDecorateBean getLauncherIconDecorateRes(int page) {
        // Blocking counterpart of the asynchronous loaders: it returns the parsed page directly,
        // or null on an exception or a non-2xx status, and it must run off the main thread.
        DiyThemeLauncherIconDecorateBean decorateBean = null;
        try {
            //参数准备
            String mobileInfo = DeviceInfo.getInstance(mContext).getSummaryString();

            //调用接口，返回请求接口的填充对象Call
            Call<DiyThemeLauncherIconDecorateBean> call = mIDiyCommunication.getLauncherIconDecorateRes("com.jalmelio.theme.diy", mobileInfo, page);
            //同步请求接口
            Response<DiyThemeLauncherIconDecorateBean> response = call.execute();
            int code = response.code();
            String message = response.message();
            //通过response.body()返回解析后的对象
            decorateBean = response.body();
            // code and message are only logged; a 2xx body is returned whatever code field it
            // carries inside.
            MXLog.d(TAG, "jdoe-getLauncherIconDecorateRes code=" + code + " message=" + message + " decorateBean=" + decorateBean);
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "jdoe-getLauncherIconDecorateRes fail e=" + e.toString());
        }
        return decorateBean;
    }

    /**
     * 加载字体资源库
     * .根据移动端设备信息,同步请求字体资源库
     *
     * @param page 资源面板的页码
     */
    public DiyThemeFontBean getDiyFontRes(int page) {
        // Sends the same request as requestDiyFontRes but returns the page instead of notifying
        // mIDiyCommunicationListener; the result is null on an exception or a non-2xx status.
        DiyThemeFontBean fontBean = null;
        try {
            //参数准备
            String mobileInfo = DeviceInfo.getInstance(mContext).getSummaryString();

            //调用接口，返回请求接口的填充对象Call
            Call<DiyThemeFontBean> call = mIDiyCommunication.getDiyFontRes("com.jalmelio.theme.diy", mobileInfo, page);
            //同步请求接口
            Response<DiyThemeFontBean> response = call.execute();
            int code = response.code();
            String message = response.message();
            //通过response.body()返回解析后的对象
            fontBean = response.body();
            MXLog.d(TAG, "jdoe-getDiyFontRes code=" + code + " message=" + message + " fontBean=" + fontBean);
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "jdoe-getDiyFontRes fail e=" + e.toString());
        }
        return fontBean;
    }

    /**
     * 加载字体资源库
     * .根据移动端设备信息,异步请求字体资源库
     *
     * @param page 资源面板的页码
     */
    public void requestDiyFontRes(int page) {
        try {
            //参数准备
            String mobileInfo = DeviceInfo.getInstance(mContext).getSummaryString();

            //调用接口，返回请求接口的填充对象Call
            Call<DiyThemeFontBean> call = mIDiyCommunication.getDiyFontRes("com.jalmelio.theme.diy", mobileInfo, page);
            //异步请求接口
            call.enqueue(new Callback<DiyThemeFontBean>() {
                @Override
                public void onResponse(Call<DiyThemeFontBean> call, Response<DiyThemeFontBean> response) {
                    DiyThemeFontBean diyEntity = response.body();
                    int code = response.code();
                    MXLog.d(TAG, "jdoe-initDiyTheme diyEntity=" + diyEntity + " code=" + code + " message=" + response.message());
                    // Font pages go to the general listener through loadedDiyThemeFont, not to the
                    // lock-screen or preview listener.
                    if (mIDiyCommunicationListener != null) {
                        mIDiyCommunicationListener.loadedDiyThemeFont(diyEntity);
                    }
                }

                @Override
                public void onFailure(Call<DiyThemeFontBean> call, Throwable t) {
                    // As with the other asynchronous loaders, a failure shows the network-failure
                    // toast and the listener is not called.
                    MXLog.d(TAG, "jdoe-initDiyTheme onFailure Error=" + t.toString());
                    TmToast.Toast(mContext, mContext.getResources().getString(R.string.diy_pop_net_fail_msg), Toast.LENGTH_SHORT);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "jdoe-requestDiyFontRes fail e=" + e.toString());
        }
    }

    /**
     * 加载图标库
     * .根据移动端设备信息,请求图标资源库
     *
     * @param page     图标库的页码
     * @return 图标资源,失败时为null
     */
    public DiyLauncherIconBean getDiyLauncherIconRes(int page) {
        // Like the other blocking loaders, it must run on a worker thread, and a 2xx body is
        // returned without looking at any status inside it.
        DiyLauncherIconBean launcherIconBean = null;
        try {
            //参数准备
            String mobileInfo = DeviceInfo.getInstance(mContext).getSummaryString();

            //调用接口，返回请求接口的填充对象Call
            Call<DiyLauncherIconBean> call = mIDiyCommunication.getDiyLauncherIconRes("com.jalmelio.theme.diy", mobileInfo, page);
            //同步请求接口
            Response<DiyLauncherIconBean> response = call.execute();
            int code = response.code();
            String message = response.message();
            //通过response.body()返回解析后的对象
            launcherIconBean = response.body();
            MXLog.d(TAG, "jdoe-getDiyLauncherIconRes code=" + code + " message=" + message + " launcherIconBean=" + launcherIconBean);
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "jdoe-getDiyLauncherIconRes fail e=" + e.toString());
        }
        return launcherIconBean;
    }

    /**
     * 加载线上字体文件
     * 根据移动端设备信息,请求线上字体文件
     *
     * @param cnt    字体内容
     * @param fontId 字体id
     * @return 字体文件url,失败时为空字符串
     */
    public String getOnlineFontFile(String cnt, String fontId) {
        // Failure is signalled by an empty string, not null, so callers should test for emptiness.
        String fontUrl = "";
        try {
            //参数准备
            String mobileInfo = DeviceInfo.getInstance(mContext).getSummaryString();

            //调用接口，返回请求接口的填充对象Call
            Call<DiyOnlineFontBean> call = mIDiyCommunication.getOnlineFontFile("com.jalmelio.theme.diy", mobileInfo, cnt, fontId);
            //同步请求接口
            Response<DiyOnlineFontBean> response = call.execute();
            int code = response.code();
            String message = response.message();
            //通过response.body()返回解析后的对象
            DiyOnlineFontBean fontBean = response.body();
            MXLog.d(TAG, "jdoe-getOnlineFontFile code=" + code + " fontBean=" + fontBean + " fontId=" + fontId + " message=" + message);
            // Only an HTTP status of exactly 200 is accepted, so another 2xx such as 201 falls
            // through to "". A body whose data is null throws inside the try and also yields "".
            if (CODE_SUCCESS == code && fontBean != null) {
                fontUrl = fontBean.data.url;
            }
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "jdoe-getOnlineFontFile fail e=" + e.toString());
        }
        return fontUrl;
    }

    /**
     * Each setter keeps a single listener for its area: a new registration replaces the previous
     * one, and passing null stops delivery to that area.
     */
    public void setDiyCommunicationListener(IDiyCommunicationListener listen) {
        mIDiyCommunicationListener = listen;
    }

    /**
     * Replaces the listener that receives both lock-screen results, clock parts and decorations.
     */
    public void setLockScreenListener(IDiyLockScreenCommunicationListener listen) {
        mIDiyLockScreenCommunicationListener = listen;
    }

    public void setLauncherListener(IDiyLauncherCommunicationListener listen) {
        mIDiyLauncherCommunicationListener = listen;
    }

    /**
     * Replaces the listener that publishTheme notifies on success and on failure.
     */
    public void setPreviewrListener(IDiyPreviewCommunicationListener listen) {
        mIDiyPreviewCommunicationListener = listen;
    }

    /**
     * Blocking download over a plain HttpURLConnection, outside the OkHttp client and its
     * timeouts. Connecting and each read are limited to 2000 ms. Returns null on
     * any exception or when BitmapFactory cannot decode the data.
     */
    public Bitmap getNetworkImg(String imgUrl) {
        Bitmap imgBitmap = null;
        HttpURLConnection conn = null;
        try{
            // A null or malformed URL throws here and is caught, so the method returns null.
            URL url = new URL(imgUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(2000);
            conn.setReadTimeout(2000);
            conn.setDoInput(true);
            // Caching is turned off, so each call goes to the network instead of reusing a stored
            // response.
            conn.setUseCaches(false);
            // For an error status of 400 or above, getInputStream throws an IOException, so error
            // pages are never passed to the decoder.
            InputStream is = conn.getInputStream();
            imgBitmap = BitmapFactory.decodeStream(is);
            is.close();
        }catch(Exception e){
            e.printStackTrace();
            MXLog.e(TAG, "jdoe-getNetworkImg e=" + e.toString());
        }finally{
            if (conn != null) {
                // Runs after both success and failure to release the connection; the null check
                // covers a failure before openConnection returned.
                conn.disconnect();
            }
        }
        return imgBitmap;
    }
}
