/*
 * Client-side facade that forwards download requests to DownloadService over the IService binder
 * and keeps requests made before binding so they can run once the connection arrives. init must
 * run first, since it sets the shared context, parameter checker, local FileEntityDao and pending
 * task list that the other methods read. While unbound, downloads are queued in mTaskList. Each
 * other request only records its type, file id and callback in single fields before calling
 * initService. onServiceConnected then posts messages to the main-looper handler, which drains the
 * queue and replays the last recorded request. Queries by package name, the full task list and
 * removal by type go straight to the local DAO.
 */
package com.jalmelio.downloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.jalmelio.downloader.control.ParamsChecker;
import com.jalmelio.downloader.db.FileEntityDao;
import com.jalmelio.downloader.entity.DownTask;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.downloader.util.BroadcastUtil;
import com.jalmelio.downloader.util.LogUtils;
import com.jalmelio.downloader.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

public class MXDownloadClient {
    private static final String TAG = "ZGP";
    private static MXDownloadClient mInstance;
    public static IService mService;
    public static Context mContext;
    private static ParamsChecker mParamsChecker;
    private static FileEntityDao mEntityDao;
    /**
     * Type code of the last request made through this client; 1001 marks a download, so
     * onServiceConnected replays nothing extra. Because it is a single slot, a later call
     * overwrites an earlier pending one: pauseDownload("a") then cancelDownload("b") while unbound
     * replays only the cancel of b.
     */
    private int mMsgType = 1001;
    /**
     * Downloads asked for while unbound, in call order, at most one per entity id; each init call
     * replaces it with a new empty list, dropping anything still queued.
     */
    private static ArrayList<DownTask> mTaskList;
    /**
     * File id for the pending pause, cancel, resume, callback update or query replay.
     */
    private String mFileId;
    /**
     * Callback given to the last resumeDownload or updateCallback call, reused when that request
     * is replayed.
     */
    private Callback mPendingCallback;

    public static void init(Context context) {
        init(context, true);
    }


    /**
     * The log flag is set globally in LogUtils; the checker and DAO are created only once, while
     * the context is replaced on every call.
     */
    public static void init(Context context, boolean isShowLog) {
        mContext = context;
        if (mParamsChecker == null) {
            mParamsChecker = new ParamsChecker();
        }
        if (mEntityDao == null) {
            mEntityDao = new FileEntityDao(context);
        }
        LogUtils.mIsShowLog = isShowLog;
        mInstance = getInstance();
        mTaskList = new ArrayList<DownTask>();
    }


    /**
     * Checks null again inside the class lock, so a thread that waited on the lock does not create
     * a second instance.
     */
    public static MXDownloadClient getInstance() {
        if (mInstance == null) {
            synchronized (MXDownloadClient.class) {
                if (mInstance == null) {
                    mInstance = new MXDownloadClient();
                }
            }
        }
        return mInstance;
    }

