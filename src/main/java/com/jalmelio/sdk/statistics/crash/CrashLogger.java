/*
 * Keeps a bounded in-memory list of recent log lines to attach to crash reports. addLog prefixes
 * each line with the time, pid and thread name, and drops the oldest line once more than
 * MAX_LOG_COUNT are held. getLogTrace joins the lines under a header. The synchronized methods
 * share the instance lock, which also guards the SimpleDateFormat used inside addLog.
 */
package com.jalmelio.sdk.statistics.crash;

import com.jalmelio.sdk.statistics.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

public class CrashLogger {

    private static final String TAG = CrashLogger.class.getName();

    /**
     * The field is public and mutable. Each add removes at most one entry, so lowering the cap
     * does not shrink the list at once.
     */
    public static int MAX_LOG_COUNT = 100;

    private static volatile CrashLogger instance;
    private SimpleDateFormat mDateFormat;
    private LinkedList<String> mLogs;

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static CrashLogger getInstance() {
        if (instance == null) {
            synchronized (CrashLogger.class) {
                if (instance == null) {
                    instance = new CrashLogger();
                }
            }
        }
        return instance;
    }

    public CrashLogger() {
        mLogs = new LinkedList<>();
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
    }

    public synchronized void addLog(String log) {
        Logger.d(TAG, "addLog() log: " + log);
        String trace = "[" + getDateTime() + ", " + android.os.Process.myPid() + ", " +
                Thread.currentThread().getName() + "] " + log;
        mLogs.add(trace);
        if (mLogs.size() > MAX_LOG_COUNT) {
            mLogs.remove(0);
        }
    }

    /**
     * This overload is not synchronized itself; the lock is taken in the String overload it calls.
     */
    public void addLog(Throwable throwable) {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        addLog(writer.toString());
    }

    synchronized String getLogTrace() {
        if (mLogs.isEmpty()) {
            // With no logs the result is an empty string, so CrashHandler adds only its newline
            // after the context lines.
            return "";
        }

        StringBuilder builder = new StringBuilder();
        builder.append("==========log==========");
        for (String log : mLogs) {
            builder.append("\n");
            builder.append(log);
        }
        return builder.toString();
    }

    private String getDateTime() {
        return mDateFormat.format(new Date(System.currentTimeMillis()));
    }
}
