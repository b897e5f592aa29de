/*
 * Keeps the editing state of a DIY lock screen in one shared instance: clock placement and zoom,
 * the number-lock digit labels, color, background and font, and the unlock text and its font.
 * Clock edges come from coordinates the view stored through setClockDisplayInfo, or, while those
 * still hold -1, from DiyClockConfig scaled by getDisplayClockRate and clamped to the screen and
 * status-bar band. Font setters build the text to render, get a URL from DiyCommunicationManager,
 * download it to a fixed file name and notify a UI listener; the typeface getters read those files
 * back. Paged resource replies come in through the inner listener, which forwards them to the UI
 * listeners.
 */
package com.jalmelio.theme.diy.diytheme.lockscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.diytheme.DiyThemeManger;
import com.jalmelio.theme.diy.diytheme.communication.DiyCommunicationManager;
import com.jalmelio.theme.diy.diytheme.entity.DiyClockConfig;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeClockBean;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeClockListItem;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeLockScreenDecorateItem;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeLockScreenPassworDecorateBean;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeProject;
import com.jalmelio.theme.diy.diytheme.entity.DiyUploadImgEntity;
import com.jalmelio.theme.diy.diytheme.lockscreen.interfaces.IDiyLockScreenClockUiListener;
import com.jalmelio.theme.diy.diytheme.lockscreen.interfaces.IDiyLockScreenCommunicationListener;
import com.jalmelio.theme.diy.diytheme.lockscreen.interfaces.IDiyLockScreenUiListener;
import com.jalmelio.theme.diy.diytheme.lockscreen.interfaces.IDiyPasswordSettingUiListener;
import com.jalmelio.theme.diy.diytheme.utils.DiyThemeConstants;
import com.jalmelio.theme.diy.diytheme.utils.DiyThemeUtils;
import com.jalmelio.theme.diy.utils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DiyThemeLockScreenManger {

    private final static String   TAG = "DiyThemeLockScreenManger";

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static DiyThemeLockScreenManger mDiyThemeLockScreenManger;
    /**
     * Declared with an empty list; nothing in this class adds to it or reads it.
     */
    private List<DiyThemeLockScreenDecorateItem> mLockScreenDecorates = new ArrayList<DiyThemeLockScreenDecorateItem>();
    /**
     * Owned copy filled field by field in setClockConfig, so later changes to the caller's object
     * do not reach it.
     */
    private DiyClockConfig mDiyClockConfig = new DiyClockConfig();

    private Context mContext;
    private IDiyLockScreenClockUiListener mIDiyLockScreenClockUiListener;
    private IDiyPasswordSettingUiListener mIDiyPasswordSettingUiListener;
    private IDiyLockScreenUiListener   mIDiyLockScreenNumLockUiListener;
    private IDiyLockScreenUiListener   mIDiyLockScreenUnLockUiListener;
    /**
     * Settable through setDiyLockScreenUiListener, but no method here calls it.
     */
    private IDiyLockScreenUiListener   mIDiyLockScreenUiListener;
    private DiyThemeManger      mDiyThemeManger;
    private DiyCommunicationManager mDiyCommunicationManager;
    private DiyLockScreenCommunication  mDiyLockThemeCommunicationListener;

    /**
     * Ten digit labels at indexes 0 to 9, default "1" to "9" then "0"; the number-lock font
     * request is built from their current values.
     */
    private String[] mNumberLockTxt = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};
    private String mNumberLockFontId = "";
    private String mNumberLockBackGround = "";
    private String mNumberLockColor = "";
    private String mNumberLockFontUrl = "";
    private String mUnlockFontUrl = "";
    private String mUnlockFontId = "";
    private String mUnlockTxt = "";

    private int mClockResTotalPapge = 0;
    private int mLockScreenDecorateTotalPages = 0;

    /**
     * Each clock edge holds CLOCK_INFO_INIT_VALUE until the view stores a position, and the
     * getters derive a position from the config while it does; a stored coordinate of exactly -1
     * therefore counts as unset.
     */
    private int mClockLeft = CLOCK_INFO_INIT_VALUE;
    private int mClockTop = CLOCK_INFO_INIT_VALUE;
    private int mClockRight = CLOCK_INFO_INIT_VALUE;
    private int mClockBottom = CLOCK_INFO_INIT_VALUE;
    private int mClockSelectedIndex = 0;
    /**
     * Pixel sizes read from dimension resources by initSize when the instance is built; they are
     * static and shared, and the unlock zoom limits are their ratios.
     */
    public static  int sDiyUnlockTextMaxSize;
    public static  int sDiyUnlockTextMinSize;
    public static  int sDiyUnlockTextNormalSize;
    private float   mUnlcokTextZoomScale = 1.0f;
    private float   mClockZoomScale = 1.0f;
    private boolean mAllowHeadLockScreenClick = false;
    private boolean mAllowReelectHeadLockScreenWallPaper = false;

    /**
     * Horizontal pixels of movement that change a zoom scale by 1.0: 400 for the unlock text, 500
     * for the clock.
     */
    private static final float UNLOCK_MOVE_X_INFLUENCE_SCALE_VALUE = 400;
    private static final float CLOCK_MOVE_X_INFLUENCE_SCALE_VALUE = 500;
    /**
     * The clock zoom stays in 0.5 to 1, so a gesture can shrink the clock but never enlarge it
     * past its base size.
     */
    private static final float CLOCK_ZOOM_MIN_SCALE = 0.5f;
    private static final float CLOCK_ZOOM_MAX_SCALE = 1f;
    private final static int CLOCK_INFO_INIT_VALUE = -1;

    /**
     * Receives paged replies from DiyCommunicationManager, unpacks page, page count and item list,
     * and hands them to the matching UI listener.
     */
    private class DiyLockScreenCommunication implements IDiyLockScreenCommunicationListener{

        @Override
        public void requestClockResCompleted(DiyThemeClockBean diyThemeClockBean) {
            List<DiyThemeClockListItem> clockListItems = new ArrayList<DiyThemeClockListItem>();
            int curPage = 0;
            int totalPage = 0;
            // A null bean, or a null anywhere along data, meta or list, makes the fields below
            // throw; the exception is caught, so the UI still gets a reply. If meta is missing it
            // gets page 0 of 0 and an empty list; if only list is null, page and total are already
            // set when addAll throws, so real page numbers come with an empty list.
            if(null != diyThemeClockBean){
                try {
                    curPage = diyThemeClockBean.data.meta.page;
                    totalPage = diyThemeClockBean.data.meta.pages;
                    clockListItems.addAll(diyThemeClockBean.data.list);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            // Replies are dropped when no clock UI listener is set.
            if(null != mIDiyLockScreenClockUiListener){
                mIDiyLockScreenClockUiListener.requestClockResCompleted(curPage, totalPage, clockListItems);
            }
        }

        @Override
        public void requestLockScreenDecorateCompleted(DiyThemeLockScreenPassworDecorateBean passwordDecorateBean) {
            List<DiyThemeLockScreenDecorateItem> decorateList = new ArrayList<DiyThemeLockScreenDecorateItem>();
            int curPage = 0;
            int totalPage = 0;
            // Same unpacking and fallbacks as the clock reply, for password decorations.
            if(null != passwordDecorateBean){
                try {
                    curPage = passwordDecorateBean.data.meta.page;
                    totalPage = passwordDecorateBean.data.meta.pages;
                    decorateList.addAll(passwordDecorateBean.data.list);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            if(null != mIDiyPasswordSettingUiListener){
                mIDiyPasswordSettingUiListener.requestLockScreenDecorateCompleted(curPage, totalPage, decorateList);
            }

        }
    }

    /**
     * Keeps the application context, not the caller's, so an Activity passed in is not held. The
     * inner listener must exist before it is registered with the communication manager, and
     * registration here means replies arrive as soon as requests are made.
     */
    private DiyThemeLockScreenManger(Context context){
        mContext = context.getApplicationContext();
        mDiyCommunicationManager = DiyCommunicationManager.getInstance(context);
        mDiyThemeManger = DiyThemeManger.getInstance(context);
        mDiyLockThemeCommunicationListener = new DiyLockScreenCommunication();
        mDiyCommunicationManager.setLockScreenListener(mDiyLockThemeCommunicationListener);
        initSize(context);
    }

    /**
     * Double-checked lock: only the first call builds the instance, and the context of later calls
     * is ignored.
     */
    public static DiyThemeLockScreenManger getInstance(Context context){
        if(mDiyThemeLockScreenManger == null){
            synchronized (DiyThemeLockScreenManger.class){
                if(mDiyThemeLockScreenManger == null){
                    mDiyThemeLockScreenManger = new DiyThemeLockScreenManger(context);
                }
            }
        }
        return mDiyThemeLockScreenManger;
    }

    /**
     * Overwrites the static text sizes; the unlock zoom limits depend on these being set before
     * getUnlockFontZoomScale runs.
     */
    private void initSize(Context context){
        sDiyUnlockTextMaxSize = context.getResources().getDimensionPixelSize(R.dimen.diy_unlock_txt_max_size);
        sDiyUnlockTextNormalSize = context.getResources().getDimensionPixelSize(R.dimen.diy_unlock_txt_size);
        sDiyUnlockTextMinSize = context.getResources().getDimensionPixelSize(R.dimen.diy_unlock_txt_min_size);
    }

    /**
     * Accepts null, which stops decoration replies from being forwarded.
     */
    public void setIDiyPasswordSettingUiListener(IDiyPasswordSettingUiListener listener){
        mIDiyPasswordSettingUiListener = listener;
    }

    /**
     * Ignores null, so once set the clock listener can only be replaced, never cleared.
     */
    public void setIDiyLockScreenClockUiListener(IDiyLockScreenClockUiListener listener){
        if(null != listener){
            mIDiyLockScreenClockUiListener = listener;
        }
    }

    /**
     * Copies six fields into the owned config; a null argument throws on the first read, which is
     * caught and logged, leaving every field unchanged.
     */
    public void setClockConfig(DiyClockConfig clockConfig){
        try {
            mDiyClockConfig.x = clockConfig.x;
            mDiyClockConfig.y = clockConfig.y;
            mDiyClockConfig.width = clockConfig.width;
            mDiyClockConfig.height = clockConfig.height;
            mDiyClockConfig.targetw = clockConfig.targetw;
            mDiyClockConfig.targeth = clockConfig.targeth;
        }catch(Exception e){
            MXLog.e(TAG, "dev1-setClockConfig e=" + e.toString());
        }
    }

    /**
     * Returns the owned instance itself, so changes made through it affect later position math.
     */
    public DiyClockConfig getDiyClockConfig(){
        return mDiyClockConfig;
    }

    public void setUnlockTxt(String txt){
        mUnlockTxt = txt;
    }

    public String getUnlockTxt(){
        return mUnlockTxt;
    }

    public void setSelectedClockIndex(int index){
        mClockSelectedIndex = index;
    }

    public int getSelectedClockIndex(){
        return mClockSelectedIndex;
    }

    /**
     * Resets per-project state, clock position and zooms, flags and the digit labels; listeners,
     * the clock config and the downloaded font files are left as they are.
     */
    public void clearResidualRes(){
        mLockScreenDecorateTotalPages = 0;
        mClockResTotalPapge = 0;
        mNumberLockBackGround = "";
        mUnlockTxt = "";
        mNumberLockColor = "";
        mNumberLockFontId = "";
        mNumberLockFontUrl = "";
        mUnlockFontId = "";
        mUnlockFontUrl = "";
        mClockSelectedIndex = 0;
        mUnlcokTextZoomScale = 1f;
        mClockZoomScale = 1f;
        mAllowHeadLockScreenClick = false;
        mAllowReelectHeadLockScreenWallPaper = false;
        mClockLeft = CLOCK_INFO_INIT_VALUE;
        mClockTop = CLOCK_INFO_INIT_VALUE;
        mClockRight = CLOCK_INFO_INIT_VALUE;
        mClockBottom = CLOCK_INFO_INIT_VALUE;
        initNumberLockTxt();
    }

    /**
     * Writes into the existing array instead of replacing it, so arrays returned earlier by
     * getNumberLockText see the reset.
     */
    private void initNumberLockTxt(){
        try {
            mNumberLockTxt[0] = "1";
            mNumberLockTxt[1] = "2";
            mNumberLockTxt[2] = "3";
            mNumberLockTxt[3] = "4";
            mNumberLockTxt[4] = "5";
            mNumberLockTxt[5] = "6";
            mNumberLockTxt[6] = "7";
            mNumberLockTxt[7] = "8";
            mNumberLockTxt[8] = "9";
            mNumberLockTxt[9] = "0";
        }catch(Exception e){
            e.printStackTrace();
            MXLog.e(TAG, "dev1-initNumberLockTxt e=" + e.toString());
        }
    }

    /**
     * Sets the clock back to its config-derived position and base zoom; the next getClockDisplay*
     * call recomputes from mDiyClockConfig.
     */
    public void clearMoveInfo() {
        mClockLeft = CLOCK_INFO_INIT_VALUE;
        mClockTop = CLOCK_INFO_INIT_VALUE;
        mClockRight = CLOCK_INFO_INIT_VALUE;
        mClockBottom = CLOCK_INFO_INIT_VALUE;
        mClockZoomScale = 1f;
    }

    /**
     * Uses the stored left edge once set; otherwise scales config x and width by the display rate
     * and clamps. Example: x 100, width 400, rate 1.5 and screen 1080 give left 150 and width 600;
     * the limit is 1080 - 600 = 480, so 150 is kept.
     */
    public int getClockDisplayLeft(int screenWidth, int screenHeight){
        int validLeft = 0;
        try {
            if (CLOCK_INFO_INIT_VALUE != mClockLeft) {
                validLeft = mClockLeft;
            } else {
                int x = mDiyClockConfig.x;
                float rate = getDisplayClockRate(screenWidth, screenHeight);
                int left = (int) (x * rate);
                int scaledWidth = (int) (mDiyClockConfig.width * rate);
                // The same value is passed as view and valid width, so the offset inside the clamp
                // is 0.
                validLeft = getValidClockLeftX(screenWidth, scaledWidth, scaledWidth, left);
                MXLog.d(TAG, "dev1- getClockDisplayLeft mDiyClockConfig:"+mDiyClockConfig +" left="+left+" rate="+rate+" mClockLeft="+mClockLeft+" validLeft="+validLeft);
            }
        }catch(Exception e){
            e.printStackTrace();
            MXLog.e(TAG, "dev1-dev2 getClockDisplayLeft e=" + e.toString());
        }
        return validLeft;
    }

    /**
     * Clamps left into offX to screenWidth - validWidth + offX, where offX is minus half the gap
     * between view and valid width. Example: screen 1080, both widths 400, offX 0: left 800
     * becomes 680, left -10 becomes 0.
     */
    public int  getValidClockLeftX(int screenWidth, int viewWidth, int validWidth, int left){
        int offX = -((viewWidth - validWidth) / 2);
        int validLeftX = 0;
        MXLog.d(TAG, "dev1-getValidClockLeftX offX=" + offX);
        int leftTemp = screenWidth - validWidth + offX;
        // The lower bound is tested first, so if the screen is narrower than validWidth the result
        // is offX.
        if(left <= offX){
            validLeftX = offX;
        }else if(left >= leftTemp){
            validLeftX = leftTemp;
        }else{
            validLeftX = left;
        }
        return validLeftX;
    }

    /**
     * Mirrors getClockDisplayLeft on y and height, but clamps against the status bar and the
     * unlock-clock top instead of the screen edges.
     */
    public int getClockDisplayTop(int screenWidth, int screenHeight){
        int validTop = 0;
        try{
            if(CLOCK_INFO_INIT_VALUE != mClockTop){
                validTop = mClockTop;
            }else{
                int y = mDiyClockConfig.y;
                float rate = getDisplayClockRate(screenWidth, screenHeight);
                int top = (int)(y * rate);
                int scaledHeight = (int) (mDiyClockConfig.height * rate);
                validTop = getValidClockLeftY(screenHeight, scaledHeight, scaledHeight, top);
                MXLog.d(TAG, "dev1-getClockDisplayTop mDiyClockConfig:"+mDiyClockConfig +" top="+top+" mClockTop="+mClockTop+" validTop="+validTop);
            }
        }catch(Exception e){
            e.printStackTrace();
            MXLog.e(TAG, "dev1-dev2 getClockDisplayTop e=" + e.toString());
        }
        return validTop;
    }

    /**
     * Keeps the clock between the status bar and the point where its bottom meets
     * getUnLockClockTop. Example: status bar 60, unlock top 1500, height 300, offset 0 give a 60
     * to 1200 range; top 30 becomes 60 and 1300 becomes 1200. If minY exceeds maxY the minimum
     * wins.
     */
    public int getValidClockLeftY(int screenHeight, int viewHeight, int validHeight, int top){
        int offY = -((viewHeight - validHeight) / 2);
        int validLeftY = 0;
        int maxY = mDiyThemeManger.getUnLockClockTop(screenHeight) - validHeight + offY;
        int minY = mDiyThemeManger.getStatusBarHeight(screenHeight) + offY;
        MXLog.d(TAG, "dev1-getValidLeftY maxY=" + maxY + " status=" + mDiyThemeManger.getStatusBarHeight(screenHeight));
        if(top <= minY){
            validLeftY = minY;
        }else if(top >= maxY){
            validLeftY = maxY;
        }else{
            validLeftY = top;
        }
        return validLeftY;
    }

    /**
     * Stores all four edges together, which switches every getClockDisplay* getter from derived to
     * stored values; clearMoveInfo switches them back.
     */
    public void setClockDisplayInfo(int left, int top, int right, int bottom){
        mClockTop = top;
        mClockLeft = left;
        mClockRight = right;
        mClockBottom = bottom;
    }

    /**
     * While unset, right is the left edge, stored or derived, plus the config width scaled by the
     * same rate.
     */
    public int getClockDisplayRight(int screenWidth, int screenHeight){
        int validRight = 0;
        try{
            if(CLOCK_INFO_INIT_VALUE != mClockRight){
                validRight = mClockRight;
            }else{
                float rate = getDisplayClockRate(screenWidth, screenHeight);
                validRight = getClockDisplayLeft(screenWidth, screenHeight) + (int)(mDiyClockConfig.width * rate);
            }
        }catch(Exception e){
            e.printStackTrace();
            MXLog.e(TAG, "dev1-getClockDisplayRight e=" + e.toString());
        }
        return validRight;
    }

    /**
     * While unset, bottom is the top edge plus the config height scaled by the display rate,
     * matching how getClockDisplayTop clamps.
     */
    public int getClockDisplayBottom(int screenWidth, int screenHeight){
        int validBottom = 0;
        try{
            if(CLOCK_INFO_INIT_VALUE != mClockBottom){
                validBottom = mClockBottom;
            }else{
                float rate = getDisplayClockRate(screenWidth, screenHeight);
                validBottom = getClockDisplayTop(screenWidth, screenHeight) + (int)(mDiyClockConfig.height * rate);
            }
        }catch(Exception e){
            e.printStackTrace();
            MXLog.e(TAG, "dev1-getClockDisplayBottom e=" + e.toString());
        }
        return validBottom;
    }

    /**
     *转换后需要显示的锁屏时钟的图片需要放大率，也就是输出图片与输出宽高的比率，并算出需要的放大率
     */
    public float getDisplayClockRate(int screenWidth, int screenHeight){
        // The larger of the two screen-to-target ratios is used, so the scaled clock fills the
        // screen in both axes. Example: target 720x1280 on 1080x2340 gives 1.5 and about 1.83, so
        // 1.83. If the project, clock or conf is null the exception is caught and the rate stays
        // 1.
        float rate = 1f;
        try{
            DiyThemeProject project = mDiyThemeManger.getProject();
            int targetw = project.clock.conf.targetw;
            int targeth = project.clock.conf.targeth;
            float widthRate = ((float) screenWidth) / targetw;
            float heightRate = ((float) screenHeight) / targeth;
            MXLog.d(TAG, "dev1-getDisplayClockRate targetw="+targetw+" targeth="+targeth+" screenWidth="+screenWidth
            +" screenHeight="+screenHeight+" widthRate="+widthRate +" heightRate="+heightRate);
            if(widthRate >= heightRate){
                rate = widthRate;
            }else{
                rate = heightRate;
            }
        }catch(Exception e){
            e.printStackTrace();
            MXLog.e(TAG, "dev1-getDisplayClockRate e=" + e.toString());
        }
        return rate;
    }

    public boolean isAllowHeadLockScreenClick(){
        return mAllowHeadLockScreenClick;
    }

    public void setAllowHeadLockScreenClick(boolean isAllow){
        mAllowHeadLockScreenClick = isAllow;
    }

    public boolean isAllowReelectHeadLockScreenWallPaper(){
        return mAllowReelectHeadLockScreenWallPaper;
    }

    public void setAllowReelectHeadLockScreenWallPaper(boolean isAllow){
        mAllowReelectHeadLockScreenWallPaper = isAllow;
    }

    public void setNumberLockColor(String color){
        // Null or empty is ignored, so the previous color stays until clearResidualRes resets it
        // to an empty string.
        if((null != color) && !color.isEmpty()){
            mNumberLockColor = color;
        }
    }

    public String getNumberLockColor(){
        return mNumberLockColor;
    }

    /**
     * Indexes outside 0 to 9 are ignored; a changed label is only reflected in the font after
     * setNumberLockFont is called again.
     */
    public void setNumberLockTxt(int index, String numTxt){
        if((index >=0) && (index < mNumberLockTxt.length)) {
            mNumberLockTxt[index] = numTxt;
        }
    }

    /**
     * Unlike the setter, no range check: an index outside 0 to 9 throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getNumberLockTxt(int index){
        return mNumberLockTxt[index];
    }

    /**
     * Returns the live array, not a copy; writes through it change the labels used for the font
     * request.
     */
    public String[] getNumberLockText(){
        return mNumberLockTxt;
    }

    public synchronized void setNumberLockBackGround(String backGround){
        mNumberLockBackGround = backGround;
    }

    public synchronized String getNumberLockBackGround(){
        return mNumberLockBackGround;
    }

    /**
     * 获取数字锁屏字体的临时字库
     */
    public synchronized void setNumberLockFont(String fontId){
        // Null or empty font ids are ignored. The ten labels are joined in index order,
        // "1234567890" by default, and sent with the id; the URL goes to downLoadFile under the
        // fixed name numLockFont.ttf, and the number-lock listener is then told to reload.
        if((null != fontId) && !fontId.isEmpty()){
            mNumberLockFontId = fontId;
            String fontContent = "";
            for(int i = 0; i < mNumberLockTxt.length; ++i){
                fontContent = String.format("%s%s", fontContent, mNumberLockTxt[i]);
            }
            String fontUrl = mDiyCommunicationManager.getOnlineFontFile(fontContent, fontId);
            mNumberLockFontUrl = fontUrl;
            DiyThemeUtils.downLoadFile(fontUrl, DiyThemeConstants.DIY_THEME_FONT, "numLockFont.ttf");
            if(null != mIDiyLockScreenNumLockUiListener){
                mIDiyLockScreenNumLockUiListener.loadedNumLockFontFile();
            }
        }
    }

    public synchronized String getNumberLockFontUrl(){
        return mNumberLockFontUrl;
    }

    public synchronized String getNumberLockFont(){
        return mNumberLockFontId;
    }

    /**
     * 获取临时字体文件
     */
    public Typeface getNumLockTypeFace(){
        // Reads back the file written by setNumberLockFont; the directory constant and file name
        // are joined with no separator added, and any failure, such as a missing file, yields
        // null.
        Typeface typeFace = null;
        try {
            String fontFile = String.format("%s%s", DiyThemeConstants.DIY_THEME_FONT, "numLockFont.ttf");
            typeFace = Typeface.createFromFile(fontFile);
        }catch (Exception e){
            e.printStackTrace();
            MXLog.e(TAG, "dev1-getNumLockTypeFace e=" + e.toString());
        }
        return  typeFace;
    }

    /**
     * Scale is 1 plus moveSum / 400, clamped to the resource size ratios. Example: with max,
     * normal and min sizes of 48, 32 and 24, moveSum 200 gives 1.5 which is exactly the max, and
     * -200 gives 0.5 which is raised to 0.75.
     */
    public float getUnlockFontZoomScale(int moveSum){
        float temScale = moveSum / UNLOCK_MOVE_X_INFLUENCE_SCALE_VALUE;
        float scale = 1 + temScale;
        MXLog.d(TAG, " getUnlockFontZoomScale temScale ="+temScale+" scale="+scale);
        if(scale >= getUnlockFontMaxZoomScale()){
            scale = getUnlockFontMaxZoomScale();
        }else if(scale <= getUnlockFontMinZoomScale()){
            scale = getUnlockFontMinZoomScale();
        }
        return scale;
    }

    public void setUnlockTextZoomScale(float scale){
        mUnlcokTextZoomScale = scale;
    }

    public float getUnlockTextZoomScale(){
        return mUnlcokTextZoomScale;
    }

    /**
     * Both limits divide by the normal size, so they are only meaningful after initSize has run.
     */
    private float getUnlockFontMinZoomScale(){
        return ((float)sDiyUnlockTextMinSize) / sDiyUnlockTextNormalSize;
    }

    private float getUnlockFontMaxZoomScale(){
        return ((float)sDiyUnlockTextMaxSize) / sDiyUnlockTextNormalSize;
    }

    /**
     * 获取解锁文字的临时字库
     */
    public synchronized void setUnlockFont(String fontId, String text){
        // Both the font id and the text must be non-empty; unlike the number lock, the caller
        // passes the text, and mUnlockTxt is not updated here.
        if((null != fontId) && !fontId.isEmpty() && (null != text) &&  !text.isEmpty()){
            String fontUrl = mDiyCommunicationManager.getOnlineFontFile(text, fontId);
            mUnlockFontUrl = fontUrl;
            mUnlockFontId = fontId;
            DiyThemeUtils.downLoadFile(fontUrl, DiyThemeConstants.DIY_THEME_FONT, "unLockFont.ttf");
            if(null != mIDiyLockScreenUnLockUiListener){
                mIDiyLockScreenUnLockUiListener.loadedUnLockFontFile();
            }
        }
    }

    public String getUnlockFontId(){
        return mUnlockFontId;
    }

    public synchronized String getUnlockFontUrl(){
        return mUnlockFontUrl;
    }

    /**
     * 获取临时字体文件
     */
    public Typeface getUnlockTypeFace(){
        // Same lookup as getNumLockTypeFace, for unLockFont.ttf; returns null if the file cannot
        // be loaded.
        Typeface fontTypeFace = null;
        try{
            String fontFile = String.format("%s%s", DiyThemeConstants.DIY_THEME_FONT, "unLockFont.ttf");
            fontTypeFace = Typeface.createFromFile(fontFile);
        }catch(Exception e){
            e.printStackTrace();
            MXLog.e(TAG, "dev1-getUnlockTypeFace e=" + e.toString());
        }
        return fontTypeFace;
    }

    /**
     * Only null and empty fail; whitespace such as "  " counts as valid.
     */
    public boolean isValidUnlockContext(String context){
        boolean isValid = false;
        if((null != context) && !context.isEmpty()){
            isValid = true;
        }
        return isValid;
    }

    public void setIDiyLockScreenNumLockUiListener(IDiyLockScreenUiListener listener){
        mIDiyLockScreenNumLockUiListener = listener;
    }

    public void setIDiyLockScreenUnLockUiListener(IDiyLockScreenUiListener listener){
        mIDiyLockScreenUnLockUiListener = listener;
    }

    public void setDiyLockScreenUiListener(IDiyLockScreenUiListener listener){
        mIDiyLockScreenUiListener = listener;
    }

    public Drawable getDisplayNumLockBackGroundImg(String imgPath){
        Drawable imgDrawable = null;
        Bitmap imgBitMap = null;
        try{
            // Returns null if the image can't be loaded or wrapping it throws.
            imgBitMap = mDiyCommunicationManager.getNetworkImg(imgPath);
            // Built without Resources, so no density scaling is applied to the bitmap.
            if (imgBitMap != null) imgDrawable = new BitmapDrawable(imgBitMap);
        }catch(Exception e){
            e.printStackTrace();
            MXLog.e(TAG, "dev1-getDisplayClockImg e=" + e.toString());
        }
        return imgDrawable;
    }

    /**
     * Scale is 1 plus horizontal / 500, held in 0.5 to 1. Example: 100 gives 1.2, cut to 1; -150
     * gives 0.7; -400 gives 0.2, raised to 0.5.
     */
    public float getClockChangeZoomScale(int horizontal) {
        float temScale = horizontal / CLOCK_MOVE_X_INFLUENCE_SCALE_VALUE;
        float scale = 1 + temScale;
        MXLog.d(TAG, " getUnlockFontZoomScale temScale =" + temScale + " scale=" + scale);
        if (scale >= CLOCK_ZOOM_MAX_SCALE) {
            scale = CLOCK_ZOOM_MAX_SCALE;
        } else if (scale <= CLOCK_ZOOM_MIN_SCALE) {
            scale = CLOCK_ZOOM_MIN_SCALE;
        }
        return scale;
    }

    public void saveClockZoomScale(float scale){
        mClockZoomScale = scale;
    }

    public float getClockZoomScale(){
        return mClockZoomScale;
    }

    /**
     * Any exception while fetching gives null; callers must check before drawing.
     */
    public Bitmap getClockDisplayImg(String imgPath){
        Bitmap imgBitMap = null;
        try{
            imgBitMap = mDiyCommunicationManager.getNetworkImg(imgPath);
        }catch(Exception e){
            e.printStackTrace();
            MXLog.e(TAG, "dev1-getDisplayClockImg e=" + e.toString());
        }
        return imgBitMap;
    }

    /**
     * 获取本地的时钟图片
     */
    public Bitmap  getLocalClockImg(){
        // Reads the fixed file clock.png from the clock directory, joined with no separator added;
        // null on failure.
        Bitmap clockImg = null;
        try{
            String filePath = String.format("%s%s", DiyThemeConstants.DIY_THEME_CLOCK_PATH, "clock.png");
            File clockFile = new File(filePath);
            clockImg = DiyThemeUtils.createBitmapFile(clockFile, 0);
        }catch(Exception e){
            e.printStackTrace();
            MXLog.e(TAG, "dev1-getLocalClockImg e=" + e.toString());
        }
        return clockImg;
    }

    /**
     * Wraps the path in a File and uploads it tagged "locker"; any failure returns null instead of
     * throwing.
     */
    public DiyUploadImgEntity  upLoadLockScreenImg(String imgFile){
        DiyUploadImgEntity imgEntity = null;
        try{
            File file = new File(imgFile);
            imgEntity = mDiyCommunicationManager.uploadImg("locker", file);
        }catch(Exception e){
            e.printStackTrace();
            MXLog.e(TAG, "dev1-upLoadLockScreenImg e=" + e.toString());
        }
        return imgEntity;
    }

    /**
     * Returns true unconditionally, so the next step is never blocked by this check.
     */
    public boolean isEnabledNext() {
        return true;
    }

    /**
     * Only starts the request; the page data reaches the clock UI listener through
     * requestClockResCompleted in the inner listener.
     */
    public void requestClockRes(int page) {
        try{
            mDiyCommunicationManager.getClockPartRes(page);
        }catch(Exception e){
            e.printStackTrace();
            MXLog.e(TAG, "dev1-requestClockRes e=" + e.toString());
        }
    }

    /**
     * Unlike requestClockRes, exceptions from this request are not caught here; results arrive
     * through requestLockScreenDecorateCompleted.
     */
    public void requestLockScreenDecorate(int page) {
        if (null != mDiyCommunicationManager) {
            mDiyCommunicationManager.requestLockScreenDecorateRes(page);
        }
    }
}
