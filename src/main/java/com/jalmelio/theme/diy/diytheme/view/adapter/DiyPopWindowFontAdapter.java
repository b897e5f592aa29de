/*
 * Shows a list of image paths as font previews in a RecyclerView and tracks which row the user
 * last picked, painting that row with a selected background. onBindViewHolder hands each path to
 * the row's image view, resets the row to the ordinary background and applies the selected one
 * when the row equals mCurrentPosition. Taps and long presses report the position to an
 * IDiyOnItemClickListener and move the selection, shifting the old current row into
 * mLastClickPosition. These fields change without notify calls, so a row's highlight follows them
 * only when it is next bound.
 */
package com.jalmelio.theme.diy.diytheme.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalmelio.sdk.imageloader.RecyclingImageView;
import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.diytheme.interfaces.IDiyOnItemClickListener;
import com.jalmelio.theme.diy.utils.MXLog;

import java.util.ArrayList;
import java.util.List;

public class DiyPopWindowFontAdapter extends RecyclerView.Adapter<DiyPopWindowFontAdapter.DiyImgHolder> {
    private static final String TAG = "DiypopWindowFontAdapter";
    private List<String> mDiyImgsPaths = new ArrayList<String>();
    private Context mContext;
    private IDiyOnItemClickListener mDiyOnItemClickListener;
    public static final int NO_ITEM_BACK_GROUND = -1;
    private int mLastClickPosition = -1;
    private int mCurrentPosition = -1;
    private boolean mIsFontBackGround = false;
    /**
     * Replaces the initial empty ArrayList with the caller's list, so setDatas and updateData
     * change the caller's list in place.
     */
    public DiyPopWindowFontAdapter(Context context,List<String> imgPaths){
        mContext = context;
        mDiyImgsPaths = imgPaths;
    }
    /**
     * Clears the held list and copies imgPaths into it; the RecyclerView is not notified here, so
     * the caller must do that.
     */
    public void setDatas(List<String>imgPaths){
        mDiyImgsPaths.clear();
        mDiyImgsPaths.addAll(imgPaths);
    }

    @Override
    public DiyImgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.diy_pop_window_font_item_layout
                ,parent,false);
        DiyImgHolder imgHolder = new DiyImgHolder(view);
        return imgHolder;
    }

    @Override
    public void onBindViewHolder(DiyImgHolder imgHolder, final int position) {
        try {
            String imgPath = mDiyImgsPaths.get(position);
            imgHolder.mImg.setImageUrl(imgPath);
            // Every bind resets to the ordinary background first because holders are recycled and
            // may still carry the selected background from another row.
            imgHolder.mMainLayout.setBackgroundResource(R.drawable.diy_pop_window_item_font_ordinary_bg);
            if(position == mLastClickPosition){
                imgHolder.mMainLayout.setBackgroundResource(R.drawable.diy_pop_window_item_font_ordinary_bg);
            }
            // Checked last so the selected background wins when one position is both the last and
            // the current click.
            if(position == mCurrentPosition){
                imgHolder.mMainLayout
                        .setBackgroundResource(R.drawable.diy_pop_window_item_font_selected_bg);
            }

            if(mDiyOnItemClickListener != null) {
                imgHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MXLog.d(TAG,"diylog-itemView onClick position="+position);
                        mDiyOnItemClickListener.onClick(position);
                        // Example: with row 2 current, a tap on row 5 leaves mLastClickPosition at
                        // 2 and mCurrentPosition at 5.
                        mLastClickPosition = mCurrentPosition;
                        mCurrentPosition = position;
                    }
                });

                imgHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mDiyOnItemClickListener.onLongClick(position);
                        mLastClickPosition = mCurrentPosition;
                        mCurrentPosition = position;
                        // Returning true consumes the long press, so the click does not also fire.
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
        // Reports 0 rows when the held list is null.
        return mDiyImgsPaths != null ? mDiyImgsPaths.size() : 0;
    }

    class DiyImgHolder extends RecyclerView.ViewHolder{
        private RecyclingImageView mImg;
        private RelativeLayout mMainLayout;
        public DiyImgHolder(View itemView) {
            super(itemView);
            mImg = (RecyclingImageView) itemView.findViewById(R.id.diy_pop_window_font_item_img);
            mMainLayout = (RelativeLayout) itemView
                    .findViewById(R.id.diy_pop_window_font_item_main_layout);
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
            // Appends in order; as with setDatas, the caller must notify the RecyclerView for new
            // rows to appear.
            for(int i = 0 ;i < imgPaths.size(); i++){
                mDiyImgsPaths.add(imgPaths.get(i));
            }
        }catch (Exception e){
            e.printStackTrace();
            MXLog.e(TAG,"diylog-updateImgPaths e"+e.toString());
        }

    }
}
