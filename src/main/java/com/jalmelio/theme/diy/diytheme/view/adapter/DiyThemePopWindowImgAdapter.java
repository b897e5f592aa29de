/*
 * Feeds a RecyclerView with one image cell for each path in the array given to the constructor,
 * and uses the array length as the item count. Binding a cell loads its path into a rounded image
 * view and applies the unselected background drawable. If a listener was registered beforehand,
 * binding also wires clicks and long clicks to report the position the cell was bound at. A
 * listener or background id must be set before rows are bound to affect those rows.
 */
package com.jalmelio.theme.diy.diytheme.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalmelio.photopickerlib.image.UniversalImageView;
import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.diytheme.interfaces.IDiyOnItemClickListener;
import com.jalmelio.theme.diy.utils.MXLog;

public class DiyThemePopWindowImgAdapter extends RecyclerView.Adapter<DiyThemePopWindowImgAdapter.DiyImgHolder> {

    private static final String TAG = "DiyThemePopWindowImgAdapter";

    /**
     * Sentinel value for the unselected background id: when the id equals it, binding leaves the
     * row's existing background untouched.
     */
    public static final int NO_ITEM_BACK_GROUND = -1;

    private Context mContext;
    private String[] mDiyImgsPaths;
    private IDiyOnItemClickListener mDiyOnItemClickListener;

    private int mItemBackgroundUnselectedDrawableId = R.drawable.diy_theme_pop_window_item_img_ordinary_bg;
    private int mItemBackgroundSelectedDrawableId = R.drawable.diy_theme_pop_window_item_img_selected_bg;
    private int mLastClickPosition = 0;

    public DiyThemePopWindowImgAdapter(Context context, String[] imgPaths) {
        mContext = context;
        mDiyImgsPaths = imgPaths;
    }

    @Override
    public DiyImgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.diy_pop_window_img_item_layout, parent, false);
        DiyImgHolder imgHolder = new DiyImgHolder(view);
        return imgHolder;
    }

    @Override
    public void onBindViewHolder(final DiyImgHolder imgHolder, final int position) {
        try {
            // An index outside the array throws here and is caught below, so the cell keeps the
            // image and listeners it already had; for example, position 5 with a 5-element array
            // is logged, not rethrown.
            String imgPath = mDiyImgsPaths[position];
            imgHolder.mImg.setImageUrl(imgPath);

            if (NO_ITEM_BACK_GROUND != mItemBackgroundUnselectedDrawableId) {
                imgHolder.mMainLayout.setBackgroundResource(mItemBackgroundUnselectedDrawableId);
            }

            //注册监听
            if (mDiyOnItemClickListener != null) {
                imgHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDiyOnItemClickListener.onClick(position);
                    }
                });

                imgHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mDiyOnItemClickListener.onLongClick(position);
                        // Returning false leaves the long press unconsumed, so Android may also
                        // deliver a normal click for the same touch.
                        return false;
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e(TAG, "onBindViewHolder e=" + e.toString());
        }
    }

    @Override
    public int getItemCount() {
        return mDiyImgsPaths.length;
    }

    public void setOnItemClickListener(IDiyOnItemClickListener itemClickListener) {
        mDiyOnItemClickListener = itemClickListener;
    }

    /**
     * Each row picks up the new unselected id the next time it is bound; passing
     * NO_ITEM_BACK_GROUND makes binding leave backgrounds as they are.
     */
    public void setItemBackgrountDrawableId(int selectedDrawableId, int unSelectedDrawableId) {
        mItemBackgroundSelectedDrawableId = selectedDrawableId;
        mItemBackgroundUnselectedDrawableId = unSelectedDrawableId;
    }

    /**
     * Looks up the image and root layout once per inflated cell so binding avoids repeated
     * findViewById calls, and sets the image's corner radius to 10 at creation.
     */
    class DiyImgHolder extends RecyclerView.ViewHolder {
        private UniversalImageView mImg;
        private RelativeLayout mMainLayout;

        public DiyImgHolder(View itemView) {
            super(itemView);
            mImg = (UniversalImageView) itemView.findViewById(R.id.diy_pop_window_item_img);
            mImg.setCornersRadius(10);
            mMainLayout = (RelativeLayout) itemView.findViewById(R.id.diy_pop_window_item_main_layout);
        }
    }

}
