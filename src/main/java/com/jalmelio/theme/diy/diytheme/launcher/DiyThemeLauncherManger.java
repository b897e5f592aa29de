/*
 * Holds the launcher-theme editing state for one session and builds the two preview screens from
 * it. One shared instance keeps online default apps, the user's modified apps, font ids and
 * colours, icon decorations and paging counts. These live in fields until clearResidualRes resets
 * them. In DIY mode the preview builders split the user's apps across the first and second
 * screens, padding with third-party entries from DiyThemeManger configs. In default mode they show
 * the online app list. Fonts are looked up through DiyCommunicationManager, downloaded to a fixed
 * file name and read back by the typeface getters. Many methods catch any exception, log it, and
 * return an empty list, empty string or null instead of throwing.
 */
package com.jalmelio.theme.diy.diytheme.launcher;

import android.content.Context;
import android.graphics.Typeface;

import com.jalmelio.theme.diy.diytheme.DiyThemeManger;
import com.jalmelio.theme.diy.diytheme.communication.DiyCommunicationManager;
import com.jalmelio.theme.diy.diytheme.entity.DiyLauncherIconBean;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeAppIconDecorate;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeAppInfo;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeConfigs;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeLauncherIconDecorateBean;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeLauncherIconDecorateItem;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeLauncherIconItem;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeProject;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeThirdAppConfig;
import com.jalmelio.theme.diy.diytheme.entity.DiyUploadImgEntity;
import com.jalmelio.theme.diy.diytheme.launcher.interfaces.IDiyLauncherUiListener;
import com.jalmelio.theme.diy.diytheme.utils.DiyThemeConstants;
import com.jalmelio.theme.diy.diytheme.utils.DiyThemeUtils;
import com.jalmelio.theme.diy.utils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DiyThemeLauncherManger {
    private static final String TAG = "DiyThemeLauncherManger";
    /**
     * Lazily created by getInstance. Every caller shares this one object and therefore the same
     * lists and settings until clearResidualRes runs.
     */
    private static DiyThemeLauncherManger mDiyThemeLauncherManger;
    private Context mContext;
    private DiyThemeManger mDiyThemeManger;
    private DiyCommunicationManager mDiyCommunicationManager;
    /**
     * Below 16 user apps (the 8*2 switch), the DIY first screen holds 4 slots; at 16 or more it
     * holds 8. Default mode takes the first 8 online apps.
     */
    private static final int LUNCHER_FIRST_SCREEN_DISPLAY_APP_MIN = 4;
    private static final int LUNCHER_FIRST_SCREEN_DISPLAY_APP_MAX = 8;
    private static final int LUNCHER_SCREEN_DISPLAY_APP_SWITCH = LUNCHER_FIRST_SCREEN_DISPLAY_APP_MAX*2;
    private static final int LUNCHER_SECOND_SCREEN_DISPLAY_COLUMN = 4;
    /**
     * Total page counts from the latest icon and decoration responses, used for paging. They are 0
     * until a request succeeds and again after clearResidualRes.
     */
    private int mLauncherIconTotalPages = 0;
    private int mLauncherIconDecorateTotalPages = 0;
    /**
     * Font id, colour and URL for app labels in default mode. The mDiy trio below holds the same
     * for DIY mode, whose font is saved under a different directory constant.
     */
    private String mAppNameFontId = "";
    private String mAppNameTextColor = "";
    private String mAppNameFontUrl = "";
    private String mDiyAppNameFontId = "";
    private String mDiyAppNameTextColor = "";
    private String mDiyAppNameFontUrl = "";
    /**
     * Selects which branch the preview builders take: user-modified apps with third-party padding,
     * or the online app list.
     */
    private boolean mIsDiyMode = false;
    private boolean mAllowHeadLauncherClick = false;
    private boolean mAllowReelectLauncherWallPaper = false;
    /**
     * The online decoration is replaced whole by setOnlineIconDeco. The DIY decoration is one
     * instance whose fields are overwritten in place, so a reference from
     * getLauncherDiyIconDecoate stays current.
     */
    private DiyThemeAppIconDecorate mOnlineIconDeco = new DiyThemeAppIconDecorate();
    private DiyThemeAppIconDecorate mDiyIconDeco = new DiyThemeAppIconDecorate();
    private List<DiyThemeAppInfo> mDiyAppInfos = new ArrayList<>();
    private List<DiyThemeAppInfo> mOnlineAppInfos = new ArrayList<>();
    /**
     * User edits in first-edit order, kept unique by key through updateUserModifyApp. Index order
     * decides which apps land on the first or the second preview screen.
     */
    private List<DiyThemeAppInfo> mLauncherDiyUserModifyApps = new ArrayList<>();
    private List<DiyThemeLauncherIconDecorateItem> mLauncherIconDecorates = new ArrayList<>();
    private IDiyLauncherUiListener mIDiyLauncherUiListener;

    private static final int USER_UPLOAD_APP_ICON_MAX = 21;
    /**
     * Target totals for the second screen. Third-party entries pad the user apps there up to 6, 10
     * or 14 items, as computed in getLuncerCountSecondThirdNum.
     */
    private static final int oneHalfLineNum = 6;
    private static final int twoHalfLineNum = 10;
    private static final int threeHalfLineNum = 14;
    /**
     * Keeps the application context instead of the caller's, so the long-lived singleton does not
     * hold the caller's context. Also fetches the two shared managers once.
     */
    private DiyThemeLauncherManger(Context context){
        mContext = context.getApplicationContext();
        mDiyThemeManger = DiyThemeManger.getInstance(context);
        mDiyCommunicationManager = DiyCommunicationManager.getInstance(context);
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * the argument. The null check is repeated inside the lock so two threads racing on the first
     * call build only one instance.
     */
    public static DiyThemeLauncherManger getInstance(Context context){
        if (mDiyThemeLauncherManger == null)
        {
            synchronized (DiyThemeLauncherManger.class)
            {
                if (mDiyThemeLauncherManger == null)
                {
                    mDiyThemeLauncherManger = new DiyThemeLauncherManger(context);
                }
            }
        }
        return mDiyThemeLauncherManger;
    }

    /**
     * Replaces the online list with the array's contents in order. The clear runs first, so a null
     * array leaves the list empty once the NullPointerException is caught and logged.
     */
    public void setLauncherOnlineAppInfo(DiyThemeAppInfo[] defaultApps){
        try {
            mOnlineAppInfos.clear();
            for (int i = 0;i<defaultApps.length;i++){
                DiyThemeAppInfo appInfo = defaultApps[i];
                mOnlineAppInfos.add(appInfo);
            }
        }catch (Exception e){
            MXLog.e(TAG,"xdev-setLauncherOnlineAppInfo e="+e.toString());
        }
    }

    /**
     * Returns the live internal list, not a copy. The preview builders set isOnlineIcon on these
     * same objects.
     */
    public List<DiyThemeAppInfo> getOnlineApps(){
        return mOnlineAppInfos;
    }

    public int getLauncherSecondScreenDisplayColumn(){
        return LUNCHER_SECOND_SCREEN_DISPLAY_COLUMN;
    }

    public void setDiyMode(boolean bo){
        mIsDiyMode = bo;
    }

    public boolean isDiyMode(){
        return mIsDiyMode;
    }

    /**
     * Resets session state to its initial values. The UI listener and the online decoration are
     * not touched. The DIY decoration only loses its id and keeps its other fields.
     */
    public void clearResidualRes(){
        mLauncherIconTotalPages = 0;
        mLauncherIconDecorateTotalPages = 0;
        mAppNameFontId = "";
        mAppNameTextColor = "";
        mAppNameFontUrl = "";
        mDiyAppNameFontId = "";
        mDiyAppNameTextColor = "";
        mDiyAppNameFontUrl = "";
        mIsDiyMode = false;
        mDiyAppInfos.clear();
        mOnlineAppInfos.clear();
        mLauncherDiyUserModifyApps.clear();
        mLauncherIconDecorates.clear();
        mAllowReelectLauncherWallPaper = false;
        mAllowHeadLauncherClick = false;
        resetDiyDecorate();
    }

    private void resetDiyDecorate(){
        mDiyIconDeco.id = "";
    }

    public void setAllowHeadLauncherClick(boolean bo){
        mAllowHeadLauncherClick = bo;
    }

    public boolean isAllowHeadLauncherClick(){
        return mAllowHeadLauncherClick;
    }

    public boolean isAllowReelectHeadLauncherWallPaper(){
         return mAllowReelectLauncherWallPaper;
    }

    public void setAllowReelectHeadLauncherWallPaper(boolean reelectLauncherWallPaper){
        mAllowReelectLauncherWallPaper = reelectLauncherWallPaper;
    }

    /**
     * Holds a single listener: a later call replaces it, and null turns off the font-loaded
     * callbacks.
     */
    public void setIDiyLauncherUiListener(IDiyLauncherUiListener iDiyLauncherUiListener){
        mIDiyLauncherUiListener = iDiyLauncherUiListener;
    }

    /**
     * Copies the project's appIcon array into a fresh list on each call. If the project or the
     * array is null, the exception is caught and an empty list is returned.
     */
    public List<DiyThemeAppInfo> getLauncherApps(){
        List<DiyThemeAppInfo> appInfos = new ArrayList<>();
        try {
            DiyThemeProject project = mDiyThemeManger.getProject();
            DiyThemeAppInfo[] defaultApps = project.appIcon;
            for (int i = 0;i<defaultApps.length;i++){
                DiyThemeAppInfo appInfo = defaultApps[i];
                appInfos.add(appInfo);
            }
        }catch (Exception e){
            MXLog.e(TAG,"xdev-getDiyAppInfos e="+e.toString());
        }
        return  appInfos;
    }

    /**
     * Concatenates names with no separator: project apps first, then the single third-party entry.
     * Example: "Phone", "Camera" and third "Music" give "PhoneCameraMusic". A null name appends
     * the text "null".
     */
    public String getLauncherOnlineAppNames(){
        StringBuilder stringBuilder = new StringBuilder();
        try {
            List<DiyThemeAppInfo> mainApps = getLauncherApps();
            for (int i = 0;i<mainApps.size(); i++) {
                DiyThemeAppInfo appInfo = mainApps.get(i);
                stringBuilder.append(appInfo.name);
            }

            List<DiyThemeAppInfo> thirdAps = getDiyLauncherOnlineThridApps();
            for (int i = 0;i<thirdAps.size(); i++) {
                DiyThemeAppInfo appInfo = thirdAps.get(i);
                stringBuilder.append(appInfo.name);
            }
        }catch (Exception e){
            e.printStackTrace();
            MXLog.d(TAG,"xdev-getLauncherOnlineAppNames e="+e.toString());
        }
        return stringBuilder.toString();
    }

    public void setOnlineIconDeco(DiyThemeAppIconDecorate onlineIconDeco){
        mOnlineIconDeco = onlineIconDeco;
    }

    public DiyThemeAppIconDecorate getOnlineIconDeco(){
        return mOnlineIconDeco;
    }

    /**
     * Builds one entry from configs.appshow[0] with fixed key "thirdOne" and data "third". Its
     * value takes the config's show field, and its show takes design. An empty or null appshow
     * throws before the add, so an empty list comes back.
     */
    public List<DiyThemeAppInfo> getDiyLauncherOnlineThridApps(){
        List<DiyThemeAppInfo> appInfos = new ArrayList<>();
        try {
            DiyThemeAppInfo appInfo = new DiyThemeAppInfo();
            DiyThemeConfigs configs = mDiyThemeManger.getConfigs();
            appInfo.key = "thirdOne";
            appInfo.name = configs.appshow[0].name;
            appInfo.data = "third";
            appInfo.value = configs.appshow[0].show;
            appInfo.show = configs.appshow[0].design;
            appInfos.add(appInfo);
        }catch (Exception e){
            e.printStackTrace();
            MXLog.e(TAG,"xdev-getDiyLauncherOnlineThridApps e="+e.toString());
        }
        return  appInfos;
    }

    /**
     * Unlike getLauncherOnlineAppNames, this appends every appshow name, not just the first. An
     * exception part-way returns the names gathered so far.
     */
    public String getLauncherDiyAppNames(){
        StringBuilder stringBuilder = new StringBuilder();
        try {
            DiyThemeProject project = mDiyThemeManger.getProject();
            DiyThemeAppInfo[] defaultApps = project.appIcon;
            for (int i = 0;i<defaultApps.length;i++){
                DiyThemeAppInfo appInfo = defaultApps[i];
                stringBuilder.append(appInfo.name);
            }
            DiyThemeConfigs configs = mDiyThemeManger.getConfigs();
            DiyThemeThirdAppConfig thirdConfigs[] = configs.appshow;

            for (int i = 0;i<thirdConfigs.length;i++){
                DiyThemeThirdAppConfig appConfig = thirdConfigs[i];
                stringBuilder.append(appConfig.name);
            }
        }catch (Exception e){
            e.printStackTrace();
            MXLog.e(TAG,"xdev-getLauncherDiyAppName e="+e.toString());
        }
        return stringBuilder.toString();
    }

    /**
     * Matches by key and copies only value and data onto the stored entry; other fields of the
     * incoming object are dropped. The loop does not break, so every stored entry sharing the key
     * is updated. A new key stores the passed object itself at the end of the list. A stored entry
     * with a null key throws, and the edit is lost after logging.
     */
    public void updateUserModifyApp(DiyThemeAppInfo appInfo){
        MXLog.d(TAG,"xdev-updateUserModifyApp appInfo="+appInfo);
        try {
            boolean isFind = false;
            for (int i = 0; i < mLauncherDiyUserModifyApps.size(); i++) {
                DiyThemeAppInfo diyThemeAppInfo = mLauncherDiyUserModifyApps.get(i);
                MXLog.d(TAG, "xdev-updateUserModifyApp begin key=" + diyThemeAppInfo.key + " data=" + diyThemeAppInfo.data);
                if (diyThemeAppInfo.key.equals(appInfo.key)){
                    isFind = true;
                    diyThemeAppInfo.value = appInfo.value;
                    diyThemeAppInfo.data = appInfo.data;
                }
                MXLog.d(TAG,"xdev-updateUserModifyApp end key="+diyThemeAppInfo.key+" data="+diyThemeAppInfo.data);
            }
            if (!isFind){
                MXLog.d(TAG,"xdev-updateUserModifyApp find");
                mLauncherDiyUserModifyApps.add(appInfo);
            }
        }catch (Exception e){
            e.printStackTrace();
            MXLog.e(TAG,"xdev-updateUserModifyApp e="+e.toString());
        }
    }

    public int getUserModifyNum(){
        int userModifyNum = 0;
        try {
             userModifyNum = mLauncherDiyUserModifyApps.size();
        }catch (Exception e){
            e.printStackTrace();
            MXLog.e(TAG,"xdev-getUserModifyNum e="+e.toString());
        }
        return userModifyNum;
    }

    /**
     * Live list, not a copy; changes made by callers alter what the preview builders see.
     */
    public List<DiyThemeAppInfo> getUserModifyAppList(){
        return mLauncherDiyUserModifyApps;
    }

    /**
     * The id is stored before the URL lookup, even when no URL comes back, and no check is made on
     * the inputs. The font is saved as appNameFont.ttf under DIY_THEME_FONT, the same path
     * getAppNameTypeFace reads. The listener is called right after downLoadFile returns.
     */
    public void setLauncherAppFont(String fontId,String fontContent){
        mAppNameFontId = fontId;
        String fontUrl = mDiyCommunicationManager.getOnlineFontFile(fontContent,fontId);
        mAppNameFontUrl = fontUrl;
        if (fontUrl != null && !fontUrl.isEmpty()) {
            DiyThemeUtils.downLoadFile(fontUrl, DiyThemeConstants.DIY_THEME_FONT,"appNameFont.ttf");
            if (mIDiyLauncherUiListener != null){
                mIDiyLauncherUiListener.loadedAppFont();
            }
        }else {
            MXLog.e(TAG,"xdev-fontUrl="+fontUrl);
        }
    }

    public Typeface getAppNameTypeFace(){
        Typeface typeface = null;
        try {
            // The directory constant is joined directly to the file name with no separator added,
            // matching the two arguments given to downLoadFile. If the file can't be loaded, the
            // exception is caught and null is returned.
            String fontFile = String.format("%s%s",DiyThemeConstants.DIY_THEME_FONT,"appNameFont.ttf");
            typeface = Typeface.createFromFile(fontFile);
        }catch (Exception e){
            e.printStackTrace();
            MXLog.e(TAG,"xdev-getAppNameTypeFace e="+e.toString());
        }
        return  typeface;
    }

    public String getLauncherAppFont(){
        return mAppNameFontId;
    }

    public void setLauncherAppTextColor(String color){
        mAppNameTextColor = color;
    }

    public String getLauncherAppTextColor(){
        return mAppNameTextColor;
    }

    /**
     * Copies fields into the existing mDiyIconDeco instead of keeping deco, then marks it isDiy. A
     * null deco throws on the first assignment, so nothing changes.
     */
    public void setLauncherDiyIconDecoate(DiyThemeLauncherIconDecorateItem deco){
        try {
            mDiyIconDeco.id = deco.id;
            mDiyIconDeco.data = deco.data;
            mDiyIconDeco.draw = deco.draw;
            mDiyIconDeco.mask = deco.mask;
            mDiyIconDeco.shade = deco.shade;
            mDiyIconDeco.background = deco.background;
            mDiyIconDeco.isDiy = true;
        }catch (Exception e){
            e.printStackTrace();
            MXLog.e(TAG,"xdev-setLauncherDiyIconDecoate e="+e.toString());
        }
    }

    public DiyThemeAppIconDecorate getLauncherDiyIconDecoate(){
        return mDiyIconDeco;
    }

    public void setLauncherDiyAppFont(String fontId,String fontContent){
        MXLog.d(TAG,"xdev-setLauncherDiyAppFont fontId="+fontId+" fontContent="+fontContent);
        // Both id and content must be non-empty. Otherwise no field changes and no download starts.
        if (fontId != null && !fontId.isEmpty() && fontContent != null && !fontContent.isEmpty()) {
            mDiyAppNameFontId = fontId;
            String fontUrl = mDiyCommunicationManager.getOnlineFontFile(fontContent, fontId);
            MXLog.d(TAG, "xdev-setLauncherDiyAppFont fontUrl=" + fontUrl);
            mDiyAppNameFontUrl = fontUrl;
            if (fontUrl != null && !fontUrl.isEmpty()) {
                // Uses the DIY font directory constant. getLauncherDiyAppNameTypeFace builds its
                // path from the same constant and file name.
                DiyThemeUtils.downLoadFile(fontUrl, DiyThemeConstants.DIY_THEME_LAUNCHER_DIY_FONT, "appNameFont.ttf");
                if (mIDiyLauncherUiListener != null) {
                    mIDiyLauncherUiListener.loadedAppFont();
                }
            } else {
                MXLog.e(TAG, "xdev-fontUrl=" + fontUrl);
            }
        }
    }

    public Typeface getLauncherDiyAppNameTypeFace(){
        Typeface typeface = null;
        try {
            // Same joining as the online getter; a missing or unreadable file yields null after
            // logging.
            String fontFile = String.format("%s%s",DiyThemeConstants.DIY_THEME_LAUNCHER_DIY_FONT,"appNameFont.ttf");
            typeface = Typeface.createFromFile(fontFile);
        }catch (Exception e){
            e.printStackTrace();
            MXLog.e(TAG,"xdev-getLauncherDiyAppNameTypeFace e="+e.toString());
        }
        return  typeface;
    }

    public String getLauncherDiyAppFont(){
        return mDiyAppNameFontId;
    }

    public void setLauncherAppDiyTextColor(String color){
        mDiyAppNameTextColor = color;
    }

    public String getLauncherAppDiyTextColor(){
        return mDiyAppNameTextColor;
    }

    /**
     * The result depends on isDiyMode and the count n of user apps. Examples: n=1 gives user app
     * 0, then third_0 to third_2; n=7 gives user apps 0 to 3; n=20 gives user apps 0 to 7. Default
     * mode returns online apps 0 to 7 flagged isOnlineIcon. With fewer than 8, the
     * IndexOutOfBoundsException is caught and the apps already added are returned.
     */
    public List<DiyThemeAppInfo> getLauncherPreviewFirstScreenDisplayAppInfo(){
        List<DiyThemeAppInfo> firstScreenApps = new ArrayList<>();
        try {

            if (isDiyMode()){
                //自定义模式
                int userUploadNum = mLauncherDiyUserModifyApps.size();
                MXLog.d(TAG,"xdev-getLauncherPreviewFirstScreenDisplayAppInfo userUploadNum="+userUploadNum);
                // Below 16 user apps the first screen takes at most 4 of them, padded with
                // third-party configs up to 4. At 16 or more, the first 8 user apps are added,
                // in upload order.
                if (userUploadNum < LUNCHER_SCREEN_DISPLAY_APP_SWITCH) {
                     for (int i = 0;i<userUploadNum && i<LUNCHER_FIRST_SCREEN_DISPLAY_APP_MIN;i++){
                         firstScreenApps.add(mLauncherDiyUserModifyApps.get(i));
                     }

                     if (firstScreenApps.size() < LUNCHER_FIRST_SCREEN_DISPLAY_APP_MIN){
                         DiyThemeConfigs configs = mDiyThemeManger.getConfigs();
                         DiyThemeThirdAppConfig thirdConfigs[] = configs.appshow;

                         int needThirdNums = LUNCHER_FIRST_SCREEN_DISPLAY_APP_MIN - firstScreenApps.size();
                         MXLog.d(TAG,"xdev-getLauncherPreviewFirstScreenDisplayAppInfo needThirdNums="+needThirdNums);
                         // Padding takes configs from index 0. The second screen resumes at index
                         // 4 - n, so third keys never repeat between screens. Each padded entry
                         // sets only key, name and value. A too-short appshow stops the padding
                         // after logging.
                         for (int i = 0;i<needThirdNums;i++){
                             DiyThemeThirdAppConfig appConfig = thirdConfigs[i];
                             DiyThemeAppInfo appinfo = new DiyThemeAppInfo();
                             appinfo.key = String.format("%s_%d","third",i);
                             appinfo.name = appConfig.name;
                             appinfo.value = appConfig.show;
                             firstScreenApps.add(appinfo);
                         }
                     }
                }else{
                    for (int i = 0;i<userUploadNum && i<LUNCHER_FIRST_SCREEN_DISPLAY_APP_MAX;i++){
                        firstScreenApps.add(mLauncherDiyUserModifyApps.get(i));
                    }
                }
            }else{
                //默认模式
                List<DiyThemeAppInfo> onlineApps = getOnlineApps();
                for (int i = 0;i<LUNCHER_FIRST_SCREEN_DISPLAY_APP_MAX;i++){
                    DiyThemeAppInfo onlineApp = onlineApps.get(i);
                    onlineApp.isOnlineIcon = true;
                    firstScreenApps.add(onlineApp);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            MXLog.d(TAG,"xdev-getLauncherPreviewFirstScreenDisplayAppInfo e="+e.toString());
        }
        return firstScreenApps;
    }

    /**
     * Continues where the first screen stopped, so it must be called with the same mode and list.
     * Examples: n=7 gives user apps 4 to 6 plus third_0 to third_2 (6 items); n=0 gives third_4 to
     * third_9; n=22 gives user apps 8 to 20 plus third_0 (14 items).
     */
    public List<DiyThemeAppInfo> getLauncherPreviewSecondScreenDisplayAppInfo(){
        List<DiyThemeAppInfo> secondScreenApps = new ArrayList<>();
        try {
            if (isDiyMode()){
                //自定义模式
                int userUploadNum = mLauncherDiyUserModifyApps.size();

                if (userUploadNum < LUNCHER_SCREEN_DISPLAY_APP_SWITCH){
                    addSecondScreenUserModifyApp(secondScreenApps,LUNCHER_FIRST_SCREEN_DISPLAY_APP_MIN,userUploadNum);
                }else{
                    addSecondScreenUserModifyApp(secondScreenApps,LUNCHER_FIRST_SCREEN_DISPLAY_APP_MAX,userUploadNum);
                }

                addSceondScreenThirdApp(secondScreenApps,userUploadNum);

            }else{

                //默认模式
                List<DiyThemeAppInfo> onlineApps = getOnlineApps();
                // Starts after the 8 online apps shown on the first screen; with 8 or fewer, no
                // online app is added here.
                for (int i = LUNCHER_FIRST_SCREEN_DISPLAY_APP_MAX;i<onlineApps.size();i++) {
                    DiyThemeAppInfo onlineApp = onlineApps.get(i);
                    onlineApp.isOnlineIcon = true;
                    secondScreenApps.add(onlineApp);
                }

                List<DiyThemeAppInfo> thirdApps = getDiyLauncherOnlineThridApps();
                for (int i = 0;i<thirdApps.size(); i++) {
                    DiyThemeAppInfo appInfo = thirdApps.get(i);
                    // The third-party entry is explicitly flagged false so it is told apart from
                    // the online apps added above.
                    appInfo.isOnlineIcon = false;
                    secondScreenApps.add(appInfo);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            MXLog.e(TAG,"xdev-getLauncherPreviewSecondScreenDisplayAppInfo e="+e.toString());
        }
        return secondScreenApps;
    }

    /**
     * Adds user apps from index firstNum, at most 13 of them, and nothing when userUploadNum is at
     * most firstNum. Below 16 the cap is never reached (indices 4 to 14 at most); from 16 it keeps
     * indices 8 to 20.
     */
    private void addSecondScreenUserModifyApp(List<DiyThemeAppInfo> apps,int firstNum,int userUploadNum){
        try {
            int secondsScreenLuncherMaxdisplayNum = 13;
            MXLog.d(TAG, "xdev-addSecondScreenUserModifyApp secondScreenMaxUserModifyAppNum=" + secondsScreenLuncherMaxdisplayNum+" firstNum="+firstNum+" userUploadNum="+userUploadNum);
            if (userUploadNum > firstNum) {
                int maxIndex = firstNum+secondsScreenLuncherMaxdisplayNum;
                for (int i = firstNum; i < userUploadNum && i < maxIndex; i++) {
                    DiyThemeAppInfo userApp = mLauncherDiyUserModifyApps.get(i);
                    apps.add(userApp);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            MXLog.e(TAG,"xdev-addSecondScreenUserModifyApp e="+e.toString());
        }
    }

    /**
     * The key uses the absolute config index i, continuing the first screen's numbering. If
     * appshow is shorter than start + num, entries up to the bad index are kept and the rest are
     * dropped after logging.
     */
    private void addSceondScreenThirdApp(List<DiyThemeAppInfo> apps,int userUploadNum){
        try {
            int sceondScreenThirdStartIndex = getLauncherPreviewSecondScreenThirdStartIndex(userUploadNum);
            int sceondScreenThirdNum = getLauncherPreviewSecondScreenThirdNum(userUploadNum);
            MXLog.d(TAG, "xdev-addSceondScreenThirdApp startIndex" +sceondScreenThirdStartIndex+" num="+sceondScreenThirdNum);
            DiyThemeConfigs configs = mDiyThemeManger.getConfigs();
            DiyThemeThirdAppConfig thirdConfigs[] = configs.appshow;

            for (int i = sceondScreenThirdStartIndex;i<sceondScreenThirdNum+sceondScreenThirdStartIndex;i++){
                DiyThemeThirdAppConfig appConfig = thirdConfigs[i];
                DiyThemeAppInfo appinfo = new DiyThemeAppInfo();
                appinfo.key = String.format("%s_%d","third",i);
                appinfo.name = appConfig.name;
                appinfo.value = appConfig.show;
                apps.add(appinfo);
            }
        }catch (Exception e){
            e.printStackTrace();
            MXLog.e(TAG,"xdev-addSceondScreenThirdApp e="+e.toString());
        }
    }

    /**
     * With n at most 4, the first screen consumed 4 - n configs, so the second starts there (n=1
     * starts at 3). For n from 5 to 15, the first screen used none, so it starts at 0. For n of 16
     * or more, n always exceeds 8, giving 0.
     */
    private int getLauncherPreviewSecondScreenThirdStartIndex(int userUploadNum){
        int startIndex = 0;
        if (userUploadNum < LUNCHER_SCREEN_DISPLAY_APP_SWITCH){
            if (userUploadNum > LUNCHER_FIRST_SCREEN_DISPLAY_APP_MIN){
                startIndex = 0;
            }else{
                startIndex = LUNCHER_FIRST_SCREEN_DISPLAY_APP_MIN - userUploadNum;
            }
        }else{
            if (userUploadNum > LUNCHER_FIRST_SCREEN_DISPLAY_APP_MAX){
                startIndex = 0;
            }else{
                startIndex = LUNCHER_FIRST_SCREEN_DISPLAY_APP_MAX - userUploadNum;
            }
        }
        return startIndex;
    }

    /**
     * Below 16, the second screen holds n - 4 user apps; from 16, n - 8, uncapped here though the
     * add is capped at 13. With n at most 4, no user app reaches the second screen, so 6 configs
     * fill it. Example: n=12 gives 8 user apps, so 10 - 8 = 2 configs.
     */
    private int getLauncherPreviewSecondScreenThirdNum(int userUploadNum){
        int num = 0;
        try {
            MXLog.d(TAG, "xdev-getLauncherPreviewSecondScreenThirdNum userUploadNum=" + userUploadNum);
            if (userUploadNum < LUNCHER_SCREEN_DISPLAY_APP_SWITCH) {
                if (userUploadNum > LUNCHER_FIRST_SCREEN_DISPLAY_APP_MIN) {
                    int secondsScreenUserModifyNum = userUploadNum - LUNCHER_FIRST_SCREEN_DISPLAY_APP_MIN;
                    MXLog.d(TAG, "xdev-getLauncherPreviewSecondScreenThirdNum 44 secondsScreenUserModifyNum=" + secondsScreenUserModifyNum + " num=" + num);
                    num = getLuncerCountSecondThirdNum(secondsScreenUserModifyNum);
                } else {
                    num = oneHalfLineNum;
                }
            } else {

                if (userUploadNum > LUNCHER_FIRST_SCREEN_DISPLAY_APP_MAX) {
                    int secondsScreenUserModifyNum = userUploadNum - LUNCHER_FIRST_SCREEN_DISPLAY_APP_MAX;
                    num = getLuncerCountSecondThirdNum(secondsScreenUserModifyNum);
                    MXLog.d(TAG, "xdev-getLauncherPreviewSecondScreenThirdNum 88 secondsScreenUserModifyNum=" + secondsScreenUserModifyNum + " num=" + num);
                } else {
                    num = oneHalfLineNum;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            MXLog.e(TAG,"xdev-getLauncherPreviewSecondScreenThirdNum e="+e.toString());
        }

        return num;
    }

    /**
     * Pads k user apps up to the next of 6, 10 or 14 that is strictly larger. For example, k=3
     * gives 3, k=6 gives 4, and k=13 gives 1. From k=14 on, exactly one config is added.
     */
    private int getLuncerCountSecondThirdNum(int secondsScreenUserModifyNum){
        int num = 0;
        if (secondsScreenUserModifyNum < oneHalfLineNum){
            num = oneHalfLineNum - secondsScreenUserModifyNum;
        }else if (secondsScreenUserModifyNum < twoHalfLineNum){
            num = twoHalfLineNum - secondsScreenUserModifyNum;
        }else if (secondsScreenUserModifyNum < threeHalfLineNum){
            num = threeHalfLineNum - secondsScreenUserModifyNum;
        }else{
            num = 1;
        }

        return num;
    }

    /**
     * Wraps the path in a File and uploads it under the given type. Any exception, including one
     * from a null path, yields null, so callers must check the result.
     */
    public DiyUploadImgEntity upLoadLancherImg(String filePath,String type){
        DiyUploadImgEntity entity = null;
        try {
            File file = new File(filePath);
            entity = mDiyCommunicationManager.uploadImg(type,file);
            MXLog.d(TAG,"xdev-upLoadLancherImg imgEntity="+entity);
        }catch (Exception e){
            e.printStackTrace();
            MXLog.e(TAG,"xdev-upLoadLockScreenImg e="+e.toString());
        }
        return entity;
    }

    /**
     * Requests decoration page 1 and discards the response. Neither the page count nor any list
     * here is updated by this call.
     */
    public void initLauncherIconDecorate(){
        mDiyCommunicationManager.getLauncherIconDecorateRes(1);
    }

    /**
     * Stores the response's page count before copying its list, so a null list still updates the
     * count while an empty list is returned. A failure before that point leaves the previous count
     * in place.
     */
    public List<DiyThemeLauncherIconItem> requestLauncherIcons(int page){
        List<DiyThemeLauncherIconItem> iconitems = new ArrayList<>();
        try {
            DiyLauncherIconBean diyLauncherIconBean = mDiyCommunicationManager.getDiyLauncherIconRes(page);
            mLauncherIconTotalPages = diyLauncherIconBean.data.meta.pages;
            iconitems.addAll(diyLauncherIconBean.data.list);
        }catch (Exception e){
            e.printStackTrace();
            MXLog.e(TAG,"xdev-requestLauncherIcons e="+e.toString());
        }
        return iconitems;
    }

    public int getLauncherIconTotalPages(){
        return mLauncherIconTotalPages;
    }

    /**
     * Same pattern as requestLauncherIcons for decorations; failures here are logged at debug
     * level rather than error.
     */
    public List<DiyThemeLauncherIconDecorateItem> requestLauncherIconDecorateItems(int page){
        List<DiyThemeLauncherIconDecorateItem> result = new ArrayList<>();
        try {
           DiyThemeLauncherIconDecorateBean launcherIconDecorateBean = mDiyCommunicationManager.getLauncherIconDecorateRes(page);
           mLauncherIconDecorateTotalPages = launcherIconDecorateBean.data.meta.pages;
           result.addAll(launcherIconDecorateBean.data.list);
        }catch (Exception e){
         e.printStackTrace();
          MXLog.d(TAG,"xdev-requestLauncherIconDecorateItems e="+e.toString());
        }
        return result;
    }

    public int getLauncherIconDecorateTotalPages(){
        return mLauncherIconDecorateTotalPages;
    }
}
