package com.jalmelio.theme.diy.diytheme.preview.interfaces;

/**
 * 预览页面UI层
 */
public interface IDiyPreviewUiListener{
    /**
     * Reports the publish outcome to the UI as a success flag, a status code and a message.
     */
    void publishThemeCompleted(boolean isSuccess,int code, String message);
}
