/*
 * Shows image paths as tiles in a RecyclerView with one tile highlighted at a time, and reports
 * taps to an IDiyOnItemClickListener. onCreateViewHolder sets each tile's height from the width
 * LayoutUtils reports, onBindViewHolder picks between two background sets depending on
 * mIsDisplayBackGround, and the click handlers move the selection and rebind the old and new rows.
 * While setCurentStatus(true) is in effect, taps and long presses are ignored. The setters for
 * loading state, selected index, background mode and drawable ids only store values, which rows
 * pick up on their next bind.
 */
package com.jalmelio.theme.diy.diytheme.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalmelio.common.utils.LayoutUtils;
import com.jalmelio.photopickerlib.image.UniversalImageView;
import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.diytheme.interfaces.IDiyOnItemClickListener;
import com.jalmelio.theme.diy.utils.MXLog;
import com.sina.weibo.sdk.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class DiyPopWindowImgAdapter extends RecyclerView.Adapter<DiyPopWindowImgAdapter.DiyImgHolder> {
    private static final String TAG = "DiyThemePopWindowImgAdapter";
    private List<String> mDiyImgsPaths = new ArrayList<String>();
    private Context mContext;
    private IDiyOnItemClickListener mDiyOnItemClickListener;
    public static final int NO_ITEM_BACK_GROUND = -1;
    /**
     * Used only while mIsDisplayBackGround is true; setItemBackgrountDrawableId replaces both.
     */
    private int mItemBackgroundSelectedDrawableId = R.drawable.diy_theme_pop_window_item_img_selected_bg;
    private int mItemBackgroundUnselectedDrawableId = R.drawable.diy_theme_pop_window_item_img_ordinary_bg;
    private int mLastClickPosition = -1;
    private int mCurrentPosition = -1;
    private boolean mIsDisplayBackGround = true;
    /**
     * Set through setCurentStatus; while true, the click handlers neither call the listener nor
     * move the selection.
     */
    private boolean mIsloading = false;
    public DiyPopWindowImgAdapter(Context context,List<String> imgPaths){
        mContext = context;
        mDiyImgsPaths = imgPaths;
    }
    public void setDatas(List<String>imgPaths){
        // Copies first so that passing the adapter's own held list does not get emptied by clear
        // before addAll reads it.
        List<String> paths = new ArrayList<String>(imgPaths);
        mDiyImgsPaths.clear();
        mDiyImgsPaths.addAll(paths);
    }

    @Override
    public DiyImgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.diy_pop_window_img_item_layout
                ,parent,false);
        DiyImgHolder imgHolder = new DiyImgHolder(view);
        ViewGroup.LayoutParams params =  imgHolder.mMainLayout.getLayoutParams();
        // Takes a third of LayoutUtils.getWidthPixels() and subtracts twice the value
        // UIUtils.dip2px returns for 10, then the next line subtracts twice the left padding and
        // twice the left margin. Example: 1080 and 30 give 360 - 60 = 300; padding 10 and margin 5
        // give 300 - 20 - 10 = 270 as the height.
        int width = (LayoutUtils.getWidthPixels() / 3) -(UIUtils.dip2px(10, mContext) * 2);
        // The cast needs the tile's layout params to be MarginLayoutParams; otherwise a
        // ClassCastException escapes onCreateViewHolder.
        width = width - imgHolder.mMainLayout.getPaddingLeft() * 2 - ((ViewGroup.MarginLayoutParams)params).leftMargin * 2;
        // Only the height is set; the width stays as the layout defines it.
        params.height = width ;

        imgHolder.mMainLayout.setLayoutParams(params);
        return imgHolder;
    }

    @Override
    public void onBindViewHolder(DiyImgHolder imgHolder, final int position) {
        try {
            String imgPath = mDiyImgsPaths.get(position);
            imgHolder.mImg.setImageUrl(imgPath);
            // Every bind resets to an unselected background first since recycled holders may carry
            // another row's selected one; with mIsDisplayBackGround false, fixed no-solid
            // drawables are used and the configurable ids are ignored.
            if(mIsDisplayBackGround){
                imgHolder.mMainLayout.setBackgroundResource(mItemBackgroundUnselectedDrawableId);
            }else {
                imgHolder.mMainLayout.setBackgroundResource(R.drawable.diy_pop_window_item_img_ordinary_no_solid_bg);
            }

            if(position == mLastClickPosition){
                if(mIsDisplayBackGround){
                    imgHolder.mMainLayout.setBackgroundResource(mItemBackgroundUnselectedDrawableId);
                }else {
                    imgHolder.mMainLayout.setBackgroundResource(R.drawable.diy_pop_window_item_img_ordinary_no_solid_bg);
                }
            }
            // Checked after the last-click branch so that tapping the current row again, which
            // makes both fields equal, still leaves it selected.
            if(position == mCurrentPosition){
                if(mIsDisplayBackGround){
                    imgHolder.mMainLayout.setBackgroundResource(mItemBackgroundSelectedDrawableId);
                }else {
                    imgHolder.mMainLayout.setBackgroundResource(R.drawable.diy_pop_window_item_selected_no_solid_bg);
                }
            }

            if(mDiyOnItemClickListener != null) {
                imgHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MXLog.d(TAG,"diylog-itemView onClick position="+position+" mIsloading="+mIsloading);
                        if(!mIsloading){
                            mDiyOnItemClickListener.onClick(position);
                            // Example: row 2 current, tap on row 5: last becomes 2, current
                            // becomes 5, and both rows rebind, so row 2 goes back to unselected
                            // and row 5 turns selected.
                            mLastClickPosition = mCurrentPosition;
                            mCurrentPosition = position;
                            notifyItemChanged(mCurrentPosition);
                            notifyItemChanged(mLastClickPosition);
                        }

                    }
                });

                imgHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // While loading, the long press is still consumed even though nothing else
                        // happens.
                        MXLog.d(TAG,"diylog-onLongClick position="+position+" mIsloading="+mIsloading);
                        if(!mIsloading){
                            mDiyOnItemClickListener.onLongClick(position);
                            mLastClickPosition = mCurrentPosition;
                            mCurrentPosition = position;
                            notifyItemChanged(mCurrentPosition);
                            notifyItemChanged(mLastClickPosition);
                        }

                        // Returning true consumes the long press, so onClick does not also
                        // run after it.
                        return true;
                    }
                });
            }

        }catch (Exception e){
            e.printStackTrace();
            MXLog.e(TAG,"onBindViewHolder e="+e.toString());
        }

    }

    @Override
    public int getItemCount() {
        return mDiyImgsPaths.size();
    }

    class DiyImgHolder extends RecyclerView.ViewHolder{
        private UniversalImageView mImg;
        private RelativeLayout mMainLayout;
        DiyImgHolder(View itemView) {
            super(itemView);
            mImg = (UniversalImageView) itemView.findViewById(R.id.diy_pop_window_item_img);
            mMainLayout = (RelativeLayout) itemView.findViewById(R.id.diy_pop_window_item_main_layout);
        }
    }
    public void setOnItemClickListener(IDiyOnItemClickListener itemClickListener){
        mDiyOnItemClickListener = itemClickListener;
    }

    /**
     * Update the datas of RecyclerView
     */
    public void updateData(List<String> imgPaths){
        try{
            for(int i = 0 ;i < imgPaths.size(); i++){
                mDiyImgsPaths.add(imgPaths.get(i));
            }
        }catch (Exception e){
            e.printStackTrace();
            MXLog.e(TAG,"diylog-updateImgPaths e"+e.toString());
        }

    }
    /**
     * Only stores the flag; no row is rebound.
     */
    public void setCurentStatus(boolean isLoading){
        this.mIsloading = isLoading;
    }

    /**
     * Moves the highlight without touching mLastClickPosition or notifying, so it shows once the
     * affected rows are rebound.
     */
    public void setSelectedIndex(int selectedIndex){
        this.mCurrentPosition = selectedIndex;
    }

    /**
     * With false, rows switch to the fixed no-solid drawables on their next bind.
     */
    public void setItemDisplayBackGround(boolean isDisplayBackGround){
        this.mIsDisplayBackGround = isDisplayBackGround;
    }

    /**
     * Store the drawable ids for the selected and unselected item background.
     */
    public void setItemBackgrountDrawableId(int selectedDrawableId,int unSelectedDrawableId){
        mItemBackgroundSelectedDrawableId = selectedDrawableId;
        mItemBackgroundUnselectedDrawableId = unSelectedDrawableId;
    }
}
