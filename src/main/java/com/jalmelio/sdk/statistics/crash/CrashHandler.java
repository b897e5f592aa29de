/*
 * Installs itself as the process-wide default uncaught-exception handler and passes each crash on
 * to the handler it replaced. On a crash it builds one text: the stack trace with its causes,
 * context lines (thread, process, time, plus any a subclass adds), a version-name header when one
 * was set, and the CrashLogger buffer. It saves that text through CrashFileStorage. reportCrash
 * later reads the saved traces on an AsyncTask, waits for the statistics Context and sends each
 * one as a CrashContent. Subclasses add context by overriding collectContextContent and calling
 * the put methods.
 */
package com.jalmelio.sdk.statistics.crash;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.jalmelio.sdk.statistics.Logger;
import com.jalmelio.sdk.statistics.StatisticsConfig;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * This must match the prefix CrashContent checks for, because appendContextContent writes key
     * + ": " + value as the first line.
     */
    private static final String KEY_VERSION_NAME = "version name";

    private static final String TAG = CrashHandler.class.getName();

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Map<String, String> mContextContent;
    private CrashFileStorage mCrashFileStorage;

    public CrashHandler(String crashLogPath) {
        Logger.d(TAG, "CrashHandler() crashLogPath: " + crashLogPath);
        mContextContent = new LinkedHashMap<>();
        // The current handler is captured before this one is installed, so a second instance
        // chains to the first.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        mCrashFileStorage = new CrashFileStorage(crashLogPath);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Logger.d(TAG, "uncaughtException()");
        throwable.printStackTrace();
        try {
            // The trace is saved before delegating, because the default handler usually ends the
            // process. If saving throws, the previous handler still runs.
            handleException(thread, throwable);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        }
    }

    public void reportCrash() {
        Logger.d(TAG, "reportCrash()");
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Reading deletes the .crash files, so the traces are taken off disk before they
                // are sent.
                List<String> stackTraces = mCrashFileStorage.getCrashStackTraces();
                if (!stackTraces.isEmpty()) {
                    // 等待Context初始化
                    while (StatisticsConfig.getContext() == null) {
                        SystemClock.sleep(100);
                    }
                    try {
                        Logger.d(TAG, "reportCrash() size: " + stackTraces.size());
                        for (String stackTrace : stackTraces) {
                            new CrashContent()
                                    .setStackTrace(stackTrace)
                                    .report();
                        }
                        // Runs only if every report finished without a NoClassDefFoundError. It
                        // removes any .crash file written after the read above.
                        mCrashFileStorage.deleteCrashStackTraces();
                    } catch (NoClassDefFoundError e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * Empty hook that receives the statistics Context during crash handling. Subclasses override
     * it to add entries through putContextContent.
     */
    protected void collectContextContent(Context context) {
        Logger.d(TAG, "collectContextContent()");
    }

    protected void putContextContent(String key, String value) {
        Logger.d(TAG, "putContextContent() key: " + key + "\tvalue: " + value);
        // LinkedHashMap keeps insertion order, and putting an existing key replaces its value in
        // place. So the fixed keys keep their first position on every later crash.
        mContextContent.put(key, value);
    }

    protected void putVersionNameContextContent(String versionName) {
        Logger.d(TAG, "putVersionNameContextContent() versionName: " + versionName);
        putContextContent(KEY_VERSION_NAME, versionName);
    }

    private void handleException(Thread thread, Throwable throwable) {
        Logger.d(TAG, "handleException()");
        String stackTrace = getStackTrace(throwable);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(stackTrace);
        putContextContent("thread", thread.getName());
        putContextContent("process", getProcessName());
        putContextContent("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date()));
        // This runs after the three fixed keys are put, so keys a subclass adds here come after
        // them unless they were added earlier.
        collectContextContent(StatisticsConfig.getContext());
        appendContextContent(stringBuilder);
        stringBuilder.append("\n");
        // The CrashLogger buffer follows the context lines after a newline. It may be empty.
        stringBuilder.append(CrashLogger.getInstance().getLogTrace());
        mCrashFileStorage.saveCrashStackTrace(stringBuilder.toString());
    }

    private String getStackTrace(Throwable throwable) {
        Logger.d(TAG, "getStackTrace()");
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        // The full trace above already prints "Caused by" sections, so each cause printed again
        // here appears twice in the text.
        Throwable cause = throwable.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String stackTrace = writer.toString();
        Logger.d(TAG, "getStackTrace() stackTrace: " + stackTrace);
        return stackTrace;
    }

    private void appendContextContent(StringBuilder stringBuilder) {
        Logger.d(TAG, "generateContextContent()");
        // 在第一行显示版本号
        for (Map.Entry<String, String> entry : mContextContent.entrySet()) {
            String key = entry.getKey();
            // With version name=1.2 inserted before thread=main, the text becomes "version name:
            // 1.2\n<trace>\nversion name: 1.2\nthread: main". The version entry is both put at the
            // front and appended in order.
            if (KEY_VERSION_NAME.equals(key)) {
                // 因为先插入的在下；第一行顶部要有"\n" -> version name -> ": "
                stringBuilder.insert(0, "\n");
                stringBuilder.insert(0, entry.getValue());
                stringBuilder.insert(0, ": ");
                stringBuilder.insert(0, key);
            }
            stringBuilder.append("\n");
            stringBuilder.append(key);
            stringBuilder.append(": ");
            stringBuilder.append(entry.getValue());
        }
    }

    private String getProcessName() {
        Logger.d(TAG, "getProcessName()");
        String processName = "";
        ActivityManager am = (ActivityManager) StatisticsConfig
                .getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Finds this process by its pid. If no entry matches, the empty name is returned.
        List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : lists) {
            if (info.pid == android.os.Process.myPid()) {
                processName = info.processName;
                break;
            }
        }
        Logger.d(TAG, "getProcessName() process： " + processName);
        return processName;
    }
}
