/*
 * Declares the one callback through which a finished publish hands back its result bean.
 */
package com.jalmelio.theme.diy.diytheme.preview.interfaces;

import com.jalmelio.theme.diy.diytheme.entity.DiyPublishThemeResultBean;

/**
 * 预览交互
 */
public interface IDiyPreviewCommunicationListener {
    void publishThemeCompleted(DiyPublishThemeResultBean publishThemeResultBean);
}
