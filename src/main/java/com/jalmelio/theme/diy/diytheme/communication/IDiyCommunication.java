package com.jalmelio.theme.diy.diytheme.communication;

import com.jalmelio.theme.diy.diytheme.entity.DiyLauncherIconBean;
import com.jalmelio.theme.diy.diytheme.entity.DiyOnlineFontBean;
import com.jalmelio.theme.diy.diytheme.entity.DiyPublishThemeResultBean;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeBean;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeClockBean;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeFontBean;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeLauncherIconDecorateBean;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeLockScreenPassworDecorateBean;
import com.jalmelio.theme.diy.diytheme.entity.DiyUploadImgEntity;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface IDiyCommunication {
    /**
     * 初始化自定义主题
     * 创建/指定当前工作中的主题项目
     * @param token         token值
     * @param packagename   包名
     * @param mobileInfo    移动端信息
     * @return DiyThemeBean
     */
    @GET("/app/api.php?do=Project.Init")
    Call<DiyThemeBean> initDiyTheme(@Query("token") String token, @Query("package") String packagename, @Query("mobileInfo") String mobileInfo);

    /**
     * 发布主题
     *
     * @param project       项目数据
     * @param info          主题说明(描述)
     * @param packageName   包名
     * @param mobileInfo    移动端信息
     */
    @FormUrlEncoded
    @POST("/app/api.php?do=Project.Pack")
    Call<DiyPublishThemeResultBean> publishTheme(@Field("token") String token, @Field("project") String project, @Field("info") String info,
                                                 @Query("package") String packageName, @Query("mobileInfo") String mobileInfo);

    /**
     * 上传图片
     *
     * @param source        图片归属
     * @param packageName   包名
     * @param mobileInfo    移动端信息
     * @param file          图片文件
     */
    @Multipart
    @POST("/app/api.php?do=Work.Image")
    Call<DiyUploadImgEntity> uploadImg(@Part("source") RequestBody source, @Part("package") RequestBody packageName, @Part("mobileInfo") RequestBody mobileInfo, @Part MultipartBody.Part file);

    /**
     * 加载数字部件资源库
     * .根据移动端设备信息,请求数字部件资源库
     *
     * @param packageName   包名
     * @param mobileInfo    移动端信息
     * @param page          数字部件面板的页码
     */
    @GET("/app/api.php?do=Res.LockClock")
    Call<DiyThemeClockBean> getClockPartRes(@Query("package") String packageName, @Query("mobileInfo") String mobileInfo, @Query("page") int page);

    /**
     * 加载锁屏面板
     * .根据移动端设备信息,请求锁屏面板资源库
     *
     * @param packageName   包名
     * @param mobileInfo    移动端信息
     * @param page          锁屏面板的页码
     */
    @GET("/app/api.php?do=Res.LockDeco")
    Call<DiyThemeLockScreenPassworDecorateBean> getLockScreenDecorateRes(@Query("package") String packageName, @Query("mobileInfo") String mobileInfo, @Query("page") int page);

    /**
     * 加载图标修饰目录
     * .根据移动端设备信息,请求指定资源库
     *
     * @param packageName   包名
     * @param mobileInfo    移动端信息
     * @param page          资源面板的页码
     */
    @GET("/app/api.php?do=Res.IconDeco")
    Call<DiyThemeLauncherIconDecorateBean> getLauncherIconDecorateRes(@Query("package") String packageName, @Query("mobileInfo") String mobileInfo, @Query("page") int page);

    /**
     * 加载字体资源库
     * .根据移动端设备信息,请求字体资源库
     *
     * @param packageName   包名
     * @param mobileInfo    移动端信息
     * @param page          资源面板的页码
     * @return DiyThemeFontBean
     */
    @GET("/app/api.php?do=Res.Font")
    Call<DiyThemeFontBean> getDiyFontRes(@Query("package") String packageName, @Query("mobileInfo") String mobileInfo, @Query("page") int page);

    /**
     * 加载图标库
     * .根据移动端设备信息,请求图标资源库
     *
     * @param packageName   包名
     * @param mobileInfo    移动端信息
     * @param page          图标库的页码
     */
    @GET("/app/api.php?do=Res.IconPack")
    Call<DiyLauncherIconBean> getDiyLauncherIconRes(@Query("package") String packageName, @Query("mobileInfo") String mobileInfo, @Query("page") int page);

    /**
     * 加载线上字体文件
     * .根据移动端设备信息,请求线上字体文件
     *
     * @param packageName   包名
     * @param mobileInfo    移动端信息
     * @param cnt           字体内容
     * @param fontId        字体id
     */
    @POST("/app/api.php?do=Work.Font")
    Call<DiyOnlineFontBean> getOnlineFontFile(@Query("package") String packageName, @Query("mobileInfo") String mobileInfo, @Query("content") String cnt, @Query("fontId") String fontId);
}
