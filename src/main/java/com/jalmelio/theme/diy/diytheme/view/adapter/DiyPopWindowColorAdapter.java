/*
 * Binds a list of color strings to a RecyclerView, one swatch per row, and passes taps and long
 * presses on a swatch to an IDiyOnItemClickListener by row position. onCreateViewHolder inflates
 * the row and DiyColorHolder finds the swatch view once, then onBindViewHolder turns each stored
 * string into a background color and attaches the listener. The constructor's list is held by
 * reference, so updateData appends to the caller's own list.
 */
package com.jalmelio.theme.diy.diytheme.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.diytheme.interfaces.IDiyOnItemClickListener;
import com.jalmelio.theme.diy.utils.MXLog;

import java.util.List;

public class DiyPopWindowColorAdapter extends RecyclerView.Adapter<DiyPopWindowColorAdapter.DiyColorHolder> {
    private static final String TAG = "DiyThemePopWindowColorAdapter";
    private Context mContext;
    private IDiyOnItemClickListener mDiyOnItemClickListener;
    private List<String> mDiyColors;

    /**
     * Keeps the caller's list, not a copy; getItemCount dereferences it, so a null list fails as
     * soon as the RecyclerView asks for the count.
     */
    public DiyPopWindowColorAdapter(Context context,List<String> colors){
        mContext = context;
        mDiyColors = colors;
    }
    @Override
    public DiyColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.diy_pop_window_color_item_layout,parent,false);
        DiyColorHolder colorHolder = new DiyColorHolder(view);
        return colorHolder;
    }

    @Override
    public void onBindViewHolder(final DiyColorHolder colorHolder, final int position) {
        try {
            // A stored value such as "FF8800" becomes "#FF8800" for Color.parseColor; a string
            // that does not parse, or a position past the list, throws into the catch below, and
            // the recycled row keeps its earlier background.
            String color = String.format("#%s",mDiyColors.get(position));
            colorHolder.mColorLayout.setBackgroundColor(Color.parseColor(color));
            // The listener is read at bind time, so one set later reaches only rows bound after
            // that.
            if(mDiyOnItemClickListener != null){
                colorHolder.mColorLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is the one captured when this row was bound.
                        mDiyOnItemClickListener.onClick(position);
                    }
                });
                colorHolder.mColorLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mDiyOnItemClickListener.onLongClick(position);
                        // Returning true consumes the long press, so onClick does not also
                        // fire when the press is released.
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
        return mDiyColors.size();
    }

    class DiyColorHolder extends RecyclerView.ViewHolder{
        private LinearLayout mColorLayout;
        public DiyColorHolder(View itemView) {
            super(itemView);
            mColorLayout = (LinearLayout)itemView.findViewById(R.id.diy_pop_window_item_color);
        }
    }
    public void setDiyOnItemClickListener(IDiyOnItemClickListener listener){
        mDiyOnItemClickListener = listener;
    }

    /**
     * Update the datas of RecyclerView
     */
    public void updateData(List<String> dataList){
        try{
            // Appends without a notify call, so the RecyclerView shows the new rows only after the
            // caller notifies it; a null dataList throws and is caught and logged.
            for(int i = 0 ;i < dataList.size(); i++){
                mDiyColors.add(dataList.get(i));
            }
        }catch (Exception e){
            e.printStackTrace();
            MXLog.e(TAG,"diylog-updateData e="+e.toString());
        }

    }
}
