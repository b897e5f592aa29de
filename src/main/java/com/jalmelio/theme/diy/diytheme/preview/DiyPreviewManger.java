/*
 * Holds the state of the DIY theme preview and publish flow in one process-wide instance. It
 * checks the theme name and category the user enters, turns the current project and user info into
 * JSON and hands both to the communication manager to publish. The server's answer returns through
 * an inner listener registered in the constructor, which caches the published theme's URLs, title,
 * id and size for the getters and then reports success or failure to the UI listener. That UI
 * listener must be set before a result arrives. Two flags track the first entry into the preview
 * screen and whether the head preview may be clicked.
 */
package com.jalmelio.theme.diy.diytheme.preview;

import android.content.Context;

import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.diytheme.DiyThemeManger;
import com.jalmelio.theme.diy.diytheme.communication.DiyCommunicationManager;
import com.jalmelio.theme.diy.diytheme.entity.DiyPublishThemeResultBean;
import com.jalmelio.theme.diy.diytheme.preview.interfaces.IDiyPreviewCommunicationListener;
import com.jalmelio.theme.diy.diytheme.preview.interfaces.IDiyPreviewUiListener;
import com.jalmelio.theme.diy.diytheme.utils.DiyJsonUtils;
import com.jalmelio.theme.diy.diytheme.utils.DiyThemeConstants;
import com.jalmelio.theme.diy.utils.MXLog;

import java.util.List;

public class DiyPreviewManger {

    /**
     * Local failure codes sent to the UI listener in the same slot as server status codes, so they
     * share one code space with the server.
     */
    public static final int PUBLISH_RESULT_NO_DATA_FAIL_CODE = 100;//无数据
    public static final int PUBLISH_RESULT_EXCEPTION_FAIL_CODE = 101;//解析异常
    public static final int SERVER_USER_INVALID_ERROR_CODE = 401;//用户未登陆

    private static final String TAG = "DiyPreviewManger";

    private static DiyPreviewManger mDiyPreviewManger;

    /**
     * Only the name length is checked in this class: a name of 1 to 7 characters passes.
     */
    private static final int THEME_NAME_MAX_LENGTH = 7;
    private static final int THEME_SINGLE_LABEL_MAX_LENGTH = 5;
    private static final int THEME_LABEL_MAX_NUM = 4;

    private Context mContext;
    private DiyCommunicationManager mDiyCommunicationManager;
    private DiyThemeManger mDiyThemeManger;

    /**
     * Details of the last successful publish; empty strings and zero until one arrives, and left
     * unchanged by later failed publishes.
     */
    private String mThemeDownUrl = "";
    private String mThemeShareUrl = "";
    private String mThemePreviewUrl = "";
    private String mThemeTitle = "";
    private String mThemeId = "";
    private long mDownLoadThemeSize = 0;
    private IDiyPreviewUiListener mIDiyPreviewUiListener;

    private boolean mAllowHeadPreviewClick = false;
    private boolean mIsFirstPreview = true;// 打开效果预览界面的时候是不是第一次进入


    /**
     * Creates the instance on first call only; later calls ignore their context argument.
     */
    public static DiyPreviewManger getInstance(Context context) {
        if (mDiyPreviewManger == null) {
            synchronized (DiyPreviewManger.class) {
                if (mDiyPreviewManger == null) {
                    mDiyPreviewManger = new DiyPreviewManger(context);
                }
            }
        }
        return mDiyPreviewManger;
    }

    private DiyPreviewManger(Context context) {
        // Keeps the application context so the long-lived instance does not hold a screen's
        // context.
        mContext = context.getApplicationContext();
        mDiyThemeManger = DiyThemeManger.getInstance(mContext);
        mDiyCommunicationManager = DiyCommunicationManager.getInstance(context);
        // Publish results reach this class only through this listener, registered once per
        // instance.
        mDiyCommunicationManager.setPreviewrListener(new DiyRreviewThemeCommunicationListener());
    }


    /**
     * Resets only the two flags for a new preview session; cached publish details are kept.
     */
    public void clearResidualRes() {
        mAllowHeadPreviewClick = false;
        mIsFirstPreview = true;
    }

    //打开效果预览界面的时候是不是第一次进入
    public void setFirstPreview(boolean isFirst) {
        mIsFirstPreview = isFirst;
    }

    public boolean isFiPreview() {
        return mIsFirstPreview;
    }

    public void setAllowHeadPreviewClick(boolean isAllow) {
        mAllowHeadPreviewClick = isAllow;
    }

