/*
 * Supplies the rows of the share dialog, each showing a platform icon and name. The constructor
 * builds a fixed list of entries from string and drawable resources, adding a sixth 'more' entry
 * only for certain share types. getView then binds each entry to a recycled or newly inflated row.
 * Callers map a clicked row back to a platform through getPostionId rather than through the row
 * index.
 */
package com.library.auth.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.library.auth.R;
import com.library.auth.pojo.ShareItemData;
import com.library.auth.pojo.SharePOJO;

import java.util.ArrayList;

/**
 * 分享对话框的适配
 */
public class ShareAdapterNew extends BaseAdapter {

    private ArrayList<ShareItemData> mItemDatas; //存放分享标题的总集合
    private ViewHolder holder;
    private Context mContext;
    private int i;
    private boolean mIsSourceDiy = false;   // 是否来自自制主题
    private SharePOJO mData;

    /**
     * sharePOJO must be non-null, since its share type is read at once.
     */
    public ShareAdapterNew(Context c, SharePOJO sharePOJO) {
        mContext = c;
        mData = sharePOJO;
        mItemDatas = new ArrayList<>();
        String type = sharePOJO.getShareType();

        mItemDatas.add(new ShareItemData(mContext.getString(R.string.share_QQ), R.drawable.share_qq, 1));
        mItemDatas.add(new ShareItemData(mContext.getString(R.string.share_SinaWeibo), R.drawable.share_sina, 2));
        mItemDatas.add(new ShareItemData(mContext.getString(R.string.share_WeChat), R.drawable.share_weixin, 3));
        mItemDatas.add(new ShareItemData(mContext.getString(R.string.share_QQZone), R.drawable.share_qzone, 4));
        mItemDatas.add(new ShareItemData(mContext.getString(R.string.share_WeChatCircle), R.drawable.share_circle, 5));
        // Only shareType 'detail' or 'diy' adds the sixth entry, giving six rows instead of five;
        // a null type matches neither.
        if ("detail".equals(type)||"diy".equals(type)) {
            mItemDatas.add(new ShareItemData(mContext.getString(R.string.share_More), R.drawable.share_more, 6));
        }
    }

    /**
     * Returns the entry's platform id, so row 2 returns 3 for the WeChat entry, and callers need
     * not rely on row order.
     */
    public int getPostionId(int position){
        return mItemDatas.get(position).position;
    }

    @Override
    public int getCount() {
        return mItemDatas.size();
    }

    @Override
    public ShareItemData getItem(int position) {
        return mItemDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Takes effect only on rows inflated afterwards, because the black text color is applied when
     * a row is created, not when it is reused.
     */
    public void setShareSource(boolean b) {
        mIsSourceDiy = b;
    }

    @Override
         public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.share_item, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.umeng_socialize_shareboard_image);
            holder.textView = (TextView) convertView.findViewById(R.id.umeng_socialize_shareboard_pltform_name);
            if (mIsSourceDiy) {
                holder.textView.setTextColor(Color.BLACK);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.imageView.setImageResource(getItem(position).shareResId);
        holder.textView.setText(getItem(position).shareTitle);
        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
        TextView textView;
    }
}
