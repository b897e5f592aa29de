/*
 * Shows a list of titles as radio-style rows in a RecyclerView, drawing the selected image on the
 * row at mCurrentSelectedIndex and the unselected image on the others. A tap on a row's image or
 * title, or a long press on its title, reports the position to an IDiyOnItemClickListener and then
 * stores it as the current index. The index changes without a notify call, so the radio images
 * update only when rows are rebound.
 */
package com.jalmelio.theme.diy.diytheme.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.diytheme.interfaces.IDiyOnItemClickListener;
import com.jalmelio.theme.diy.utils.MXLog;

import java.util.List;

public class DiyRadioButtonDialogAdapter extends RecyclerView.Adapter<DiyRadioButtonDialogAdapter.DiyHolder> {
    private static final String TAG = "DiyRadioButtonDialogAdapter";
    private List<String> mDiyItemTitles;
    private IDiyOnItemClickListener mDiyOnItemClickListener;
    private Context mContext;
    private static final int DEFAULT_RADIO_INDEX = 0;
    private int mCurrentSelectedIndex = DEFAULT_RADIO_INDEX;
    /**
     * The position argument overrides DEFAULT_RADIO_INDEX; a value outside 0 to size minus 1
     * leaves no row marked selected.
     */
    public DiyRadioButtonDialogAdapter(Context context, List<String> items,int position){
        mContext = context;
        mDiyItemTitles = items;
        mCurrentSelectedIndex = position;
    }
    @Override
    public DiyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.diy_radio_button_dialog_item_layout,parent,false);
        DiyHolder colorHolder = new DiyHolder(view);
        return colorHolder;
    }

    @Override
    public void onBindViewHolder(final DiyHolder diyHolder, final int position) {
        try {
            // Both branches set an image because a recycled holder may still show another row's
            // state.
            if(position == mCurrentSelectedIndex){
                diyHolder.mItemImg.setImageResource(R.drawable.diy_radio_dialog_selected_img);
            }else {
                diyHolder.mItemImg.setImageResource(R.drawable.diy_radio_dialog_unselected_img);
            }
            String title = mDiyItemTitles.get(position);
            diyHolder.mItemTextView.setText(title);
            if(mDiyOnItemClickListener != null){
                // Only the image and the title get listeners here; the rest of the row's item view
                // does not.
                diyHolder.mItemImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDiyOnItemClickListener.onClick(position);
                        mCurrentSelectedIndex = position;
                    }
                });
                diyHolder.mItemTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDiyOnItemClickListener.onClick(position);
                        mCurrentSelectedIndex = position;
                    }
                });
                // Returning false leaves the long press unconsumed, so releasing it also fires the
                // title's click listener, and the listener gets onLongClick followed by onClick
                // for the same position.
                diyHolder.mItemTextView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mDiyOnItemClickListener.onLongClick(position);
                        mCurrentSelectedIndex = position;
                        return false;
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
        // Throws if the list passed to the constructor was null.
        return mDiyItemTitles.size();
    }

    class DiyHolder extends RecyclerView.ViewHolder{
        private ImageView mItemImg;
        private TextView mItemTextView;
        public DiyHolder(View itemView) {
            super(itemView);
            mItemImg = (ImageView)itemView.findViewById(R.id.diy_radio_button_item_img);
            mItemTextView = (TextView) itemView.findViewById(R.id.diy_radio_button_item_title);
        }
    }
    public void setDiyOnItemClickListener(IDiyOnItemClickListener listener){
        mDiyOnItemClickListener = listener;
    }
}
