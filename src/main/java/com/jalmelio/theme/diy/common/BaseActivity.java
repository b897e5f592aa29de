/*
 * Base activity that gives its subclasses toast helpers and navigation driven by URIs. navigation
 * strips the leading slash from the URI path and compares the rest with C.NavPath values. A match
 * opens H5Activity with a rebuilt URL or starts the account login or phone-binding flow; an
 * unknown path shows a toast instead. Clicks are throttled through ClickLimitUtils before any
 * dispatch.
 */
package com.jalmelio.theme.diy.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.jalmelio.mxauth.account.entity.MxAccount;
import com.jalmelio.theme.diy.C;
import com.jalmelio.theme.diy.common.contract.SupperContext;
import com.jalmelio.theme.diy.diytheme.utils.ClickLimitUtils;
import com.jalmelio.theme.diy.utils.TmToast;
import com.jalmelio.theme.diy.webview.activity.H5Activity;

import java.util.Set;

/**
 * 基础Activity
 *
 */
public class BaseActivity extends AppCompatActivity implements SupperContext {
	private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * 公共的Toast提示框
     *
     */
   public  static void toast(Context mContext, String message){
	   Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
   }
    public  static void toast(Context mContext, String message,int duration){
        Toast.makeText(mContext, message, duration).show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         }

    @Override
    public void navigation(String targetUri) {
        // Parses the string and passes it to the Uri overload, which does the checks and the
        // dispatch.
        final Uri uri = Uri.parse(targetUri);
        navigation(uri);
    }

    @Override
    public void navigation(Uri uri) {
        if (uri == null) {
            return;
        }

        // Throttles repeated calls: if ClickLimitUtils refuses the click, the call returns before
        // any path checks.
        if (!ClickLimitUtils.canClick()) {
            return;
        }
        String path = uri.getPath();
        String scheme =uri.getScheme();

        if(null == path || path.length() < 1){
            toast("错误的path");
            return;
        }

        path = path.substring(1);// uri.getPath() ->/path  or /path/path => remove "/"

        if (C.NavPath.chanelH5.equals(path) ) {

            Intent intent = new Intent(this , H5Activity.class);
            intent.setData(uri);
            // The H5 page gets both the raw URI as intent data and a flattened URL built from its
            // query.
            intent.putExtra("url",getUrlFromUri(uri));
            startActivity(intent);

        } else if (C.NavPath.login.equals(path)) {

            String from = uri.getQueryParameter("from");
            MxAccount.login(this , from);

        } else if (C.NavPath.bind.equals(path)) {

            String from = uri.getQueryParameter("from");
            MxAccount.bindPhone(this ,from );

        } else {
            toast( path + "<- 不认识这个玩意");
        }
    }

    /**
     * 后续处理下
     */
    @Deprecated
    private String getUrlFromUri(Uri uri ){

        StringBuilder urlBuilder = new StringBuilder();
        Set<String> names = uri.getQueryParameterNames();
        urlBuilder.append(uri.getQueryParameter("url"));
        String value = null;
        for(String name : names){
            if("url".equals(name)) continue;
            value = uri.getQueryParameter(name);
            urlBuilder.append(urlBuilder.indexOf("?") < 0 ? "?" : "&").append( name).append("=").append( Uri.encode(value));
        }
        return urlBuilder.toString();
    }

    @Override
    public void toast(String message) {
        // The instance toast goes through TmToast, while the two static helpers above call Toast
        // directly.
        TmToast.Toast(this, message, Toast.LENGTH_SHORT);
    }
}
