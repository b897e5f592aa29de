/*
 * Serializable holder of a navigation target, given either as a URI string or as a type plus data
 * pair.
 */
package com.jalmelio.theme.diy.common.pojo;

import android.net.Uri;
import android.text.TextUtils;

import java.io.Serializable;

public class BaseTargetPOJO implements TargetAblePOJO, Serializable {

    public String targetUri;
    public String targetType;
    public String targetData;

    @Override
    public Boolean isTargetAvailable() {
        // A non-empty URI is enough on its own; otherwise both type and data must be non-empty, so
        // a set type with empty data gives false.
        if (!TextUtils.isEmpty(targetUri)) {
            return true;
        }

        return !TextUtils.isEmpty(targetType) && !TextUtils.isEmpty(targetData);
    }

    @Override
    public Uri getUri() {
        // A null URI string yields null rather than being parsed.
        return targetUri == null ? null : Uri.parse(targetUri);
    }

    public String getUriString() {
        return targetUri;
    }

    @Override
    public String getTargetType() {
        return targetType;
    }

    @Override
    public String getTargetData() {
        return targetData;
    }



}
