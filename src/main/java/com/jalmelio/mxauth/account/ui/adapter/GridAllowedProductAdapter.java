/*
 * Fills a grid with AllowedProduct items, each drawn as its name plus an icon loaded over the
 * network from its url through UniversalImageView. setData swaps the whole list and asks the grid
 * to redraw.
 */
package com.jalmelio.mxauth.account.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalmelio.mxauth.R;
import com.jalmelio.mxauth.account.entity.AllowedProduct;
import com.jalmelio.photopickerlib.image.UniversalImageView;
import com.jalmelio.sdk.imageloader.CacheConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册页底部可用账号登录的产品列表
 */
public class GridAllowedProductAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts as an empty list so getCount works before setData is called. setData keeps the given
     * list itself, not a copy, so outside changes show up on the next redraw.
     */
    private List<AllowedProduct> mData = new ArrayList<>();

    public GridAllowedProductAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<AllowedProduct> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public AllowedProduct getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is given; only a fresh row is inflated, with
        // attachToRoot false because the grid attaches it itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mx_account_item_allowed_product, parent, false);
        }
        AllowedProduct product = getItem(position);
        ((TextView) convertView.findViewById(R.id.mx_account_product_name)).setText(product.name);
        ((UniversalImageView) convertView.findViewById(R.id.mx_account_product_icon)).setImageUrl(product.url, CacheConfig.LoadType.NET);
        return convertView;
    }
}
