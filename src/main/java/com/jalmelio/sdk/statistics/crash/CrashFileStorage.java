/*
 * Keeps crash texts as files in one directory. Each save writes a .crash file named by the current
 * time, which serves as the queue for later reporting. The same save also overwrites crash.txt
 * with the latest trace. getCrashStackTraces reads and deletes every .crash file, and
 * deleteCrashStackTraces removes any that remain. crash.txt does not match the .crash filter, so
 * it is never read or deleted here.
 */
package com.jalmelio.sdk.statistics.crash;

import com.jalmelio.sdk.statistics.Logger;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class CrashFileStorage {
    private static final String TAG = CrashFileStorage.class.getName();

    private String mCrashFileStoragePath;

    CrashFileStorage(String path) {
        Logger.d(TAG, "CrashFileStorage() path: " + path);
        mCrashFileStoragePath = path;
    }

    void saveCrashStackTrace(String stackTrace) {
        Logger.d(TAG, "saveCrashStackTrace() stackTrace: " + stackTrace);
        // If the directory neither exists nor can be created, the trace is not written anywhere.
        if (makeCrashFileStorageDirectory()) {
            saveToReportFile(stackTrace);
            saveToFixedFile(stackTrace);
        }
    }

    List<String> getCrashStackTraces() {
        Logger.d(TAG, "getCrashStackTraces()");
        List<String> stackTraces = new ArrayList<>();
        File directory = new File(mCrashFileStoragePath);
        // listFiles returns null when the path is not a readable directory, and the result is then
        // an empty list.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".crash")) {
                    String stackTrace = readFromFile(file);
                    if (stackTrace != null) {
                        stackTraces.add(stackTrace);
                    }
                    // The file is deleted even when reading failed and returned null, so that
                    // trace is not read again.
                    file.delete();
                }
            }
        }
        return stackTraces;
    }

    void deleteCrashStackTraces() {
        Logger.d(TAG, "deleteCrashStackTraces()");
        File directory = new File(mCrashFileStoragePath);
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".crash")) {
                    file.delete();
                }
            }
        }
    }

    private boolean makeCrashFileStorageDirectory() {
        Logger.d(TAG, "makeCrashFileStorageDirectory()");
        File directoryFile = new File(mCrashFileStoragePath);
        return directoryFile.exists() || directoryFile.mkdirs();
    }

    private void saveToReportFile(String stackTrace) {
        Logger.d(TAG, "saveToReportFile() stackTrace: " + stackTrace);
        try {
            // The name is the current milliseconds, such as 1500000000000.crash. Two saves in the
            // same millisecond write to the same file, and the second one replaces the first.
            File crashFile = new File(mCrashFileStoragePath + File.separator + System.currentTimeMillis() + ".crash");
            crashFile.createNewFile();
            FileWriter writer = new FileWriter(crashFile);
            try {
                writer.write(stackTrace);
                writer.flush();
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void saveToFixedFile(String stackTrace) {
        Logger.d(TAG, "saveToFixedFile() stackTrace: " + stackTrace);
        try {
            File crashFile = new File(mCrashFileStoragePath + File.separator + "crash.txt");
            if (!crashFile.exists()) {
                crashFile.createNewFile();
            }
            // append=false truncates the file, so crash.txt holds only the most recent trace.
            FileWriter writer = new FileWriter(crashFile, false);
            try {
                writer.write(stackTrace);
                writer.flush();
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String readFromFile(File file) {
        Logger.d(TAG, "readFromFile() file: " + file.getAbsolutePath());
        try {
            FileReader reader = new FileReader(file);
            StringBuilder builder = new StringBuilder();
            // Reads in 1024-char chunks using the platform default charset and appends only the
            // count read each time.
            char[] buffer = new char[1024];

            int count;
            try {
                while ((count = reader.read(buffer)) != -1) {
                    builder.append(buffer, 0, count);
                }
            } finally {
                reader.close();
            }
            String stackTrace = builder.toString();
            Logger.d(TAG, "readFromFile() stackTrace: " + stackTrace);
            return stackTrace;
        } catch (IOException e) {
            e.printStackTrace();
            // A null return tells the caller to skip this file.
            return null;
        }
    }
}