    public ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.e("onServiceDisconnected");
            // With the binder cleared, later requests take the queue-and-bind path again.
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.e("onServiceConnected");
            mService = IService.Stub.asInterface(service);
            if (mService != null) {
                LogUtils.e("连上以后mService->" + mService);
                // Downloads queued while unbound start first, then the last other request runs.
                mHandler.sendEmptyMessage(1001);
                if (mMsgType != 1001) {
                    Message msg = Message.obtain();
                    msg.what = mMsgType;
                    mHandler.sendMessage(msg);
                }
            }
        }
    };

    // Replays the request that was pending when the service got bound
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main thread; a message that arrives while mService is null is dropped, and a
        // failure in one replay is only printed.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mService != null) {
                try {
                    switch (msg.what) {
                        case 1001:
                            // A null entity means only the queued downloads are started.
                            checkAndDoDownload(null, null);
                            break;
                        case 1003:
                            mService.cancelDownload(mFileId);
                            break;
                        case 1002:
                            mService.pauseDownload(mFileId);
                            break;
                        case 1004:
                            // On replay the callback from the resumeDownload call is used. If it
                            // was null, it is looked up in the pending download queue, and is
                            // null when no queued task has this id.
                            mService.resumeDownload(mFileId, mPendingCallback != null
                                    ? mPendingCallback : getCallback(mFileId));
                            break;
                        case 1005:
                            mService.updateCallback(mFileId, mPendingCallback);
                            break;
                        case 1006:
                            mService.pauseAllTask();
                            break;
                        case 1007:
                            mService.resumeAllTask();
                            break;
                        case 1009:
                            // The query result is discarded here; the caller of queryById has
                            // already received null.
                            mService.queryById(mFileId);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };


    /**
     * Binding is asynchronous: mService stays null until onServiceConnected, so the caller returns
     * before its request runs. Starting the service as well as binding keeps it from being
     * destroyed merely because clients unbind.
     */
    private void initService() {
        Intent intent = new Intent(mContext, DownloadService.class);
        mContext.startService(intent);
        mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * Any exception, including a RemoteException from the two-argument form, is printed and
     * swallowed.
     */
    public void download(FileEntity entity) {
        try {
            download(entity, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void download(FileEntity entity, Callback callback) throws RemoteException {
        // A no-op callback is substituted because startDownload hands the entity to the service
        // only when the callback is non-null, and calls onFail on it when the check fails.
        if (callback == null) {
            callback = new Callback.Stub() {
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
                public void onStop() throws RemoteException {
                }

                @Override
                public void onSuccess() throws RemoteException {
                }

                @Override
                public void onFail(String errorMsg) throws RemoteException {
                }

                @Override
                public void onData(FileEntity entity) throws RemoteException {
                }
            };
        }
        // Setting 1001 clears any earlier pending pause, cancel or other request, so after binding
        // only the queue is processed.
        mMsgType = 1001;
        LogUtils.e("mCallback->" + callback);
        // entity must be non-null, because its package name is read here before any check.
        LogUtils.e("包名->" + entity.packageName);
        if (mService == null) {
            LogUtils.e("client.mService==null,需要initService");
            DownTask downTask = new DownTask();
            downTask.setCallback(callback);
            downTask.setEntity(entity);
            // A second download of the same id while unbound keeps the first task and its
            // callback; the new callback is not used.
            if (!isTaskExist(entity.id)) {
                mTaskList.add(downTask);
            }
            initService();
        } else {
            checkAndDoDownload(entity, callback);
        }
    }

    /**
     * Linear scan by entity id; an exception, for example from a null id, is printed and reported
     * as not existing.
     */
    private boolean isTaskExist(String id) {
        boolean isExist = false;
        try {
            if (mTaskList != null && mTaskList.size() > 0) {
                for (int i = 0; i < mTaskList.size(); i++) {
                    DownTask task = mTaskList.get(i);
                    if (task != null && task.getEntity() != null
                            && id.equals(task.getEntity().id)) {
                        isExist = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExist;
    }

    /**
     * Without network the request is refused before anything is recorded. Otherwise type and id
     * are recorded before the empty-id check, so even a rejected call replaces the pending
     * request. When unbound, "success" only means binding was started; the pause happens on replay
     * and its result is lost. A RemoteException also ends in "success".
     */
    public String pauseDownload(String id) {
        if (!NetUtils.isConnected(mContext)) {
            return "无网络";
        }
        LogUtils.e("发起暂停请求:" + id);
        mMsgType = 1002;
        mFileId = id;
        try {

            if (TextUtils.isEmpty(id)) {
                return "文件ID为空";
            }
            if (mService != null) {
                LogUtils.e("Service已连接");
                return mService.pauseDownload(id);
            }
            LogUtils.e("Service未连接");
            initService();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return "success";
    }

    /**
     * Same flow as pauseDownload, recorded under code 1003.
     */
    public String cancelDownload(String id) {
        LogUtils.e("cancelDownload()");
        if (!NetUtils.isConnected(mContext)) {
            return "无网络";
        }
        mMsgType = 1003;
        mFileId = id;
        try {

            if (TextUtils.isEmpty(id)) {
                return "文件ID为空";
            }
            if (mService != null) {
                return mService.cancelDownload(id);
            }
            initService();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return "success";
    }


    /**
     * The type is recorded before validation, but the id and callback only after it, so a rejected
     * call leaves the earlier id and callback paired with type 1005.
     */
    public String updateCallback(String id, Callback callback) {
        if (!NetUtils.isConnected(mContext)) {
            return "无网络";
        }
        mMsgType = 1005;
        if (TextUtils.isEmpty(id)) {
            return "文件ID为空";
        }
        if (callback == null) {
            return "要更新的Callback为空";
        }
        mFileId = id;
        mPendingCallback = callback;
        try {
            if (mService != null) {
                return mService.updateCallback(id, callback);
            }
            initService();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return "success";

    }

    /**
     * Id and callback are recorded before the id is validated; when unbound, the replay falls back
     * to a queued task's callback if callback is null.
     */
    public String resumeDownload(String id, Callback callback) {
        if (!NetUtils.isConnected(mContext)) {
            return "无网络";
        }
        LogUtils.e("发起继续下载请求");
        mMsgType = 1004;
        mFileId = id;
        mPendingCallback = callback;
        try {

            if (TextUtils.isEmpty(id)) {
                return "文件ID为空";
            }
            if (mService != null) {
                return mService.resumeDownload(id, callback);
            }
            initService();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return "success";
    }

    /**
     * When the pending queue holds tasks, this starts the queued tasks before the given entity. Each task is removed
     * only after startDownload returns, so a RemoteException stops the loop and leaves that task
     * and the ones after it queued.
     */
    private void checkAndDoDownload(FileEntity entity, Callback callback) {
        try {
            if (mTaskList != null && mTaskList.size() > 0) {
                // Removing index i and then decrementing means each pass handles index 0. For
                // tasks A and B: start A, remove it, then start B, remove it.
                for (int i = 0; i < mTaskList.size(); i++) {
                    if (mTaskList.size() <= 0) {
                        break;
                    }
                    startDownload(mTaskList.get(i).getEntity(), mTaskList.get(i).getCallback());
                    mTaskList.remove(i);
                    i--;
                }
                // The given entity runs after the queue, so earlier requests start first.
                if (entity != null) {
                    startDownload(entity, callback);
                }
            } else {
                if (entity != null) {
                    startDownload(entity, callback);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void startDownload(FileEntity entity, Callback callback) throws RemoteException {
        LogUtils.e("checkAndDoDownload.callback->" + callback);
        // The checker's result string selects the outcome: on success, onData receives the entity
        // before the service download starts.
        String checkResult = mParamsChecker.checkParams(entity, callback, mContext);
        LogUtils.e("参数检查结果：" + checkResult);
        switch (checkResult) {
            case "success":
                LogUtils.e("参数检查结果mCallback：" + callback);
                if (callback != null) {
                    callback.onData(entity);
                    mService.download(entity, callback);
                }
                break;
            // The file-exists result ends here and invokes no callback.
            case "文件已存在":
                break;
            default:
                // Any other result marks the entity failed and is delivered as a broadcast for
                // AD_BROADCAST entities, otherwise through onFail, which needs a non-null
                // callback.
                entity.fileState = FileState.STATE_FAIL;
                if (entity.downType == DownType.AD_BROADCAST) {
                    BroadcastUtil.sendFileBroadcast(mContext, checkResult, entity);
                } else {
                    callback.onFail(checkResult);
                }
                break;
        }
    }

    /**
     * Returns the callback of the first queued task with this id. When a 1004 replay runs, the
     * 1001 message handled just before has normally emptied the queue, so a task is found only if
     * draining stopped early.
     */
    private Callback getCallback(String id) {
        if (mTaskList != null && mTaskList.size() > 0) {
            for (int i = 0; i < mTaskList.size(); i++) {
                if (mTaskList.get(i) != null && mTaskList.get(i).getEntity() != null
                        && id.equals(mTaskList.get(i).getEntity().id)) {
                    return mTaskList.get(i).getCallback();
                }
            }
        }
        return null;
    }

    /**
     * Unlike resumeAllTask there is no network check; when unbound, the pause is replayed after
     * binding.
     */
    public void pauseAllTask() {
        mMsgType = 1006;
        try {
            if (mService == null) {
                initService();
            } else {
                mService.pauseAllTask();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void resumeAllTask() {
        // Without network it returns silently and records nothing.
        if (!NetUtils.isConnected(mContext)) {
            return;
        }
        mMsgType = 1007;
        try {
            if (mService == null) {
                initService();
            } else {
                mService.resumeAllTask();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the id is empty or the service is not yet bound; in the unbound case
     * binding starts, and the query replayed later cannot reach this caller. The id and type are
     * recorded even for an empty id, but then no binding starts.
     */
    public FileEntity queryById(String id) {
        FileEntity fileEntity = null;
        mFileId = id;
        mMsgType = 1009;
        try {
            if (!TextUtils.isEmpty(id)) {
                if (mService == null) {
                    initService();
                } else {
                    fileEntity = mService.queryById(id);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return fileEntity;
    }

    /**
     * Reads the local database directly, so it works before the service is bound.
     */
    public FileEntity queryByPkgName(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        return mEntityDao.queryByPkgName(pkgName);
    }

    public List<FileEntity> queryAllTask() {
        return mEntityDao.queryAll();
    }

    public void removeTaskByDownType(DownType downType) {
        LogUtils.e("removeTaskByDownType()");
        // Rows are matched on the down_type column against the enum constant's name.
        List<FileEntity> entities = mEntityDao.queryByCondition("down_type", downType.name());
        if (entities != null && entities.size() > 0) {
            for (int i = 0; i < entities.size(); i++) {
                FileEntity entity = entities.get(i);
                if (entity != null && !TextUtils.isEmpty(entity.id)) {
                    // The row is deleted even when cancelDownload returned early for lack of
                    // network or only started binding. While unbound, each call overwrites the
                    // pending id, so only the last entity's cancel is replayed.
                    cancelDownload(entity.id);
                    mEntityDao.deleteById(entity.id);
                }
            }
        }

    }

}
