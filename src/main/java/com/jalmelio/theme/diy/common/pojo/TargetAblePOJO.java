/*
 * Contract for objects that carry a navigation target as a URI or as type and data.
 */
package com.jalmelio.theme.diy.common.pojo;

import android.net.Uri;

public interface TargetAblePOJO {

    Boolean isTargetAvailable();

    Uri getUri();

    String getTargetType();

    String getTargetData();
}
