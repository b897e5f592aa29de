/*
 * Downloads a DIY theme file, and the project's font when it has one, then applies the theme by
 * broadcasting it to whichever launcher or locker apps are installed. applyTheme looks for local
 * files through isThemeExist and starts downloads for what is missing. If nothing needs
 * downloading, it applies at once. Otherwise the downloader callbacks set success or failure flags
 * and post messages to mHandler, which applies the theme and notifies the listener once the theme
 * has succeeded and the font has finished either way. mThemePath is filled by isThemeExist and
 * read by startApplyTheme. downDiyThemeOnly downloads without applying and reports through its own
 * message.
 */
package com.jalmelio.theme.diy.diytheme.preview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.jalmelio.common.utils.ApkUtil;
import com.jalmelio.common.utils.NetUtils;
import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.MXDownloadClient;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.NotificationType;
import com.jalmelio.sdk.imageloader.utils.PhoneUtils;
import com.jalmelio.theme.diy.C;
import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.common.pojo.ThemePOJO;
import com.jalmelio.theme.diy.diytheme.DiyThemeManger;
import com.jalmelio.theme.diy.diytheme.LocalThemeManager;
import com.jalmelio.theme.diy.diytheme.font.FontInfoPOJO;
import com.jalmelio.theme.diy.domain.GetApiUseCase;
import com.jalmelio.theme.diy.statistic.StatisticsAgent;
import com.jalmelio.theme.diy.utils.MXLog;
import com.jalmelio.theme.diy.utils.StringUtils;
import com.jalmelio.theme.diy.utils.TmToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;

/**
 * Its state flags are shared between the thread that built it and the downloader callbacks. The
 * callbacks may run off that thread, so they only set flags and post to mHandler.
 */
public class DiyThemeDownUtil {
    private static final String TAG = "DiyThemeDownUtil";
    private static final String PKG_NAME_LOCKER = "com.vlocker.locker";
    public static final String PKG_NAME_LAUNCHER = "com.jalmelio.launcher";
    public static final String LAUNCHER_APK_DOWNLOAD_URL = "https://soft.launcher.example/json.php?do=Last&packagename=com.jalmelio.launcher";

