/*
 * Declares host services for showing a toast and navigating by URI string or Uri.
 */
package com.jalmelio.theme.diy.common.contract;

import android.net.Uri;

public interface SupperContext {

    void toast(String message);

    void navigation(String uri);

    void navigation(Uri uri);
}
