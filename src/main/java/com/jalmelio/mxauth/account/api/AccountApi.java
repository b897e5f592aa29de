/*
 * Exposes the account server's endpoints as static methods that return Observables. Each method
 * calls the matching method on a Retrofit-generated UserRemoteApi proxy and passes the resulting
 * Observable of ApiResultEntity through ApiRequest.observableHandle, which yields the bare payload
 * type. The proxy is built once, on the first userApi() call, from ApiRequest's Retrofit instance,
 * so that instance must be ready before any method here runs. Two methods use a boolean to choose
 * between an email and a phone endpoint. Two others turn a local file path into a multipart upload
 * when the path names an existing regular file.
 */
package com.jalmelio.mxauth.account.api;

import android.text.TextUtils;

import com.jalmelio.common.api.data.ApiResultEntity;
import com.jalmelio.mxauth.account.pojo.AccountInfoPOJO;
import com.jalmelio.mxauth.account.pojo.AccountPOJO;
import com.jalmelio.mxauth.account.pojo.AllowedProductPOJO;
import com.jalmelio.mxauth.account.pojo.ProfilePOJO;
import com.jalmelio.mxauth.account.pojo.UpdataTokenPOJO;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import rx.Observable;

public class AccountApi {

    /**
     * The phone number and verify code travel in the query, and the password travels as a form
     * field.
     */
    public static Observable<AccountPOJO> register(String phonenum, String password, String verify_code) {

        return ApiRequest.observableHandle(userApi().register(phonenum, password, verify_code));
    }

    public static Observable<AccountPOJO> login(String accountName, String password) {

        return ApiRequest.observableHandle(userApi().login(accountName, password));
    }

    public static Observable<AccountPOJO> oauth(String token, String type) {

        return ApiRequest.observableHandle(userApi().oauth(token, type));
    }

    /**
     * When flag is false the code goes to an email address, and when it is true it goes to a phone
     * number. account must match that choice, because it fills the email or the phonenum query
     * parameter. type is passed through unchanged.
     */
    public static Observable<Boolean> sendVerifyCode(boolean flag, String account, String type) {

        return (!flag)?ApiRequest.observableHandle(userApi().sendEmailVerifyCode(account, type)):
                ApiRequest.observableHandle(userApi().sendPhoneVerifyCode(account, type));
    }

    public static Observable<Boolean> resetPwdByPwd(String oldPassword, String newPassword) {

        return ApiRequest.observableHandle(userApi().resetPwdByPwd(oldPassword, newPassword));
    }

    public static Observable<Boolean> resetPwdByPhone(String oldPassword, String newPassword) {

        return ApiRequest.observableHandle(userApi().resetPwdByPwd(oldPassword, newPassword));
    }

    /**
     * The password goes as a form field. The Boolean result is whatever payload the server
     * returns.
     */
    public static Observable<Boolean> verifyPassword(String password) {

        return ApiRequest.observableHandle(userApi().verifyPassword(password));
    }

    public static Observable<AccountInfoPOJO> getAccountInfo() {

        return ApiRequest.observableHandle(userApi().getAccountInfo());
    }

    /**
     * Reads GET /api/token/info. Storing any token found in the result is left to the caller.
     */
    public static Observable<UpdataTokenPOJO> updateToken(){
        return ApiRequest.observableHandle(userApi().updateToken());
    }

    public static Observable<Boolean> bindThridParty(String type, String accessToken){
        return ApiRequest.observableHandle(userApi().bindThridParty(type, accessToken));
    }

    /**
     * contact is a local file path. If it is non-empty and names an existing file that is not a
     * directory, the file is sent as a UTF-8 text/x-markdown part. Otherwise the endpoint is
     * called with a null part. For example, an empty string or a directory path both take the null
     * branch. OkHttp reads the file when the body is written, so it must still exist at send time.
     */
    public static Observable<Boolean> updateContact(String contact) {
        RequestBody contactFile;
        if (!TextUtils.isEmpty(contact)) {
            File file = new File(contact);
            if (file.exists() && !file.isDirectory()) {
                contactFile =  RequestBody.create(MediaType.parse("text/x-markdown;charset=utf-8"), file);
                return ApiRequest.observableHandle(userApi().updateContact(contactFile));
            }
        }

        return ApiRequest.observableHandle(userApi().updateContact(null));
    }

