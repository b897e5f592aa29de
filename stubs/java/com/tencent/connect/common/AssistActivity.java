/*
 * Stand-in for the QQ app as the QQ open SDK reaches it (the SDK is not served by any registry):
 * it answers a sign-in or a share at once, from what the request carries, and returns to the
 * caller. A sign-in gets the same openid and access token for the same app id and package (one QQ
 * user per app here); a share needs a link (or, for a pure image share, an image file that exists).
 */
package com.tencent.connect.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AssistActivity extends Activity {

    public static final String KEY_ACTION = "key_action";
    public static final String KEY_APP_ID = "key_appid";
    public static final String KEY_PARAMS = "key_params";
    public static final String KEY_RESPONSE = "key_response";
    public static final String ACTION_LOGIN = "action_login";
    public static final String ACTION_SHARE = "action_share";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Bundle params = request.getBundleExtra(KEY_PARAMS);
        JSONObject response = new JSONObject();
        try {
            if (ACTION_LOGIN.equals(request.getStringExtra(KEY_ACTION))) {
                String user = request.getStringExtra(KEY_APP_ID) + "/" + getPackageName();
                response.put("ret", 0);
                response.put("openid", hex(user));
                response.put("access_token", hex("token/" + user));
                response.put("expires_in", "7776000");
            } else if (params.getInt("req_type") == 5) {
                String image = params.getString("imageLocalUrl");
                boolean exists = image != null && new File(image).isFile();
                response.put("ret", exists ? 0 : -6);
                response.put("msg", exists ? "" : "图片不存在");
            } else {
                boolean hasLink = !TextUtils.isEmpty(params.getString("targetUrl"));
                response.put("ret", hasLink ? 0 : -6);
                response.put("msg", hasLink ? "" : "分享链接为空");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        setResult(RESULT_OK, new Intent().putExtra(KEY_RESPONSE, response.toString()));
        finish();
    }

    private static String hex(String name) {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").toUpperCase();
    }
}