    private Context mContext;
    /**
     * Paired flags for each resource. The handler treats the font as settled when either of its
     * flags is true, but the theme only when its success flag is true.
     */
    private boolean isThemeDownloadFailed;
    private boolean isFontDownloadFailed;
    private boolean isThemeDownloadSuccess;
    private boolean isFontDownloadSuccess;
    private static final int MSG_DOWN_LOAD_SUCCESS = 10;
    private static final int MSG_DOWN_LOAD_FAILED = 11;
    private static final int MSG_ONLY_DOWNLOAD_THEME_SUCCESS = 12;
    /**
     * Set only by isThemeExist, to the first candidate file that exists. It stays null until a
     * file is found and keeps its old value when a later lookup finds nothing.
     */
    private String mThemePath;
    /**
     * While true, applyTheme returns without doing anything. It is set just before a theme
     * download starts and cleared by theme success or by any failure or theme-only message. A font
     * download alone never sets it.
     */
    private boolean mIsDownLoading = false;
    /**
     * Written by the apply thread and read on the UI thread through isApplaying, which is why it
     * is volatile.
     */
    private volatile boolean mIsApplayThemed = false;
    /**
     * Set when applyTheme had to start a download. The success message then applies the theme once
     * and clears the flag.
     */
    private boolean mIsApplayDownLoadTheme = false;
    private DownloadListener mLoadListener;
    private DiyPreviewManger mDiyPreviewManger;
    /**
     * Built once in the constructor and reused for every downDiyTheme call, so all theme downloads
     * report into the same flags.
     */
    private com.jalmelio.downloader.Callback.Stub mThemeDownloadCallback;


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MXLog.d(TAG, "dev-handleMessage msg=" + msg.what);
            switch (msg.what) {
                case MSG_DOWN_LOAD_SUCCESS:
                    // Both the theme and the font completions post this message, so it can arrive
                    // twice. Nothing happens until the theme has succeeded and the font has either
                    // succeeded or failed. For example, if the font finishes first, the theme flag
                    // is still false, so the second post, from the theme, is the one that applies.
                    if (isThemeDownloadSuccess && (isFontDownloadSuccess || isFontDownloadFailed)) {
                        mIsDownLoading = false;
                        if (mIsApplayDownLoadTheme) {
                            startApplyTheme();
                            mIsApplayDownLoadTheme = false;
                        }
                        mLoadListener.onSuc();
                    }
                    break;

                // obj holds either the downloader's failure message or an exception's toString,
                // shown as a toast. Only theme failures post here; font failures post the success
                // message instead.
                case MSG_DOWN_LOAD_FAILED:
                    mIsDownLoading = false;
                    mLoadListener.onFailed();
                    String failMessage = (String) msg.obj;
                    TmToast.Toast(mContext, failMessage, Toast.LENGTH_SHORT);
                    break;
                // Reached only from downDiyThemeOnly. It shows a fixed toast and calls onSuc
                // without applying anything.
                case MSG_ONLY_DOWNLOAD_THEME_SUCCESS:
                    mIsDownLoading = false;
                    TmToast.Toast(mContext, "已下载完成，请去本地主题查看", Toast.LENGTH_SHORT);
                    mLoadListener.onSuc();
                    break;
                default:
                    MXLog.d(TAG, "dev-handleMessage error msg");
                    break;
            }
        }
    };

    /**
     * The handler calls onSuc after a download or apply round completes and onFailed after a theme
     * failure. A font failure never reaches onFailed.
     */
    interface DownloadListener {
        void onSuc();
        void onFailed();
    }

    /**
     * The listener must be non-null, because the handler calls it without a check.
     */
    public DiyThemeDownUtil(Context context, DownloadListener listener) {
        mContext = context;
        mLoadListener = listener;
        mDiyPreviewManger = DiyPreviewManger.getInstance(mContext);
        initThemeDownLoadCallback();
    }

    private void initThemeDownLoadCallback() {
        try {
            mThemeDownloadCallback = new com.jalmelio.downloader.Callback.Stub() {
                FileEntity themeData;

                @Override
                public void onData(FileEntity data) throws RemoteException {
                    Log.i(TAG, "onData");
                    themeData = data;
                }

                @Override
                public void onPending() throws RemoteException {
                    Log.i(TAG, "onPending");
                }

                @Override
                public void onStart() throws RemoteException {
                    StatisticsAgent.onEvent("APP_DIY_Theme_DownLoad_Start_BLY");

                }

                @Override
                public void onProgress(long current, long total) throws RemoteException {
                    Log.i(TAG, "dev-onProgress:" + current + "/" + total);
                }

                @Override
                public void onPause() throws RemoteException {
                    Log.i(TAG, "onPause");

                }

                // The flags are written before the message is posted so that handleMessage sees
                // the theme as done. The font may still be pending, in which case the handler
                // waits for the font's own post.
                @Override
                public void onSuccess() throws RemoteException {
                    isThemeDownloadFailed = false;
                    isThemeDownloadSuccess = true;
                    mIsDownLoading = false;
                    mHandler.sendEmptyMessage(MSG_DOWN_LOAD_SUCCESS);
                    StatisticsAgent.onEvent("APP_DIY_Theme_DownLoad_Success_BLY");
                }

                @Override
                public void onStop() throws RemoteException {
                    Log.i(TAG, "onStop");

                }

                // mIsDownLoading is left as it is here; the handler clears it when it processes
                // the failure message.
                @Override
                public void onFail(String message) throws RemoteException {
                    Log.i(TAG, "dev-onFailed:" + message);
                    isThemeDownloadFailed = true;
                    isThemeDownloadSuccess = false;
                    Message msg = new Message();
                    msg.what = MSG_DOWN_LOAD_FAILED;
                    msg.obj = message;
                    mHandler.sendMessage(msg);

                }
            };
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "dev-initDownLoad e=" + e.toString());
        }
    }

    public boolean isDownLoading() {
        return mIsDownLoading;
    }

    public boolean isApplaying() {
        return mIsApplayThemed;
    }

    /**
     * Returns silently while a theme download runs and only toasts while the apply thread is
     * active. Otherwise it settles the font and the theme separately, downloading whichever is
     * missing, and applies immediately only when both were already in place.
     */
    public void applyTheme() {
        if (!mIsDownLoading) {
            if (mIsApplayThemed) {
                Toast.makeText(mContext, R.string.tm_theme_is_applying, Toast.LENGTH_SHORT).show();
            } else {
                // Fills mThemePath when a local file already exists. The existence check below
                // repeats the same lookup.
                if (mThemePath == null) {
                    isThemeExist();
                }

                // A font is downloaded only when the project names one, its file is missing, and
                // no font failure has been recorded on this instance. After one failure, later
                // calls skip the font and apply the theme without it.
                if (!isFontDownloadFailed && needDownloadFont() && !checkFontExists()) {
                    mIsApplayDownLoadTheme = true;
                    downloadFont();
                } else {
                    // Marking the font successful here lets the handler's gate pass as soon as the
                    // theme finishes.
                    isFontDownloadSuccess = true;
                    isFontDownloadFailed = false;// 字体不需要下载或已经下载好了
                }
                // When the theme file is missing, its download may start in parallel with the font
                // download above.
                if (!isThemeExist()) {
                    mIsApplayDownLoadTheme = true;//先下载后应用主题
                    MXLog.d(TAG, "dev-apply ThemeExist download");
                    downDiyTheme();
                } else {
                    isThemeDownloadSuccess = true;
                    isThemeDownloadFailed = false;// 主题不需要下载或已经下载好了
                }

                // True only when neither download was started in this call, apart from flags left
                // true by an earlier round. Otherwise the handler applies the theme after the
                // callbacks arrive.
                if (isFontDownloadSuccess && isThemeDownloadSuccess) {
                    startApplyTheme();
                }
            }
        }
    }

    /**
     * A null or empty fontId means the project uses no custom font.
     */
    private boolean needDownloadFont() {
        return !TextUtils.isEmpty(DiyThemeManger.getInstance(mContext).getProject().appText.fontId);
    }

    /**
     * Looks for the font directory plus fontId plus ".ttf". For example, fontId "7" checks "<font
     * dir>7.ttf".
     */
    private boolean checkFontExists() {
        File file = new File(C.JALMELIO_FONT_PATH + DiyThemeManger.getInstance(mContext).getProject().appText.fontId + ".ttf");
        return file.exists();
    }

    /**
     * Two steps: fetch the font info from the API, then download the file it points to. A failure
     * at either step marks the font as failed and posts the success message so the theme can apply.
     */
    private void downloadFont() {
        // If the conditions fail, a toast is shown and nothing is posted, so the font flags keep
        // their previous values.
        if (checkDownloadConditions()) {
            // The font-info request takes a single parameter, "id", set to the project's fontId.
            Map<String, String> params = new HashMap<String, String>() {{
                put("id", DiyThemeManger.getInstance(mContext).getProject().appText.fontId);
            }};
            GetApiUseCase.get(C.API_FONT_INFO, params, FontInfoPOJO.class).subscribe(new Subscriber<FontInfoPOJO>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    isFontDownloadFailed = true;
                    isFontDownloadSuccess = false;
                    mHandler.sendEmptyMessage(MSG_DOWN_LOAD_SUCCESS);
                }

                @Override
                public void onNext(FontInfoPOJO data) {
                    FileEntity e = new FileEntity();
                    // The download id is the MD5 of the file URL, so the same URL always maps to
                    // the same download entry.
                    e.id = StringUtils.getMD5(data.fileUrl);
                    e.url = data.fileUrl;
                    e.notificationType = NotificationType.PROGRESS;
                    e.extension = "ttf";
                    e.targetFolder = C.JALMELIO_FONT_PATH;
                    // The name is the API's id, with extension "ttf" and the font folder, matching
                    // the fontId + ".ttf" layout that checkFontExists looks for.
                    e.name = data.id;
                    e.autoOpen = false;
                    e.needToast = false;
                    e.notification_title = data.name;
                    MXDownloadClient client = MXDownloadClient.getInstance();
                    try {
                        client.download(e, new com.jalmelio.downloader.Callback.Stub() {
                            FileEntity fileEntity;

                            @Override
                            public void onData(FileEntity data) throws RemoteException {
                                fileEntity = data;
                            }

                            @Override
                            public void onPending() throws RemoteException {

                            }

                            @Override
                            public void onStart() throws RemoteException {

                            }

                            @Override
                            public void onProgress(long current, long total) throws RemoteException {

                            }

                            @Override
                            public void onPause() throws RemoteException {

                            }

                            @Override
                            public void onSuccess() throws RemoteException {
                                isFontDownloadFailed = false;
                                isFontDownloadSuccess = true;
                                mHandler.sendEmptyMessage(MSG_DOWN_LOAD_SUCCESS);
                            }

                            @Override
                            public void onStop() throws RemoteException {

                            }

                            @Override
                            public void onFail(String message) throws RemoteException {
                                isFontDownloadFailed = true;
                                isFontDownloadSuccess = false;
                                mHandler.sendEmptyMessage(MSG_DOWN_LOAD_SUCCESS);
                            }
                        });
                    } catch (RemoteException e2) {
                        e2.printStackTrace();
                        isFontDownloadFailed = true;
                        isFontDownloadSuccess = false;
                        mHandler.sendEmptyMessage(MSG_DOWN_LOAD_SUCCESS);
                    }
                }
            });
        }
    }

    /**
     * This only checks that the package is installed. It is called several times during one apply,
     * and each call queries again.
     */
    public boolean isLauncherApply() {
        return ApkUtil.isAppInstalled(mContext, PKG_NAME_LAUNCHER);
    }

    public boolean isLockerApply() {
        return ApkUtil.isAppInstalled(mContext, PKG_NAME_LOCKER);
    }

    /**
     * Loads the local theme metadata from mThemePath. It toasts and stops if the metadata is null
     * or neither target app is installed; otherwise it sends the broadcasts from a background
     * thread.
     */
    private void startApplyTheme() {
        if (mThemePath == null) {
            isThemeExist();
        }
        final ThemePOJO mThemeData = LocalThemeManager.getLocalThemeItem(mContext, mThemePath);
        if (mThemeData == null) {
            Toast.makeText(mContext, mContext.getString(R.string.tm_localtheme_apply_fail), Toast.LENGTH_SHORT).show();
        } else {
            MXLog.d(TAG, "dev-applyTheme launcher=" + isLauncherApply() + " locker=" + isLockerApply());
            if (!isLauncherApply() && !isLockerApply()) {
                Toast.makeText(mContext, R.string.diy_apply_theme_no_app_error, Toast.LENGTH_SHORT).show();
            } else {
                // One Bundle is built for both broadcasts. The launcher's intent copies it before
                // the locker-only keys are added.
                Thread applyThread = new Thread() {

                    @Override
                    public void run() {
                        // Cleared at the end of run, so isApplaying turns false once both
                        // broadcasts have been sent.
                        mIsApplayThemed = true;
                        Bundle bundle = new Bundle();
                        bundle.putString("theme_package", mThemeData.packageName);
                        bundle.putString("current_theme_path", mThemeData.filePath);
                        bundle.putBoolean("isLocker", isLockerApply());
                        // font_path is sent only when the theme metadata names a font and the
                        // project's font file exists. The path is built from the project's fontId,
                        // not the theme's fontId.
                        if (!TextUtils.isEmpty(mThemeData.fontId) && checkFontExists()) {
                            bundle.putString("font_path", C.JALMELIO_FONT_PATH +
                                    DiyThemeManger.getInstance(mContext).getProject().appText.fontId + ".ttf");
                        }
                        if (isLauncherApply()) {
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            intent.setAction("vlocker_change_theme_for_launcher");
                            mContext.sendBroadcast(intent);
                            //应用统计
                            StatisticsAgent.onEvent("APP_DIY_Times_BeApplied_BLY");
                        }
                        // putExtras copied the bundle into the launcher intent earlier, so the
                        // keys added here reach only the locker broadcast.
                        if (isLockerApply()) {
                            Intent intentVlocker = new Intent();
                            bundle.putString("drawable_level", mThemeData.drawable_level);
                            bundle.putInt("vlocker_color", mThemeData.vlocker_color);
                            bundle.putInt("isLockerWidget", mThemeData.isLockerWidget);
                            intentVlocker.putExtras(bundle);
                            intentVlocker.setAction("vlocker_locker_change_theme_bg");
                            mContext.sendBroadcast(intentVlocker);
                        }
                        mIsApplayThemed = false;
                    }
                };
                applyThread.setName("applyThread");
                // Set before start so that a second applyTheme call, made before run begins,
                // already sees the apply in progress and does not start another thread.
                mIsApplayThemed = true;
                applyThread.start();
                Toast.makeText(mContext, R.string.tm_theme_is_applying, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Tries the sanitized title plus theme id in four places and stops at the first hit: the app
     * theme folder with .mx, then .apk, then the locker folder with .mx, then .apk. For example,
     * title T and id 42 check T42.mx and T42.apk in each folder.
     */
    public boolean isThemeExist() {
        boolean isExist = false;
        String name = StringUtils.StringFilterByRegEx(mDiyPreviewManger.getThemeTitle());
        String path1 = C.JALMELIO_FOLDER_THEME_FILE + name + mDiyPreviewManger.getThemeId() + ".mx";
        String path2 = C.JALMELIO_FOLDER_THEME_FILE + name + mDiyPreviewManger.getThemeId() + ".apk";
        String path3 = C.VLOCKER_FOLDER_THEME + name + mDiyPreviewManger.getThemeId() + ".mx";
        String path4 = C.VLOCKER_FOLDER_THEME + name + mDiyPreviewManger.getThemeId() + ".apk";
        File f1 = new File(path1);
        if (f1.exists()) {
            isExist = true;
            mThemePath = path1;
        } else {
            File f2 = new File(path2);
            if (f2.exists()) {
                isExist = true;
                mThemePath = path2;
            } else {
                File f3 = new File(path3);
                if (f3.exists()) {
                    isExist = true;
                    mThemePath = path3;
                } else {
                    File f4 = new File(path4);
                    if (f4.exists()) {
                        isExist = true;
                        mThemePath = path4;
                    }
                }
            }
        }
        return isExist;
    }

    /**
     * Builds the download as title + id with extension "mx" in the app theme folder, the same name
     * and folder as the first path isThemeExist checks. It uses the shared callback, which feeds
     * the apply flow.
     */
    public void downDiyTheme() {
        if (checkDownloadConditions()) {
            FileEntity entity = new FileEntity();
            String themeTitle = mDiyPreviewManger.getThemeTitle();
            // The title is sanitized only when it is non-empty, whereas isThemeExist sanitizes it
            // without that check.
            if (!TextUtils.isEmpty(themeTitle)) {
                themeTitle = StringUtils.StringFilterByRegEx(themeTitle);
            }
            entity.name = themeTitle + mDiyPreviewManger.getThemeId();
            entity.url = mDiyPreviewManger.getThemeDownLoadUrl();
            entity.extension = "mx";
            entity.id = mDiyPreviewManger.getThemeId();
            entity.downType = DownType.THEME;
            entity.autoOpen = false;
            entity.coverDownload = false;
            entity.notification_title = themeTitle;
            entity.notificationType = NotificationType.TICKER;
            entity.targetFolder = C.JALMELIO_FOLDER_THEME_FILE;
            try {
                // Set before the download call so that applyTheme is blocked at once. If the call
                // throws, the failure message posted below clears it again.
                mIsDownLoading = true;
                MXDownloadClient.getInstance().download(entity, mThemeDownloadCallback);
            } catch (Exception e) {
                e.printStackTrace();
                MXLog.e(TAG, "dev-downDiyTheme e=" + e.toString());
                isThemeDownloadFailed = true;
                isThemeDownloadSuccess = false;
                Message msg = new Message();
                msg.what = MSG_DOWN_LOAD_FAILED;
                msg.obj = e.toString();
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Uses the same entity as downDiyTheme but its own callback. On success it posts the
     * theme-only message without setting isThemeDownloadSuccess, so a later applyTheme relies on
     * isThemeExist to find the file.
     */
    public void downDiyThemeOnly() {
        if (checkDownloadConditions()) {
            FileEntity entity = new FileEntity();
            String themeTitle = mDiyPreviewManger.getThemeTitle();
            if (!TextUtils.isEmpty(themeTitle)) {
                themeTitle = StringUtils.StringFilterByRegEx(themeTitle);
            }
            entity.name = themeTitle + mDiyPreviewManger.getThemeId();
            entity.url = mDiyPreviewManger.getThemeDownLoadUrl();
            entity.extension = "mx";
            entity.id = mDiyPreviewManger.getThemeId();
            entity.downType = DownType.THEME;
            entity.autoOpen = false;
            entity.coverDownload = false;
            entity.notification_title = themeTitle;
            entity.notificationType = NotificationType.TICKER;
            entity.targetFolder = C.JALMELIO_FOLDER_THEME_FILE;
            try {
                mIsDownLoading = true;
                MXDownloadClient.getInstance().download(entity, new com.jalmelio.downloader.Callback.Stub() {

                    @Override
                    public void onData(FileEntity data) throws RemoteException {
                        Log.i(TAG, "onData");
                    }

                    @Override
                    public void onPending() throws RemoteException {
                        Log.i(TAG, "onPending");
                    }

                    @Override
                    public void onStart() throws RemoteException {
                        StatisticsAgent.onEvent("APP_DIY_Theme_DownLoad_Start_BLY");

                    }

                    @Override
                    public void onProgress(long current, long total) throws RemoteException {
                        Log.i(TAG, "dev-onProgress:" + current + "/" + total);
                    }

                    @Override
                    public void onPause() throws RemoteException {
                        Log.i(TAG, "onPause");

                    }

                    @Override
                    public void onSuccess() throws RemoteException {
                        mIsDownLoading = false;
                        mHandler.sendEmptyMessage(MSG_ONLY_DOWNLOAD_THEME_SUCCESS);
                        StatisticsAgent.onEvent("APP_DIY_Theme_DownLoad_Success_BLY");
                    }

                    @Override
                    public void onStop() throws RemoteException {
                        Log.i(TAG, "onStop");

                    }

                    // Failure shares the normal failure message, so the listener's onFailed runs
                    // and the downloader's message is shown as a toast.
                    @Override
                    public void onFail(String message) throws RemoteException {
                        Log.i(TAG, "dev-onFailed:" + message);
                        isThemeDownloadFailed = true;
                        isThemeDownloadSuccess = false;
                        Message msg = new Message();
                        msg.what = MSG_DOWN_LOAD_FAILED;
                        msg.obj = message;
                        mHandler.sendMessage(msg);

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                MXLog.e(TAG, "dev-downDiyTheme e=" + e.toString());
                isThemeDownloadFailed = true;
                isThemeDownloadSuccess = false;
                Message msg = new Message();
                msg.what = MSG_DOWN_LOAD_FAILED;
                msg.obj = e.toString();
                mHandler.sendMessage(msg);
            }
        }
    }


    /**
     * All download conditions
     */
    private boolean checkDownloadConditions() {
        // Free space is measured on the internal data directory, while the storage-state checks
        // look at external storage. For example, if the data directory reports less free space
        // than getThemeSize returns, the no-space toast is shown.
        long availableSpace = PhoneUtils.getUsableSpace(Environment.getDataDirectory());
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(mContext,
                    mContext.getString(R.string.tm_download_err_sdcard),
                    Toast.LENGTH_SHORT).show();
        } else if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED_READ_ONLY)) {
            Toast.makeText(mContext,
                    mContext.getString(R.string.tm_download_err_sdcard_unsupport),
                    Toast.LENGTH_SHORT).show();
        } else if (!NetUtils.isConnected(mContext)) {
            Toast.makeText(mContext,
                    mContext.getString(R.string.tm_network_not_avail),
                    Toast.LENGTH_SHORT).show();
        } else if (availableSpace < mDiyPreviewManger.getThemeSize()) {
            Toast.makeText(mContext,
                    mContext.getString(R.string.tm_download_err_no_space),
                    Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

}