    public boolean isAllowHeadPreviewClick() {
        return mAllowHeadPreviewClick;
    }

    /**
     * Returns true when the name is not acceptable: null, empty or longer than 7 characters. For
     * example "Ocean" (5 chars) gives false and "Midnight" (8 chars) gives true.
     */
    public boolean isInValidThemeName(String themeName) {
        boolean isValid = true;
        try {
            if (themeName != null && !themeName.isEmpty()
                    && themeName.length() <= THEME_NAME_MAX_LENGTH) {
                isValid = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "dev-isInValidThemeName e=" + e.toString());
        }
        return isValid;
    }

    /**
     * Case-sensitive exact match against the list; a null list or null element throws inside the
     * try, is logged, and the result is false.
     */
    public boolean isValidThemeCate(String themeCate, List<String> cateStrArrayList) {
        boolean isValid = false;

        try {
            for (int i = 0; i < cateStrArrayList.size(); i++) {
                String cateStr = cateStrArrayList.get(i);
                if (cateStr.equals(themeCate)) {
                    isValid = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "dev-isValidThemeCate e=" + e.toString());
        }
        return isValid;
    }


    /**
     * Sends the theme manager's current project and source event along with the user's input;
     * nothing is returned here, the result comes later through publishThemeCompleted.
     */
    public void publishTheme(String themeName,String labels,String catogary,boolean isOpen) {
        String projectJson = DiyJsonUtils.getProjectJson(mDiyThemeManger.getProject());
        String userInfoJson = DiyJsonUtils.getUserInfoJson(themeName,labels,
                catogary,isOpen, mDiyThemeManger.getSourceEvent());
        MXLog.d(TAG, "dev-publishTheme userInfo=" + userInfoJson);
        MXLog.d(TAG, "dev-publishTheme project=" + projectJson);
        mDiyCommunicationManager.publishTheme(projectJson, userInfoJson);
    }

    public void setDiyPreviewUiListener(IDiyPreviewUiListener iDiyPreviewUiListener) {
        mIDiyPreviewUiListener = iDiyPreviewUiListener;
    }

    public String getShareUrl() {
        return mThemeShareUrl;
    }

    public String getThemeTitle() {
        return mThemeTitle;
    }

    public String getThemeId() {
        return mThemeId;
    }

    public String getThemeDownLoadUrl() {
        return mThemeDownUrl;
    }

    public long getThemeSize() {
        return mDownLoadThemeSize;
    }

    public String getSharePreUrl() {
        return mThemePreviewUrl;
    }

    private class DiyRreviewThemeCommunicationListener
            implements IDiyPreviewCommunicationListener {

        /**
         * A null bean reports code 100, a non-success code passes the server's code and message
         * through, and success caches the theme details before reporting true.
         */
        @Override
        public synchronized void publishThemeCompleted(DiyPublishThemeResultBean bean) {
            MXLog.d(TAG, "dev-publishThemeCompleted resultBean=" + bean);
            // Loaded before the try so both local failure paths can use the same localized
            // message.
            String failMsg = mContext.getResources().getString(R.string.diy_publish_theme_failed_msg);

            try {
                if (bean == null) {
                    mIDiyPreviewUiListener.publishThemeCompleted(false,
                            PUBLISH_RESULT_NO_DATA_FAIL_CODE, failMsg);
                } else {
                    int statusCode = bean.code;
                    String msg = bean.message;

                    if (DiyThemeConstants.SERVER_JSON_SUCCESS_CODE != statusCode) {
                        mIDiyPreviewUiListener.publishThemeCompleted(false, statusCode, msg);
                    } else {
                        // A null data or theme throws here before any field is assigned, so the
                        // cache keeps its old values and the UI gets code 101.
                        mThemeDownUrl = bean.data.theme.fileurl;
                        mThemeShareUrl = bean.data.theme.shareurl;
                        mThemePreviewUrl = bean.data.theme.preview;
                        mThemeTitle = bean.data.theme.title;
                        mThemeId = bean.data.theme.id;
                        mDownLoadThemeSize = bean.data.theme.filesize;
                        mIDiyPreviewUiListener.publishThemeCompleted(true, statusCode, msg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                MXLog.e(TAG, "dev-publishThemeCompleted e=" + e.toString());
                mIDiyPreviewUiListener.publishThemeCompleted(false,
                        PUBLISH_RESULT_EXCEPTION_FAIL_CODE, failMsg);
            }
        }
    }

}
