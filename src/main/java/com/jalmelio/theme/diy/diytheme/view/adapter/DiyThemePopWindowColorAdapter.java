/*
 * Binds color strings to swatch rows in a RecyclerView and passes taps and long presses on a
 * swatch to an IDiyOnItemClickListener by position. It has no method to add colors after
 * construction; the list passed in is kept by reference, so changes the caller makes to it show
 * once the caller notifies the RecyclerView.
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

public class DiyThemePopWindowColorAdapter extends RecyclerView.Adapter<DiyThemePopWindowColorAdapter.DiyColorHolder> {
    private static final String TAG = "DiyThemePopWindowColorAdapter";
    private Context mContext;
    private IDiyOnItemClickListener mDiyOnItemClickListener;
    private List<String> mDiyColors;

    public DiyThemePopWindowColorAdapter(Context context,List<String> colors){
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
            // Prefixes "#" so a stored "00AAFF" parses as "#00AAFF"; an unparseable value or a
            // position past the list throws into the catch below, which logs it and leaves the
            // swatch with whatever background the recycled view already had.
            String color = String.format("#%s",mDiyColors.get(position));
            colorHolder.mColorLayout.setBackgroundColor(Color.parseColor(color));
            // The listener is read at bind time, so one set later reaches only rows bound after
            // that.
            if(mDiyOnItemClickListener != null){
                colorHolder.mColorLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDiyOnItemClickListener.onClick(position);
                    }
                });
                colorHolder.mColorLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mDiyOnItemClickListener.onLongClick(position);
                        // Returning true consumes the long press, so onClick does not follow.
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
        // Throws if the list passed to the constructor was null.
        return mDiyColors.size();
    }

    class DiyColorHolder extends RecyclerView.ViewHolder{
        private LinearLayout mColorLayout;
        public DiyColorHolder(View itemView) {
            super(itemView);
            // The row layout must hold a LinearLayout with this id, or the cast fails when the
            // holder is built.
            mColorLayout = (LinearLayout)itemView.findViewById(R.id.diy_pop_window_item_color);
        }
    }
    public void setDiyOnItemClickListener(IDiyOnItemClickListener listener){
        mDiyOnItemClickListener = listener;
    }
}
