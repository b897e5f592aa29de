/*
 * Binds a list of DiyThemeAppInfo entries into icon-and-name rows of a RecyclerView. The owner
 * sets display switches through setters: DIY mode, default or generated icons, name color,
 * typeface and the selection layer. onBindViewHolder reads these switches on each bind and either
 * hands an image string to setImageUrl or decodes a PNG from a local directory.
 * setDiyDisplayDefaultIcon rewrites each item's isShowDiyDefaultIcon flag, which feeds the same
 * choice. Taps and long presses on an icon go to one IDiyOnItemClickListener with the row
 * position.
 */
package com.jalmelio.theme.diy.diytheme.launcher.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelio.common.utils.LayoutUtils;
import com.jalmelio.sdk.imageloader.RecyclingImageView;
import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.diytheme.entity.DiyThemeAppInfo;
import com.jalmelio.theme.diy.diytheme.interfaces.IDiyOnItemClickListener;
import com.jalmelio.theme.diy.diytheme.utils.DiyThemeConstants;
import com.jalmelio.theme.diy.diytheme.utils.DiyThemeUtils;
import com.jalmelio.theme.diy.utils.MXLog;

import java.io.File;
import java.util.List;

public class DiyThemeLauncherAppInfoAdapter extends RecyclerView.Adapter<DiyThemeLauncherAppInfoAdapter.DiyAppHolder>{

    private final static String TAG = "DiyThemeLauncherAppInfoAdapter";
    private Context mContext;
    private List<DiyThemeAppInfo> mDiyAppInfos;
    private IDiyOnItemClickListener mDiyOnItemClickListener;
    private String mDiyAppNameTextColor = "";
    private Typeface mDiyAppNameTypeface = null;
    /**
     * Picks the icon source in onBindViewHolder: the item's value string or a DIY directory when
     * true, and the item's show string or an online directory when false.
     */
    private boolean mIsDiyMode = false;
    private boolean mIsShowDefault = true; //true 默认图标 false 生成图标
    /**
     * Stays false until setNeedSelectShow is called, and only then can an item's isShowLayer
     * reveal the overlay image. Nothing in this class sets it back to false.
     */
    private boolean mIsNeedSelectShow;

    public DiyThemeLauncherAppInfoAdapter(Context context,List<DiyThemeAppInfo> diyAppInfos) {
        mContext = context;
        mDiyAppInfos = diyAppInfos;
    }

    public void setNeedSelectShow() {
        mIsNeedSelectShow = true;
    }

    public List<DiyThemeAppInfo> getDiyAppInfos() {

        return mDiyAppInfos;

    }

    /**
     * Replaces only the list reference, so rows already on screen keep their old content until
     * they are bound again.
     */
    public void setDiyAppInfos(List<DiyThemeAppInfo> diyAppInfos) {
        mDiyAppInfos = diyAppInfos;
    }

