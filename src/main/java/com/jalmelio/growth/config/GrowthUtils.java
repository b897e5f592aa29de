/*
 * Provides file and date helpers for the growth module. The task list from the server is converted
 * to JSON with Gson, written to a private internal file, and later read back as a raw string;
 * ".txt" is appended to the name on both read and write. Dates are formatted as yyyy/MM/dd, and
 * isToday compares such a string with today's date. changedUserToLogin compares the uid stored by
 * GrowthTaskPreference with the newest one and stores the newest when they differ.
 */
package com.jalmelio.growth.config;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.jalmelio.growth.model.pojo.CreditsTaskListPOJO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 默认工具类.
 */
public class GrowthUtils {

    private final static String FILE_FORMAT = ".txt";

    public static void writeFileData(Context context, String filename, String message) {
        // MODE_PRIVATE replaces any existing content. Any exception is printed and swallowed, so
        // the method returns normally even when nothing was written.
        try (final FileOutputStream fout = context.openFileOutput(filename + FILE_FORMAT, Context.MODE_PRIVATE)) {
            final byte[] bytes = message.getBytes();
            fout.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String readFileData(Context context, String filename) {
        String res = "";
        try (final FileInputStream fin = context.openFileInput(filename + FILE_FORMAT)) {
            // Sizes the buffer from available() and fills it with one read call. On any exception
            // the method returns the initial empty string.
            int lenght = fin.available();
            final byte[] buffer = new byte[lenght];
            fin.read(buffer);
            res = new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static void deleteFile(Context context, String filename) {
        if (isFileExist(context, filename)) {
            final File file = new File(context.getFilesDir(), filename);
            file.delete();
        }
    }

    public static boolean isFileExist(Context context, String filename) {
        final File file = new File(context.getFilesDir(), filename);
        // An existing file of zero length counts as absent.
        return file.exists() && file.length() > 0;
    }

    public static void saveCreditsTaskListDataFromServer(Context context, String filename, CreditsTaskListPOJO taskListPOJOs) {
        deleteFile(context, GrowthStaticField.GROWTH_TASKLIST_BACKUP_FILE + "_" + filename);
        writeFileData(context, GrowthStaticField.GROWTH_TASKLIST_BACKUP_FILE + "_" + filename,
                new Gson().toJson(taskListPOJOs));
    }

    public static String readCreditsTaskListDataFromLocal(Context context, String filename) {
        return readFileData(context, GrowthStaticField.GROWTH_TASKLIST_BACKUP_FILE + "_" + filename);
    }

    /**
     * 时间戳转化为日期函数，时间戳为0时取当前时间
     *
     * @param timemillis 以秒为单位的时间戳
     * @return yyyy/MM/dd格式的日期
     */
    public static String formateTimeToDate(long timemillis) {

        long time = 0;
        // Zero means the current time. Any other value is taken as seconds and multiplied by 1000;
        // for example, 86400 becomes 86400000 ms, which formats as 1970/01/02 in UTC.
        if (timemillis == 0)
            time = System.currentTimeMillis();
        else
            time = timemillis * 1000;

        // A new formatter is created on each call, using the default time zone and locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        Date curDate = new Date(time);
        return formatter.format(curDate);
    }

    /**
     * 当日日期
     */
    public static String todatyDate() {
        return formateTimeToDate(0);
    }

    /**
     * 判断是否为当日
     */
    public static boolean isToday(String timemillisStr) {
        Log.i("double", "=========getTaskListDateWithUid=====kk2====" + todatyDate() + "=========timemillisStr=======" + timemillisStr);
        // Only an exact string match counts, so a date stored without zero padding never matches
        // today.
        return todatyDate().equals(timemillisStr) ? true : false;
    }

    public static int getFileMode() {
        return Context.MODE_MULTI_PROCESS;
    }

    /**
     * 判断是否更换了用户，即当前用户与之前记录的用户不同。
     * 如果更换了用户，立即更新为当前已登陆的用户
     */
    public static boolean changedUserToLogin(Context context, String newestUid) {
        String perUid = GrowthTaskPreference.getCurrentUserUid(context);

        boolean result = true;
        // Any difference counts as a change, including a first run where the stored uid is still
        // the default "0".
        result = perUid.equals(newestUid) ? false : true;

        if (result) {
            // Storing the newest uid means a second call with the same uid returns false.
            GrowthTaskPreference.setCurrentUserUid(context, newestUid);
        }
        return result;
    }
}
