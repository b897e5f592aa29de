/*
 * Turns any failure from a network call into one exception that carries a number code and a
 * message for the user. The two-argument constructor takes both values as given. The Throwable
 * constructors pass the cause to handle, which checks connectivity first. It then maps the cause's
 * type to a negative local code or, for HTTP failures, to the HTTP status.
 */
package com.jalmelio.common.api;

import android.content.Context;
import android.net.ParseException;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;
import com.jalmelio.common.Env;
import com.jalmelio.common.utils.NetUtils;

import java.io.EOFException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

import retrofit2.adapter.rxjava.HttpException;

/**
 * 描述： Api响应时候的异常
 */
public class ApiException extends RuntimeException {

    // 未知错误
    public static final int UNKNOWN = 0;
    // 网络没有连接，无网络,将自定义状态码为-1
    public static final int NOT_NET = -1;

    // 网络连接超时
    public static final int TIMEOUT = -2;

    // SSL安全证书错误
    public static final int SSL_ERROR = -3;

    // 网络连接错误
    public static final int NET_ERROR = -4;

    // 解析错误
    public static final int JSON_ERROR = -5;

    /**
     * Code for a SocketException that is neither a timeout nor a ConnectException, which handle
     * treats as blocked network access.
     */
    public static final int PERMISSION = -6;
    // 是否更改IP，如果访问网络失败，则设置此开关为true来更换线路
    public boolean isNeedChangeIP = false;
    // 错误码
    private int code;
    //异常消息，注意可能得会是英文，或者Json格式数据
    private String message;
    //原始异常信息
    public String tempMessage;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }

    public ApiException(Throwable e) {
        super();
        // Reads the static application context, so this constructor relies on Env.init having run
        // earlier.
        handle(e, Env.getAppContext());
    }

    public ApiException(Throwable e, Context context) {
        super();
        handle(e, context);
    }

    /**
     * 获取错误码
     * @return 错误码，标识网络连接超时，连接错误，无网络等等。
     */
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        // The Throwable constructors call super() with no detail message, so if handle leaves
        // message empty this returns null.
        return TextUtils.isEmpty(message) ? super.getMessage() : message;
    }

    /**
     * 对异常进行处理
     * 1 网络连接失败，无网络，网络超时等
     * 2 SSL安全证书错误
     * 3 数据解析失败
     * 4 HTTP连接失败
     * <p/>
     * 针对不同的异常，作出相对应的信息展示
     *
     * @param e e
     */
    private void handle(Throwable e, Context context) {
        // Keeps the cause's full toString, including its class name, before message is replaced
        // below.
        tempMessage = e.toString();
        // An ApiException cause arriving while online skips all branches, so code stays at its
        // default 0 and this message is kept as is.
        message = e.getMessage();
        // 没网
        if (!NetUtils.isConnected(context)) {
            code = NOT_NET;
            message = "网络无连接，请检查手机";
        }
        // ApiService中自己定义的异常，这里不作处理
        else if (!(e instanceof ApiException)) {
            // HTTP错误
            if (e instanceof HttpException) {
                HttpException httpE = (HttpException) e;
                // HTTP failures keep the server status as the code, so a 404 response ends its
                // message with ':404'.
                code = httpE.code();
                message = "服务器没能返回正确的数据，（°ο°）抱歉，稍后刷新试试看呗~";
            }
            // 访问超时或连接失败
            else if (e instanceof SocketTimeoutException || e instanceof ConnectException) {
                code = TIMEOUT;
                message = "服务器现在反应有点慢⊙﹏⊙‖∣°，稍后刷新试试看呗~";
            }
            // 域名无法解析
            else if (e instanceof UnknownHostException) {
                code = NET_ERROR;
                message = "网络现在不给力呀(?_?)，重新连接试试看~";
            }
            // 解析数据错误
            else if (e instanceof JsonParseException
                    || e instanceof JSONException
                    || e instanceof EOFException
                    || e instanceof MalformedJsonException
                    || e instanceof ParseException) {
                message = "数据没处理好，（╯＾╰）抱个歉，刷新试试看呗~";
                code = JSON_ERROR;
            }
            // SSL错误
            else if (e instanceof SSLHandshakeException) {
                message = " 系统时间貌似不对，(*_* ) 抱个歉，修正系统时间后，刷新下试试看~";
                code = SSL_ERROR;
            }
            // 访问权限被禁止的错误
            else if (e instanceof SocketException) {
                // ConnectException is a subclass of SocketException, so the timeout branch above
                // must stay first or connection failures would be reported as PERMISSION.
                message = "貌似被禁止联网了（⊙o⊙），开启权限后，再试试哦~";
                code = PERMISSION;
            }
            // 未知错误
            else {
                code = UNKNOWN;
                if (e.getMessage() != null) {
                    message = e.getMessage().toString();
                }
            }
            // Fills in a placeholder when no message exists, then appends the code, so an unknown
            // error without a message becomes the placeholder followed by ':0'.
            if(TextUtils.isEmpty(message)) {
                message = "错误代码";
            }
            message = message + ":" + code;
            // Only this online, non-ApiException path asks the caller to switch lines.
            isNeedChangeIP = true;
            e.printStackTrace();
        }
    }
}