    /**
     * The token goes in the access_token query parameter, and the server answers with an
     * AccountPOJO.
     */
    public static Observable<AccountPOJO> getTokenByCmcc(String token) {

        return ApiRequest.observableHandle(userApi().getTokenByCmcc(token));
    }

    public static Observable<Boolean> accountCmpassportByCmcc(String token) {

        return ApiRequest.observableHandle(userApi().accountCmpassportByCmcc(token));
    }

    public static Observable<AccountInfoPOJO> accountGetInfoByCmcc(String token) {

        return ApiRequest.observableHandle(userApi().accountGetInfoByCmcc(token));
    }

    /**
     * The token goes in the query and the password in the form body.
     */
    public static Observable<Boolean> setPassword(String token, String password) {

        return ApiRequest.observableHandle(userApi().setPassWord(token, password));
    }

    /**
     * Uses the same flag scheme as sendVerifyCode: false uses the email endpoint and true uses the
     * phone endpoint. account fills the email or phonenum parameter to match.
     */
    public static Observable<Boolean> findPassword(boolean flag, String account, String password, String verify_code) {

        return (!flag)?ApiRequest.observableHandle(userApi().findPasswordByEmail(account, password, verify_code)):
                ApiRequest.observableHandle(userApi().findPasswordByPhone(account, password, verify_code));
    }

    /**
     * The phone number and verify code go in the query, and the password goes as a form field.
     */
    public static Observable<Boolean> bindingPhone(String phonenum, String password, String verify_code) {

        return ApiRequest.observableHandle(userApi().bindingPhone(phonenum, password, verify_code));
    }

    public static Observable<ProfilePOJO> getProfile(){
        return ApiRequest.observableHandle(userApi().getProfile());
    }

    /**
     * avatar is a local image path. When it names an existing regular file, the multipart overload
     * uploads it as an image/jpeg part named avatar. Otherwise the two-argument overload sends
     * only nickname and gender, and the request carries no avatar.
     */
    public static Observable<Boolean> setProfile(String avatar, String nickName, int gender){
        RequestBody imgFile;

        if (!TextUtils.isEmpty(avatar)) {
            File file = new File(avatar);
            if (file.exists() && !file.isDirectory()) {
                imgFile =  RequestBody.create(MediaType.parse("image/jpeg"), file);
                return ApiRequest.observableHandle(userApi().setProfile(imgFile, nickName, gender));
            }
        }
        return ApiRequest.observableHandle(userApi().setProfile(nickName, gender));
    }

    public static Observable<AllowedProductPOJO> getAllowedProduct() {
        return ApiRequest.observableHandle(userApi().getAllowedProduct());
    }

    /**
     * Every static method above reaches the server through this one shared proxy.
     */
    public static UserRemoteApi userApi () {
        return UserApiSingletonHolder.instance;
    }

    /**
     * The JVM initializes this holder's static field on its first access, so the proxy is created
     * lazily and only once, with no explicit locking.
     */
    private static class UserApiSingletonHolder {
        static UserRemoteApi instance = ApiRequest.getInstance().create(UserRemoteApi.class);
    }

    /**
     * Arguments travel as query parameters even on POST, so they are part of the URL rather than
     * the body. Passwords alone go as form fields in the body, out of the URL.
     */
    public interface UserRemoteApi{

        @FormUrlEncoded
        @POST("/api/token/phonenum")
        Observable<ApiResultEntity<AccountPOJO>> register(@Query("phonenum") String phonenum,
                                                          @Field("password") String password,
                                                          @Query("verify_code") String verify_code);

        @FormUrlEncoded
        @POST("/api/token/account")
        Observable<ApiResultEntity<AccountPOJO>> login(@Query("account_name") String accountName,
                                                       @Field("password") String password);

        /**
         * With no fields, this POST has an empty body, and all of its data lives in the query.
         */
        @POST("/api/token/oauth")
        Observable<ApiResultEntity<AccountPOJO>> oauth(@Query("access_token") String token,
                                               @Query("type") String type);

