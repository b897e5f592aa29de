/*
 * A picker with two wheels. The first lists options1Items and the second starts with the first
 * sublist of options2Items. With linkage, letting go of the first wheel swaps the second wheel's
 * list for the sublist at the same index and moves it to the top. Without linkage the second list
 * stays at sublist 0. Submit reports the two current indices, not the items.
 */
package com.jalmelio.mxauth.ui.view.pickerview;

import android.content.Context;

import com.jalmelio.mxauth.ui.view.pickerview.adapter.ArrayWheelAdapter;
import com.jalmelio.mxauth.ui.view.pickerview.lib.WheelView;
import com.jalmelio.mxauth.ui.view.pickerview.listener.OnItemSelectedListener;

import java.util.ArrayList;

/**
 * 两级选项选择器，如省、市。联动时第二级显示第一级选中项对应的列表
 */
public class OptionsPickerView<T> extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2);
    }

    private WheelView mOptions1View;
    private WheelView mOptions2View;
    private ArrayList<ArrayList<T>> mOptions2Items;
    private boolean mLinkage;
    private OnOptionsSelectListener mOnOptionsSelectListener;

    public OptionsPickerView(Context context) {
        super(context);
        mOptions1View = addWheel();
        mOptions2View = addWheel();
    }

    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items, boolean linkage) {
        mOptions2Items = options2Items;
        mLinkage = linkage;
        mOptions1View.setAdapter(new ArrayWheelAdapter<T>(options1Items));
        // options2Items needs at least one sublist even without linkage, or get(0) throws.
        mOptions2View.setAdapter(new ArrayWheelAdapter<T>(options2Items.get(0)));
        if (linkage) {
            mOptions1View.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    // With linkage there must be a sublist for every index of the first list.
                    mOptions2View.setAdapter(new ArrayWheelAdapter<T>(mOptions2Items.get(index)));
                    mOptions2View.setCurrentItem(0);
                }
            });
        }
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2) {
        mOptions1View.setCyclic(cyclic1);
        mOptions2View.setCyclic(cyclic2);
    }

    public void setSelectOptions(int option1, int option2) {
        mOptions1View.setCurrentItem(option1);
        if (mLinkage) {
            // Uses the clamped current item rather than option1: with 5 first-level entries,
            // option1 9 becomes 4 and sublist 4 is loaded.
            mOptions2View.setAdapter(new ArrayWheelAdapter<T>(mOptions2Items.get(mOptions1View.getCurrentItem())));
        }
        // option2 is clamped against the second list that is now loaded.
        mOptions2View.setCurrentItem(option2);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        mOnOptionsSelectListener = listener;
    }

    @Override
    protected void onSubmit() {
        if (mOnOptionsSelectListener != null) {
            // The caller maps these indices back to its own lists.
            mOnOptionsSelectListener.onOptionsSelect(mOptions1View.getCurrentItem(), mOptions2View.getCurrentItem());
        }
    }
}