    @Override
    public DiyAppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.diy_theme_launcher_app_info_item_layout,parent,false);
        final DiyAppHolder appHolder = new DiyAppHolder(view);
        // When LayoutUtils.getWidthPixels returns 480 or less, the name drops to 10sp, because
        // setTextSize with a bare float uses scaled pixels.
        if(LayoutUtils.getWidthPixels() <= 480) {
            appHolder.mAppName.setTextSize(10f);
        }
        return appHolder;
    }

    @Override
    public void onBindViewHolder(final DiyAppHolder appHolder, final int position) {
        // Any failure in binding, such as a color string that Color.parseColor rejects, is caught
        // and logged. The row then keeps the item's name and listeners and shows no icon.
        try {
            final DiyThemeAppInfo appInfo = mDiyAppInfos.get(position);
            appHolder.mAppName.setText(appInfo.name);
            if(mDiyOnItemClickListener !=null) {
                // The listener captures the position given at this bind, so a click reports that
                // index until the row is bound again.
                appHolder.mAppImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDiyOnItemClickListener.onClick(position);
                    }
                });

                appHolder.mAppImg.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mDiyOnItemClickListener.onLongClick(position);
                        // Returning true consumes the long press, so the click listener does not
                        // also fire when the finger lifts.
                        return true;
                    }
                });
            }
            // A null or empty value keeps whatever color the row already has. Any other string
            // must be in a format Color.parseColor accepts, such as #FF336699.
            if(mDiyAppNameTextColor != null && !mDiyAppNameTextColor.isEmpty()) {
                appHolder.mAppName.setTextColor(Color.parseColor(mDiyAppNameTextColor));
            }
            if(mDiyAppNameTypeface != null) {
                appHolder.mAppName.setTypeface(mDiyAppNameTypeface);
            }
            if(mIsNeedSelectShow && appInfo.isShowLayer) {
                appHolder.mAppImgLayer.setVisibility(View.VISIBLE);
            } else {
                appHolder.mAppImgLayer.setVisibility(View.INVISIBLE);
            }
            MXLog.d(TAG,"dev-onBindViewHolder position="+position+" key="+appInfo.key
                            +" mIsDiyMode="+mIsDiyMode+" isOnlineIcon="+appInfo.isOnlineIcon
                            +" isShowDiyDefaultIcon="+appInfo.isShowDiyDefaultIcon
            );
            // Four cases are tested in order. Outside DIY mode, an online icon passes its show
            // string to setImageUrl. In DIY mode, an item flagged for the DIY default icon, or one
            // without a cached icon, passes its value string. Every other item decodes a local
            // PNG.
            if(mIsDiyMode == false && appInfo.isOnlineIcon == true ) {
                appHolder.mAppImg.setImageUrl(appInfo.show);
            } else if(mIsDiyMode == true && appInfo.isShowDiyDefaultIcon == true) {
                appHolder.mAppImg.setImageUrl(appInfo.value);
            } else if(mIsDiyMode == true && appInfo.isIconCache == false) {
                appHolder.mAppImg.setImageUrl("");
                appHolder.mAppImg.setImageUrl(appInfo.value);
            } else {
                final String key = appInfo.key;
                final String keyNmae = String.format("%s%s",key,".png");
                // The directory depends on both switches. For example, with DIY mode off, default
                // icons on and key phone, the path is the online default icon directory followed
                // by phone.png.
                final String path = (mIsDiyMode) ? (mIsShowDefault) ? String.format("%s%s",DiyThemeConstants.DIY_THEME_LAUNCHER_DIY_DEFAULT_ICON_PATH,keyNmae)
                        : String.format("%s%s",DiyThemeConstants.DIY_THEME_LAUNCHER_DIY_GENERATOR_ICON_PATH,keyNmae)
                        :(mIsShowDefault) ? String.format("%s%s",DiyThemeConstants.DIY_THEME_LAUNCHER_ONLINE_DEFAULT_ICON_PATH,keyNmae)
                        : String.format("%s%s",DiyThemeConstants.DIY_THEME_LAUNCHER_ONLINE_GENERATOR_ICON_PATH,keyNmae);
                final Bitmap img = DiyThemeUtils.createBitmapFile(new File(path),0);
                appHolder.mAppImg.setImageBitmap(img);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG,"dev-onBindViewHolder e="+e.toString());
            appHolder.mAppImg.setImageBitmap(null);
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        return mDiyAppInfos == null ? 0 : mDiyAppInfos.size();
    }

    public void setDiyOnItemClickListener(IDiyOnItemClickListener diyOnItemClickListener) {
        mDiyOnItemClickListener = diyOnItemClickListener;
    }

    public void setDiyAppNameTextColor(String diyAppNameTextColor) {
        mDiyAppNameTextColor = diyAppNameTextColor;
    }

    public void setDiyAppNameTypeface(Typeface diyAppNameTypeface) {
        mDiyAppNameTypeface = diyAppNameTypeface;
    }

    public void setDiyMode(boolean isDiyMode) {
        mIsDiyMode = isDiyMode;
    }

    public void setShowDefaultAppIcon(boolean isShowDefault) {
        mIsShowDefault = isShowDefault;
    }

    /**
     * Sets isShowDiyDefaultIcon to false for each item whose key equals the key of some entry in
     * modifyApps, and to true for the rest; a null modifyApps makes all of them true. For keys a,
     * b, c with modifyApps holding b, the flags become true, false, true. Only flags change, so
     * rows on screen update when they are next bound.
     */
    public void setDiyDisplayDefaultIcon(List<DiyThemeAppInfo> modifyApps) {
        if(mDiyAppInfos != null) {
            for(int i=0; i<mDiyAppInfos.size();i++) {
                final DiyThemeAppInfo appinfo = mDiyAppInfos.get(i);
                if(modifyApps != null) {  //有自定义修改的应用，显示自定义生成图标
                    boolean isFinded = false;
                    for(int n=0; n<modifyApps.size(); n++) {
                        final DiyThemeAppInfo modifyApp = modifyApps.get(n);
                        if(appinfo.key.equals(modifyApp.key) == true) { //查找到修改的图标名字一样，显示自己生成图标
                            isFinded = true;
                            break;
                        }
                    }
                    if(isFinded) {
                        appinfo.isShowDiyDefaultIcon = false;
                    } else {
                        appinfo.isShowDiyDefaultIcon = true;
                    }
                } else {
                    appinfo.isShowDiyDefaultIcon = true;
                }
            }
        }
    }

    /**
     * Holds the icon, its overlay layer and the name label, looked up once per inflated row.
     */
    class DiyAppHolder extends RecyclerView.ViewHolder  {
        private RecyclingImageView mAppImg;
        private ImageView mAppImgLayer;
        private TextView mAppName;
        DiyAppHolder(View view){
            super(view);
            mAppImg = (RecyclingImageView) view.findViewById(R.id.diy_launcher_app_display_img);
            mAppImgLayer = (ImageView) view.findViewById(R.id.diy_launcher_app_display_img_layer);
            mAppName = (TextView)view.findViewById(R.id.diy_launcher_app_display_name);

        }
    }


}