        @POST("/api/verifycode/email")
        Observable<ApiResultEntity<Boolean>> sendEmailVerifyCode(@Query("email") String email,
                                                              @Query("type") String type);

        @POST("/api/verifycode/phonenum")
        Observable<ApiResultEntity<Boolean>> sendPhoneVerifyCode(@Query("phonenum") String phonenum,
                                                                 @Query("type") String type);

        @FormUrlEncoded
        @POST("/api/password/info")
        Observable<ApiResultEntity<Boolean>> resetPwdByPwd(@Field("old_password") String oldPassword,
                                                                @Field("new_password") String newPassword);

        @FormUrlEncoded
        @POST("/api/verifycode/password")
        Observable<ApiResultEntity<Boolean>> verifyPassword(@Field("password") String password);

        @GET("/api/account/info")
        Observable<ApiResultEntity<AccountInfoPOJO>> getAccountInfo();

        @GET("/api/token/info")
        Observable<ApiResultEntity<UpdataTokenPOJO>> updateToken();

        @POST("api/account/oauth")
        Observable<ApiResultEntity<Boolean>> bindThridParty(@Query("type") String type,
                                                                         @Query("access_token") String access_token);

        /**
         * The quote characters in the part name make the Content-Disposition header read
         * name="contact"; filename="contact.txt", so the server sees a file upload without a
         * MultipartBody.Part.
         */
        @Multipart
        @POST("/api/account/contact")
        Observable<ApiResultEntity<Boolean>> updateContact(@Part("contact\"; filename=\"contact.txt") RequestBody contactFile);

        @POST("/api/token/cmpassport")
        Observable<ApiResultEntity<AccountPOJO>> getTokenByCmcc(@Query("access_token") String token);

        @POST("/api/account/cmpassport")
        Observable<ApiResultEntity<Boolean>> accountCmpassportByCmcc(@Query("access_token") String token);

        @GET("/api/account/cmpassport")
        Observable<ApiResultEntity<AccountInfoPOJO>> accountGetInfoByCmcc(@Query("access_token") String token);

        /**
         * access_token travels in the query and password in the form body.
         */
        @FormUrlEncoded
        @POST("/api/password/cmpassport")
        Observable<ApiResultEntity<Boolean>> setPassWord(@Query("access_token") String token,
                                                              @Field("password") String password);

        @FormUrlEncoded
        @POST("/api/password/email")
        Observable<ApiResultEntity<Boolean>> findPasswordByEmail(@Query("email") String email,
                                                           @Field("password") String password,
                                                           @Query("verify_code") String verify_code);

        @FormUrlEncoded
        @POST("/api/password/phonenum")
        Observable<ApiResultEntity<Boolean>> findPasswordByPhone(@Query("phonenum") String phonenum,
                                                             @Field("password") String password,
                                                             @Query("verify_code") String verify_code);


        @FormUrlEncoded
        @POST("/api/account/phonenum")
        Observable<ApiResultEntity<Boolean>> bindingPhone(@Query("phonenum") String phonenum,
                                                                       @Field("password") String password,
                                                                       @Query("verify_code") String verify_code);

        @GET("/api/account/profile")
        Observable<ApiResultEntity<ProfilePOJO>> getProfile();

        /**
         * Same path as the overload below. Java picks an overload by argument list, so a call with
         * a RequestBody gets the multipart form.
         */
        @Multipart
        @POST("/api/account/profile")
        Observable<ApiResultEntity<Boolean>> setProfile(@Part("avatar\"; filename=\"image.jpg") RequestBody multipartBody,
                                                        @Query("nickname") String nickName,
                                                        @Query("gender") int gender);

        /**
         * Not multipart, so nickname and gender go only in the query, and the POST body is empty.
         */
        @POST("/api/account/profile")
        Observable<ApiResultEntity<Boolean>> setProfile(@Query("nickname") String nickname,
                                                        @Query("gender") int gender);

        /**
         * Reads GET /api/product/icon and returns the payload as an AllowedProductPOJO.
         */
        @GET("/api/product/icon")
        Observable<ApiResultEntity<AllowedProductPOJO>> getAllowedProduct();
    }
}
