/*
 * Runs downloads in a bound Android service: the IService.Stub binder takes download, pause,
 * resume, cancel, callback-update, pause-all, resume-all and query requests and moves each
 * DownTask between pending, downloading and paused lists through the shared DownloadQueue
 * singleton. Each state change is written through FileEntityDao so the database mirrors the
 * in-memory lists. startDownload hands a task to a FileDownloader together with mHandler, and
 * state messages come back through that handler into handleOperate. handleOperate notifies the
 * client's Callback, clears finished, failed or cancelled tasks, sends completion and install
 * reports, and then starts the next pending task. Toasts go through a main-looper handler, and
 * onCreate registers a package and connectivity receiver that onDestroy unregisters.
 */
package com.jalmelio.downloader;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.jalmelio.downloader.control.BroadcastManager;
import com.jalmelio.downloader.control.DownloadQueue;
import com.jalmelio.downloader.db.FileEntityDao;
import com.jalmelio.downloader.entity.DownTask;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.downloader.util.BroadcastUtil;
import com.jalmelio.downloader.util.FileUtils;
import com.jalmelio.downloader.util.LogUtils;
import com.jalmelio.downloader.util.MimeUtils;
import com.jalmelio.downloader.util.OkhttpUtils;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadService extends Service {
    /**
     * Raised by pauseAllTasks and lowered by resumeAllTasks.
     */
    public boolean mIsPauseAll = false;
    /**
     * Created once in onCreate, registered there for package and connectivity broadcasts, and
     * unregistered in onDestroy.
     */
    private BroadcastManager mBroadcastManager;
    private static final String TAG = "ZGP";
    /**
     * The remote interface returned by every onBind. Each method resolves a task by id through
     * mDownloadQueue. Results go back to the client as returned status strings, through the task's
     * Callback, or, for DownType.AD_BROADCAST entities, as a file broadcast.
     */
    private IService.Stub mBinder = new IService.Stub() {
        @Override
        public void download(final FileEntity entity, Callback callback) throws RemoteException {
            // A request is refused if the id is already pending or already downloading. Otherwise
            // the request becomes a DownTask, its record is upserted, and the task is either
            // started or queued as pending.
            LogUtils.e("download().mDownloadQueue->" + mDownloadQueue);
            LogUtils.e("服务接收到 callback:" + callback);
            // A pending duplicate gets onFail on the new callback. The task already queued keeps
            // its own callback and state, because the method returns before touching the queues or
            // the database.
            if (mDownloadQueue.isTaskPending(entity.id) != null) {
                LogUtils.e("任务已经在等待队列中：" + mDownloadingQuques.size());
                if (callback != null) {
                    callback.onFail("下载失败，任务正在等待下载中");
                }
                // The thread only posts a message. toastHandler runs on the main looper, so the
                // toast appears on the UI thread whatever thread this binder call arrives on.
                new Thread(){
                    @Override
                    public void run() {
                        Message msg = Message.obtain();
                        // Code 4 selects the "waiting" toast in toastHandler.
                        msg.what = 4;
                        // needToast is boxed into msg.obj. toastHandler casts it back to boolean
                        // and shows a toast only when it is true.
                        msg.obj = entity.needToast;
                        toastHandler.sendMessage(msg);
                    }
                }.start();
                return;
            }
            // The same duplicate check against the downloading list. Code 1 selects the "already
            // downloading" toast.
            if (mDownloadQueue.isTaskDownloading(entity.id) != null) {
                LogUtils.e("任务已经在下载队列中：");
                if (callback != null) {
                    callback.onFail("下载失败，任务已经在下载中");
                }
                new Thread(){
                    @Override
                    public void run() {
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = entity.needToast;
                        toastHandler.sendMessage(msg);
                    }
                }.start();
                return;
            }
            final DownTask task = new DownTask();
            task.setEntity(entity);
            task.setCallback(callback);
            // The record is upserted before queuing, so the record already exists when
            // startDownload or a pending notification later updates it.
            judgeAddOrUpdateDataBase(entity);
            // Whether the task starts now or waits is decided by mDownloadQueue.canDownload().
            judgeAddPengingorDownload(task);

        }


        /**
         * 暂停下载
         *
         * @param id
         * @throws RemoteException
         */
        @Override
        public String pauseDownload(String id) throws RemoteException {
            // A pending task is paused completely here: its state is set, the client is notified,
            // the record is saved, and the task moves to the paused list. A downloading task only
            // has its entity's fileState set to STATE_PAUSE. Moving it from the downloading list
            // to the paused list is done in handleOperate when a STATE_PAUSE message for it
            // arrives on mHandler.
            LogUtils.e("Service接收到暂停请求");
            try {
                DownTask task = mDownloadQueue.isTaskPending(id);
                LogUtils.e("先判断任务在不在等待队列中:" + task);
                if (task != null) {
                    //当前任务正在等待下载
                    FileEntity entity = task.getEntity();
                    Callback callback = task.getCallback();
                    LogUtils.e("任务还在等待对列");
                    //放到暂停下载队列
                    entity.fileState = FileState.STATE_PAUSE;
                    // AD_BROADCAST entities report through a broadcast with no message text. All
                    // other types use the callback, if one is set.
                    if (entity.downType == DownType.AD_BROADCAST) {
                        BroadcastUtil.sendFileBroadcast(getApplicationContext(), null, entity);
                    } else if (callback != null) {
                        callback.onPause();
                    }
                    mEntityDao.updateRecord(entity);
                    mDownloadQueue.addTaskToQueue(task, mPausedQuques);
                    //从等待下载队列中移除任务
                    mDownloadQueue.removePendingTask(task);
                    return "success";
                } else if (task == null) {
                    //不在等待队列中就判断在不在下载队列中
                    task = (mDownloadQueue.isTaskDownloading(id));
                    LogUtils.e("判断任务在不在下载队列中:" + task);
                    if (task != null) {
                        LogUtils.e("任务正在下载中");
                        FileEntity entity = task.getEntity();
                        entity.fileState = FileState.STATE_PAUSE;
                        return "success";
                    } else if (task == null) {
                        LogUtils.e("任务没有在下载，无法暂停");
                        // Only this case returns a string other than "success". Any exception is
                        // swallowed and also ends in "success".
                        return "任务没有在下载，无法暂停";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "success";
        }

        /**
         * 继续下载
         *
         * @param id
         * @throws RemoteException
         */
        @Override
        public String resumeDownload(String id, Callback callback) throws RemoteException {
            // The checks run in a fixed order: existence, then pending, then downloading, then
            // paused. Only a paused task is actually resumed. For a pending or downloading task
            // the client gets a failure with the reason, and the method returns it.
            LogUtils.e("Service接收到继续下载请求");
            try {
                // An id unknown to the queue is refused right away. A task found by isTaskExist
                // but in none of the three lists falls through to "success" without any change.
                DownTask task1 = mDownloadQueue.isTaskExist(id);
                if (task1 == null) {
                    LogUtils.e("任务在Service中不存在");
                    return "任务在Service中不存在";
                }

                task1 = (mDownloadQueue.isTaskPending(id));
                if (task1 != null) {
                    FileEntity entity = task1.getEntity();
                    // The pending task's own entity is marked STATE_FAIL before it is reported.
                    entity.fileState = FileState.STATE_FAIL;
                    if (entity.downType == DownType.AD_BROADCAST) {
                        BroadcastUtil.sendFileBroadcast(getApplicationContext(), "任务正在等待下载中", entity);
                    } else if (callback != null) {
                        callback.onFail("任务正在等待下载中");
                    }
                    return "任务正在等待下载中";
                } else {
                    LogUtils.e("任务不在等待队列中");
                }
                task1 = (mDownloadQueue.isTaskDownloading(id));
                LogUtils.e("task->" + task1);
                if (task1 != null) {
                    FileEntity entity = task1.getEntity();
                    if (entity.downType == DownType.AD_BROADCAST) {
                        // The failed state is set on a new FileEntity built from the running one.
                        // This branch leaves the running entity's fileState as it is.
                        FileEntity failed = new FileEntity(entity);
                        failed.fileState = FileState.STATE_FAIL;
                        BroadcastUtil.sendFileBroadcast(getApplicationContext(), "任务正在下载中", failed);
                    } else if (callback != null) {
                        callback.onFail("任务正在下载中");
                    }
                    return "任务正在下载中";
                } else {
                    LogUtils.e("任务不是在下载队列中");
                }
                task1 = (mDownloadQueue.isTaskPaused(id));
                if (task1 != null) {
                    LogUtils.e("任务在暂停队列中");
                    FileEntity entity = task1.getEntity();
                    // The record is saved before requeuing. judgeAddPengingorDownload then sets
                    // the state to downloading (through startDownload) or pending.
                    mEntityDao.updateRecord(entity);
                    judgeAddPengingorDownload(task1);
                    // The task is removed from the paused list only after it has been placed in
                    // the downloading or pending list.
                    mDownloadQueue.removePauseTask(task1);
                    return "success";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "success";
        }

        /**
         * 取消下载
         *
         * @param id
         * @throws RemoteException
         */
        @Override
        public String cancelDownload(String id) throws RemoteException {
            LogUtils.e("Service-->cancelDownload()");
            // Always returns "success", even for an unknown id, because clearTask returns silently
            // when no task matches.
            clearTask(id, true);
            return "success";
        }

        /**
         * 更新任务的回调
         *
         * @param id
         * @param callback
         * @throws RemoteException
         */
        @Override
        public String updateCallback(String id, Callback callback) throws RemoteException {
            // handleOperate looks up the callback from the task on every message, so all later
            // notifications for this id go to the new callback.
            LogUtils.e("Service  updateCallback():" + callback);
            DownTask task = mDownloadQueue.isTaskExist(id);
            if (task != null) {
                task.setCallback(callback);
                return "success";
            } else {
                LogUtils.e("任务不存在");
                return "任务不存在";
            }

        }

        // Pausing everything is delegated to pauseAllTasks, which also sets mIsPauseAll.
        @Override
        public void pauseAllTask() throws RemoteException {
            LogUtils.e("service pauseAllTask()");
            pauseAllTasks();
        }

        @Override
        public void resumeAllTask() throws RemoteException {
            LogUtils.e("service resumeAllTask()");
            resumeAllTasks();
        }

        @Override
        public FileEntity queryById(String id) throws RemoteException {
            // queryTask also purges an id that is in memory or in the database but not in both.
            LogUtils.e("service queryById()" + id);
            return queryTask(id);
        }

    };
    /**
     * Created in onCreate and kept per service instance, while mDownloadQueue is static.
     */
    private FileEntityDao mEntityDao;

    /**
     * 绑定服务
     *
     * @param intent
     * @return
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.e("onBind");
        // The same stub is returned to every client that binds.
        return mBinder;
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Static and filled from DownloadQueue.getInstance() in onCreate. Static users such as
     * getCallbackById dereference it without a check, so the service must have been created first.
     */
    private static DownloadQueue mDownloadQueue;
    /**
     * These three static lists are passed to mDownloadQueue.addTaskToQueue as the target list, and
     * they outlive any single service instance.
     */
    public static ArrayList<DownTask> mPendingQuques = new ArrayList<>();//等待下载
    public static ArrayList<DownTask> mDownloadingQuques = new ArrayList<>();// 下载中的任务
    public static ArrayList<DownTask> mPausedQuques = new ArrayList<>();//暂停下载的任务

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.e("service onCreate()");
        // Kept across service re-creation, so tasks queued by an earlier instance are still found.
        if (mDownloadQueue == null) {
            mDownloadQueue = DownloadQueue.getInstance();
        }
        LogUtils.w("mDownloadQueue->" + mDownloadQueue);
        if (mEntityDao == null) {
            mEntityDao = new FileEntityDao(getApplicationContext());
        }
        if (mBroadcastManager == null) {
            mBroadcastManager = new BroadcastManager();
        }
        // Package added and replaced broadcasts carry a package: data URI. A filter matches them
        // only if it declares that scheme.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addDataScheme("package");
        registerReceiver(mBroadcastManager, intentFilter);

        // A second filter without a data scheme is used because connectivity broadcasts carry no
        // data. A filter that declares a scheme would not match them.
        IntentFilter filter =new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        LogUtils.e("注册网络广播");
        registerReceiver(mBroadcastManager, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns null when no task has this id. Otherwise it returns the task's callback, which may
     * itself be null.
     */
    public static Callback getCallbackById(String id) {
        Callback callback = null;
        DownTask task = mDownloadQueue.isTaskExist(id);
        if (task == null) {
            return callback;
        } else {
            callback = task.getCallback();
            return callback;
        }
    }

    /**
     * When a download slot is free, the task joins the downloading list and starts at once.
     * Otherwise it joins the pending list and is marked STATE_PENDING, and the client is told
     * through a broadcast or onPending.
     */
    private void judgeAddPengingorDownload(final DownTask task) {
        if (mDownloadQueue.canDownload()) {
            LogUtils.e("任务可以直接下载：");
            // The task is added to the downloading list before startDownload, which does not add
            // it itself.
            mDownloadQueue.addTaskToQueue(task, mDownloadingQuques);
            LogUtils.e("下载队列中有几个正在下载" + mDownloadingQuques.size());
            startDownload(task);
        } else {
            LogUtils.e("任务需要等待下载：");
            mDownloadQueue.addTaskToQueue(task, mPendingQuques);
            task.getEntity().fileState = FileState.STATE_PENDING;
            if (task.getEntity().downType == DownType.AD_BROADCAST) {
                BroadcastUtil.sendFileBroadcast(getApplicationContext(), null, task.getEntity());
            } else if (task.getCallback() != null) {
                // A RemoteException from a client that has gone away is only logged, so the task
                // still stays queued.
                try {
                    task.getCallback().onPending();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void judgeAddOrUpdateDataBase(FileEntity entity) {
        // An upsert keyed by id: a missing record is inserted, an existing one is overwritten with
        // the current entity.
        FileEntity record = mEntityDao.queryById(entity.id);//根据id 去寻找数据
        if (record == null) {
            //说明表中不存在
            mEntityDao.addRecord(entity);
        } else {
            mEntityDao.updateRecord(entity);
        }
    }

    private FileEntity queryTask(String id) {
        // Returns the live entity only when the in-memory task, its entity and the database record
        // all exist. For example, if the task is in memory but its record was deleted, the task is
        // removed from the queue and null is returned. Otherwise the id is dropped from both the
        // queue and the database.
        FileEntity entity = null;
        DownTask task = mDownloadQueue.isTaskExist(id);
        FileEntity record = mEntityDao.queryById(id);
        if (task != null && record != null && task.getEntity() != null) {
            entity = task.getEntity();
        } else {
            mDownloadQueue.removeTask(id);
            mEntityDao.deleteById(id);
        }
        return entity;
    }

    /**
     * 处理数据库有 ,service没有 的时候
     *
     * @param
     * @return
     */
    private String checkDatabase(String id, Callback callback) {
        // Rebuilds a task from a stored record, marks it pending, and sends it through
        // judgeAddPengingorDownload with the given callback. Without a stored record it only
        // returns a "not found" message.
        FileEntity record = mEntityDao.queryById(id);
        if (record != null) {
            record.fileState = FileState.STATE_PENDING;
            final DownTask downTask = new DownTask();
            downTask.setCallback(callback);
            downTask.setEntity(record);
            judgeAddPengingorDownload(downTask);
            return "一个新任务在执行";
        } else {
            return "任务不存在";
        }
    }


    /**
     * 暂停所有任务
     */
    public void pauseAllTasks() {
        // Both pending and downloading tasks are added to the paused list. Pending ones are also
        // removed from the pending list. Downloading ones stay in the downloading list, and
        // handleOperate's STATE_PAUSE branch handles them when their pause message arrives. A
        // RemoteException from one callback ends the loop, so tasks later in the list are left
        // unpaused.
        try {
            LogUtils.e(" pauseAllTasks()");
            mIsPauseAll = true;
            Log.e("hh", "pauseAllTasks().mDownloadQueue->" + mDownloadQueue);
            // Pending and downloading tasks are gathered into a new list, so the removePendingTask
            // calls below do not shift the indices this loop walks.
            ArrayList<DownTask> lists = new ArrayList<>(mDownloadQueue.getPendingQueues());//得到等待任务
            LogUtils.e("等待中的任务有list.size->" + lists.size());
            LogUtils.e("下载中的任务有list.size->" + mDownloadQueue.getDownloadingQueues().size());
            lists.addAll(mDownloadQueue.getDownloadingQueues());//下载中的任务也需要暂停
            LogUtils.e("加上等待的共有的list.size->" + lists.size());
            // With nothing to pause the method returns early, and mIsPauseAll stays true.
            if (!(lists.size() > 0)) {
                return;
            }
            for (int i = 0; i < lists.size(); i++) {
                DownTask task = lists.get(i);
                if (task == null) {
                    continue;
                }
                FileEntity entity = task.getEntity();
                Callback callback = task.getCallback();
                entity.fileState = FileState.STATE_PAUSE;
                if (entity.downType == DownType.AD_BROADCAST) {
                    BroadcastUtil.sendFileBroadcast(getApplicationContext(), null, entity);
                } else if (callback != null) {
                    callback.onPause();
                }
                mDownloadQueue.addTaskToQueue(task, mPausedQuques);//放到暂停中的任务
                // Only tasks still in the pending list are removed from it.
                if (mDownloadQueue.isTaskPending(entity.id) != null) {
                    mDownloadQueue.removePendingTask(task);// 移除等待中的
                }
                // The record is saved after the queue move, so the database ends up holding
                // STATE_PAUSE.
                mEntityDao.updateRecord(entity);//更新数据库状态
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each paused task is re-upserted and then started or queued, one at a time, while
     * canDownload() allows. For example, if canDownload allows one more task, the first paused
     * task starts and the rest become STATE_PENDING. Every task leaves the paused list.
     */
    public void resumeAllTasks() {
        LogUtils.e(" resumeAllTasks()");
        mIsPauseAll = false;
        // The paused list is copied, so removePauseTask inside the loop does not disturb the
        // iteration.
        ArrayList<DownTask> lists = new ArrayList<>(mDownloadQueue.getPausedQueues());//得到暂停中的任务
        LogUtils.e(" resumeAllTasks().lists->" + lists);
        if (lists == null)
            return;
        if (!(lists.size() > 0))
            return;
        for (int i = 0; i < lists.size(); i++) {
            DownTask task = lists.get(i);
            FileEntity entity = task.getEntity();
            judgeAddOrUpdateDataBase(entity);
            if (mDownloadQueue.canDownload()) {
                LogUtils.e(" resumeAllTasks().mDownloadQueue.canDownload()->" + mDownloadQueue.canDownload());
                // The state is set before startDownload, which sets STATE_DOWNLOADING again and
                // saves it.
                entity.fileState = FileState.STATE_DOWNLOADING;

                mDownloadQueue.addTaskToQueue(task, mDownloadingQuques);
                startDownload(task);
            } else {
                entity.fileState = FileState.STATE_PENDING;
                mDownloadQueue.addTaskToQueue(task, mPendingQuques);
            }
            // Only the pending branch relies on this write to save its state, since startDownload
            // already saved the downloading one.
            mEntityDao.updateRecord(entity);
            mDownloadQueue.removePauseTask(task);//从暂停队列移除
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.stopSelf();
        // Unregistering the single receiver registered in onCreate.
        if (mBroadcastManager != null) {
            unregisterReceiver(mBroadcastManager);
        }
        LogUtils.e("Service onDestroy");

    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.w("Service onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * The caller must already have put the task in the downloading list. Here the start toast is
     * posted (code 3), the state is saved as STATE_DOWNLOADING, and a FileDownloader is given
     * mHandler so its state messages come back to handleOperate.
     */
    private void startDownload(DownTask task) {
        final FileEntity entity = task.getEntity();
        LogUtils.e("开始下载:");
        new Thread(){
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what =3;
                msg.obj = entity.needToast;
                toastHandler.sendMessage(msg);
            }
        }.start();
        entity.fileState = FileState.STATE_DOWNLOADING;
        mEntityDao.updateRecord(entity);
        FileDownloader fileDownloader = new FileDownloader(mHandler, task, getApplicationContext());
        fileDownloader.download();
    }

    /**
     * Created without an explicit Looper, so it uses the looper of the thread that constructs the
     * service, which for an Android service is the main thread. Code 5001 goes to handleOperate
     * and 50010 to doClear. Any other code is ignored.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 5001:
                    handleOperate(msg);
                    break;
                case 50010://取消下载
                    doClear(msg);
                    break;

            }
        }

    };
    /**
     * Bound to the main looper explicitly, so the binder methods and startDownload can post toasts
     * from any thread. msg.obj must be a Boolean, because every case casts it to boolean.
     */
    private Handler toastHandler= new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    //已经在下载中
                    boolean isNeed = (boolean) msg.obj;
                    if (isNeed){
                        Toast.makeText(DownloadService.this,"任务正在下载中",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3:
                    //开始下载
                    boolean isNeed3 = (boolean) msg.obj;
                    if(isNeed3){
                        Toast.makeText(DownloadService.this,"开始下载....",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 4:
                    //等待中
                    boolean isNeed4 = (boolean) msg.obj;
                    if(isNeed4){
                        Toast.makeText(DownloadService.this,"任务正在等待中",Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
    /**
     * 下载取消
     *
     * @param msg
     */
    public void doClear(Message msg) {
        // msg.obj must be a FileEntity. The task with that id is cleared and its temp file
        // deleted.
        FileEntity entity = (FileEntity) msg.obj;
        clearTask(entity.id, true);
    }

    /**
     * Dispatches on the fileState of the FileEntity carried by the message. Each case looks up the
     * task again by id and calls onData, then the matching callback method, skipping both when
     * there is no task or no callback. After any state, including progress updates, the next
     * pending task is requested and started if there is one.
     */
    private void handleOperate(Message msg) {
        FileEntity entity = (FileEntity) msg.obj;
        Log.i("ZGP", "handleOperate.entity->" + entity);
        switch (entity.fileState) {
            case STATE_SUCCESS://下载成功
                Log.i("hh", "success STATE_SUCCESS");
                DownTask task2 = mDownloadQueue.isTaskExist(entity.id);
                if (task2 != null && task2.getCallback() != null) {
                    try {
                        task2.getCallback().onData(entity);
                        task2.getCallback().onSuccess();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // Only THEME records are deleted at this point. clearTask below may still delete
                // other records, depending on type.
                removeRecord(entity);
                downloadcompleteReportJson(entity);
                if (entity.autoOpen) {
                    // The final file is name plus "." plus extension in targetFolder. For example,
                    // name "game" and extension "apk" give "game.apk".
                    File newFile = new File(entity.targetFolder, entity.name + "." + entity.extension);
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that
                    // is not an Activity. The read grant lets the viewing app open the content
                    // URI.
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // from 7.0 a file: uri in an intent throws, so the app's FileProvider hands the file on
                    installIntent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                            ? FileProvider.getUriForFile(MXDownloadClient.mContext,
                                    MXDownloadClient.mContext.getPackageName() + ".fileprovider", newFile)
                            : Uri.fromFile(newFile), MimeUtils.guessMimeTypeFromExtension(entity.extension));
                    MXDownloadClient.mContext.startActivity(installIntent);
                    installStartReportJson(entity);
                }
                // clearTask is called with temp deletion, which removes only "<name>.tmp", so the
                // finished file stays on disk.
                clearTask(entity.id, true);
                break;
            case STATE_FAIL://下载失败
                LogUtils.e("handler STATE_FAIL");
                DownTask task3 = mDownloadQueue.isTaskExist(entity.id);
                if (task3 != null && task3.getCallback() != null) {
                    try {
                        task3.getCallback().onData(entity);
                        task3.getCallback().onFail("下载失败");
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // The state is STATE_FAIL, so clearTask also deletes the database record, whatever
                // the download type.
                clearTask(entity.id, true);
                break;
            case STATE_CANCEL://取消下载
                LogUtils.e("mHandler:STATE_CANCEL");
                DownTask task = mDownloadQueue.isTaskExist(entity.id);
                if (task != null && task.getCallback() != null) {
                    try {
                        task.getCallback().onData(entity);
                        task.getCallback().onStop();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                clearTask(entity.id, true);
                break;
            // This completes a pause of a running download: the task moves from the downloading
            // list to the paused list. It is not cleared, so its record and temp file remain for a
            // later resume.
            case STATE_PAUSE://暂停下载
                DownTask task1 = mDownloadQueue.isTaskExist(entity.id);
                if (task1 != null) {
                    if (task1.getCallback() != null) {
                        try {
                            task1.getCallback().onData(entity);
                            task1.getCallback().onPause();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    mDownloadQueue.addTaskToQueue(task1, mPausedQuques);//添加到暂停队列
                    mDownloadQueue.removeDownloadingTask(task1);//从下载队列移除
                }
                break;
            case STATE_DOWNLOADING://下载中
                DownTask task4 = mDownloadQueue.isTaskExist(entity.id);
                if (task4 != null && task4.getCallback() != null) {
                    try {
                        task4.getCallback().onData(entity);
                        // Progress is passed on as downloadSize out of totalSize, exactly as the
                        // downloader set them on the entity.
                        task4.getCallback().onProgress(entity.downloadSize, entity.totalSize);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case STATE_PENDING://等待下载
                LogUtils.e("mHandler:STATE_PENDING");
                DownTask task5 = mDownloadQueue.isTaskExist(entity.id);
                if (task5 != null && task5.getCallback() != null) {
                    try {
                        task5.getCallback().onData(entity);
                        task5.getCallback().onPending();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case STATE_ONSTART://开始下载
                DownTask task7 = mDownloadQueue.isTaskExist(entity.id);
                if (task7 != null) {
                    if (task7.getCallback() != null) {
                        try {
                            task7.getCallback().onData(entity);
                            task7.getCallback().onStart();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                    }
                }
                break;
            default:
                break;
        }
        // This step runs after every message, so a waiting task is started as soon as
        // getNextDownTask returns one.
        DownTask task8 = mDownloadQueue.getNextDownTask();//是否有等待下载的任务
        LogUtils.e("还有下一个任务么->" + task8);
        if (task8 != null) {
            startDownload(task8);
        }
    }

    /**
     * Parses entity.stringReportJson and reads its "installstart" object. That object has three
     * optional parts: "service" is POSTed with source and reportData, "stat" becomes one
     * statistics event, and "url" is a list of addresses reported with GET. Any exception is
     * caught and logged. For example, if "installstart" is missing, the next call throws and
     * nothing is reported.
     */
    private void installStartReportJson(final FileEntity entity) {
        try {
            LogUtils.e("installStartReportJson()");
            LinkedHashMap<String, String> install_start_map = new LinkedHashMap<>();
            List<String> install_start_list = new ArrayList<>();
            LinkedHashMap<String, String> service_map = new LinkedHashMap<String, String>();
            JSONObject obj = new JSONObject(entity.stringReportJson);
            JSONObject installstart = obj.optJSONObject("installstart");
            LogUtils.e("installstart->" + installstart);
            JSONObject service = installstart.optJSONObject("service");
            if (service != null) {
                JSONObject body = service.optJSONObject("body");
                if (body != null) {
                    String source = body.optString("source");
                    String reportData = body.optString("reportData");
                    service_map.put("source", source.toString());
                    service_map.put("reportData", reportData.toString());
                    LogUtils.w("download service_map->" + service_map);
                }
                String service_url = service.optString("url");
                // reportMethod is set on the entity just before each OkhttpUtils call: "post" for
                // the service part and "get" for the url list.
                entity.reportMethod = "post";
                OkhttpUtils.reportDataString(entity, service_url.toString(), service_map);
            }
            JSONObject stat = installstart.optJSONObject("stat");
            if (stat != null) {
                LogUtils.e("stat->" + stat);
                String name = stat.optString("name");
                JSONArray data = stat.optJSONArray("data");
                if (data != null && data.length() != 0) {
                    for (int i = 0; i < data.length(); i++) {
                        // Every element of "data" is merged into one map, and a later key
                        // overwrites an earlier one. For example, [{"a":"1"},{"a":"2","b":"3"}]
                        // gives {a=2, b=3}.
                        JSONObject dataObj = new JSONObject(data.get(i).toString());
                        LogUtils.e("dataObj->" + dataObj);
                        Iterator keyIt = dataObj.keys();
                        while (keyIt.hasNext()) {
                            String key = keyIt.next().toString();
                            String keyValue = dataObj.optString(key, "");
                            if (keyValue != null) {
                                install_start_map.put(key, keyValue);
                            }
                        }
                    }
                    LogUtils.e("install_start_map->" + install_start_map);
                    if (name != null && install_start_map != null) {
                        MxStatisticsAgent.onEventNow(name, install_start_map);
                    }
                }
            }
            JSONArray url = installstart.optJSONArray("url");
            if (url != null) {
                LogUtils.e("url->" + url);
                for (int i = 0; i < url.length(); i++) {
                    // Each element is cast to String. A non-string element throws, and the catch
                    // below then skips the rest of the reporting.
                    String key = (String) url.get(i);
                    if (key != null) {
                        install_start_list.add(key);
                    }
                }
                entity.reportMethod = "get";
                OkhttpUtils.reportDataList(entity, install_start_list, null);
            }
        } catch (Exception e) {
            LogUtils.i("e->" + e.getMessage());
            e.getStackTrace();
        }
    }

    /**
     * 下载完成之后需要清理记录
     *
     * @param entity
     */
    private void removeRecord(FileEntity entity) {
        // A switch with a single THEME case: records of other types are not touched here.
        if (entity != null) {
            switch (entity.downType) {
                case THEME: {
                    LogUtils.e("删除主题文件下载记录:" + entity.id);
                    mEntityDao.deleteById(entity.id);
                    break;
                }
            }
        }
    }

    /**
     * Works like installStartReportJson, but reads the "download" object. The url list is also
     * joined into entity.downTracking, and getDownAndInstallTrackingList then decides whether it
     * is reported as one string or as a list.
     */
    private void downloadcompleteReportJson(final FileEntity entity) {
        try {
            LinkedHashMap<String, String> complete_map = new LinkedHashMap<>();
            List<String> complete_list = new ArrayList<>();
            LinkedHashMap<String, String> service_map = new LinkedHashMap<String, String>();
            JSONObject obj = new JSONObject(entity.stringReportJson);
            JSONObject download = obj.optJSONObject("download");
            JSONObject service = download.optJSONObject("service");
            if (service != null) {
                JSONObject body = service.optJSONObject("body");
                if (body != null) {
                    String source = body.optString("source");
                    String reportData = body.optString("reportData");
                    service_map.put("source", source.toString());
                    service_map.put("reportData", reportData.toString());
                }
                String service_url = service.optString("url");
                entity.reportMethod = "post";
                OkhttpUtils.reportDataString(entity, service_url.toString(), service_map);
            }
            JSONObject stat = download.optJSONObject("stat");
            if (stat != null) {
                String name = stat.optString("name");
                JSONArray data = stat.optJSONArray("data");
                if (data != null && data.length() != 0) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject dataObj = new JSONObject(data.get(i).toString());
                        LogUtils.e("dataObj->" + dataObj);
                        Iterator keyIt = dataObj.keys();
                        while (keyIt.hasNext()) {
                            String key = keyIt.next().toString();
                            String keyValue = dataObj.optString(key, "");
                            if (keyValue != null) {
                                complete_map.put(key, keyValue);
                            }
                        }
                    }
                    if (name != null && complete_map != null) {
                        MxStatisticsAgent.onEventNow(name, complete_map);
                    }
                }
            }
            JSONArray url = download.optJSONArray("url");
            if (url != null) {
                for (int i = 0; i < url.length(); i++) {
                    String key = (String) url.get(i);
                    if (key != null) {
                        complete_list.add(key);
                    }
                }
                // The urls are joined with commas. For example, ["u1","u2"] becomes "u1,u2".
                entity.downTracking = getStr(complete_list);
                entity.reportMethod = "get";
                if (entity.downTracking != null) {


                    // A null result from getDownAndInstallTrackingList sends the joined string as
                    // a single report. Otherwise the list it returns is reported.
                    if (entity.getDownAndInstallTrackingList(entity.downTracking) == null) {
                        OkhttpUtils.reportDataString(entity, entity.downTracking, null);
                    } else {
                        OkhttpUtils.reportDataList(entity, entity.getDownAndInstallTrackingList(entity.downTracking), null);
                    }
                }
            }

        } catch (Exception e) {
            e.getStackTrace();
        }

    }

    /**
     * Joins the list with single commas and no trailing comma. The flag suppresses the comma
     * before the first item. For example, ["a","b","c"] gives "a,b,c", and a null or empty list
     * gives "".
     */
    public String getStr(List<String> strList) {

        StringBuilder builder = new StringBuilder();
        if (strList != null && strList.size() > 0) {
            boolean flag = false;
            for (int i = 0; i < strList.size(); i++) {
                if (flag) {
                    builder.append(",");
                } else {
                    flag = true;
                }
                builder.append(strList.get(i));
            }
        }
        return builder.toString();
    }

    /**
     * An unknown id returns without touching the database or files. The record is deleted if the
     * task failed or was cancelled, or if its type is neither AD nor AD_BROADCAST. So a successful
     * AD download keeps its record, while a successful THEME download loses it. The task then
     * leaves the queue, and one file is deleted.
     */
    private void clearTask(String id, boolean isDeleteTmp) {
        LogUtils.e("clearTask():" + id + "," + isDeleteTmp);
        DownTask task = mDownloadQueue.isTaskExist(id);
        LogUtils.i("task——>" + task);
        File file;
        if (task == null) {
            LogUtils.e("task不存在!返回");
            return;
        }
        if (FileState.STATE_FAIL == task.getEntity().fileState || FileState.STATE_CANCEL == task.getEntity().fileState) {
            mEntityDao.deleteById(id);
        }
        if (task.getEntity().downType != DownType.AD && task.getEntity().downType != DownType.AD_BROADCAST) {
            mEntityDao.deleteById(id);
        }
        // The task is removed from the queue first. The local task reference still supplies the
        // folder and name for the file path.
        mDownloadQueue.removeTask(id);
        if (isDeleteTmp) {
            LogUtils.i("mDownloadQueue.isTaskExist(id)->" + mDownloadQueue.isTaskExist(id));
            // The temp path is targetFolder/name.tmp. For example, name "game" gives "game.tmp".
            file = new File(task.getEntity().targetFolder, task.getEntity().name + ".tmp");
            LogUtils.e("删除temp文件");
            if (file.exists()) {
                deleteFile(file);
            }

        } else {
            file = new File(task.getEntity().targetFolder, task.getEntity().name + task.getEntity().extension);
            LogUtils.e("删除apk文件");
            if (file.exists()) {
                deleteFile(file);
            }

        }
    }

    /**
     * A plain file is deleted directly. A directory has its children deleted depth-first and is
     * then deleted itself. A null listing is treated like an empty directory. A path that is
     * neither a file nor a directory is left alone.
     */
    private void deleteFile(File file) {
        if (file.isFile()) {
            FileUtils.deleteFileSafely(file);
        } else if (file.isDirectory()) {
            File files[] = file.listFiles();
            if (files == null || files.length == 0) {
                FileUtils.deleteFileSafely(file);
            } else {
                for (int i = 0; i < files.length; i++) {
                    this.deleteFile(files[i]);
                }
                FileUtils.deleteFileSafely(file);
            }
        }
    }


}
