/*
 * Builds full-screen popups anchored at the bottom for picking a gender, a birthday, or a province
 * and city, and hands the chosen value to a listener the caller supplies. Each show method
 * inflates its own layout, wires its picker and buttons, then calls baseHandle to configure and
 * display the PopupWindow. Touching the background above the picker container dismisses the popup
 * through ContainerViewOnTouchListener. When an embedded picker view dismisses itself,
 * OnPickViewDismissListener closes the popup too. Each selection callback calls the caller's
 * listener before dismissing the popup.
 */
package com.jalmelio.mxauth.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalmelio.mxauth.R;
import com.jalmelio.mxauth.entity.RegionInfo;
import com.jalmelio.mxauth.ui.view.pickerview.OptionsPickerView;
import com.jalmelio.mxauth.ui.view.pickerview.TimePickerView;
import com.jalmelio.mxauth.ui.view.pickerview.adapter.ArrayWheelAdapter;
import com.jalmelio.mxauth.ui.view.pickerview.lib.WheelView;
import com.jalmelio.mxauth.ui.view.pickerview.listener.OnDismissListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 设置1级编辑框窗口管理
 */
public class PopupManager {


    /**
     * Receives the index of the chosen entry in the list that was passed to showGenderPicker.
     */
    public interface OnGenderListener {
        public void onSelected(int value);
    }

    /**
     * position is the index preselected on the wheel. The listener is called only when the confirm
     * button is pressed, with the wheel's current index; cancel just closes the popup.
     */
    public static void showGenderPicker(Context context, ArrayList<String> list, int position, final OnGenderListener listener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.mxauth_profile_popup_gender, null);
        // Declared final so the click handlers below can dismiss the same popup they belong to.
        final PopupWindow mPopupWindow = new PopupWindow();

        LinearLayout containerView = (LinearLayout) contentView.findViewById(R.id.ll_container);
        final TextView confirmView = (TextView) contentView.findViewById(R.id.btnSubmit);
        TextView titleView = (TextView) contentView.findViewById(R.id.tvTitle);
        titleView.setText("选择性别");

        contentView.setOnTouchListener(new ContainerViewOnTouchListener(containerView, mPopupWindow));

        final WheelView wvOption = (WheelView) contentView.findViewById(R.id.wv_option);
        wvOption.setAdapter(new ArrayWheelAdapter<String>(list));
        wvOption.setCyclic(false);
        wvOption.setTextSize(18);
        wvOption.setCurrentItem(position);

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSelected(wvOption.getCurrentItem());
                mPopupWindow.dismiss();
            }
        });

        contentView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        baseHandle(context, mPopupWindow, contentView);
    }

    /**
     * Receives the picked date as a four-digit year, two-digit month and two-digit day joined by
     * hyphens.
     */
    public interface OnBirthdayListener {
        public void onSelected(String value);
    }

    /**
     * The same SimpleDateFormat parses currentValue to seed the picker and formats the picked
     * date, so the returned text has the format the input was expected in.
     */
    public static void showBirthdayPicker(Context context, String currentValue, final OnBirthdayListener listener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.mxauth_profile_popup_birthday, null);
        final PopupWindow mPopupWindow = new PopupWindow();
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        LinearLayout containerView = (LinearLayout) contentView.findViewById(R.id.ll_container);

        contentView.setOnTouchListener(new ContainerViewOnTouchListener(containerView, mPopupWindow));

        Calendar nowCal = Calendar.getInstance();
        TimePickerView pvTime = new TimePickerView(context, TimePickerView.Type.YEAR_MONTH_DAY);
        // Selectable years run from 1970 up to the current year read from the device clock.
        pvTime.setRange(1970, nowCal.get(Calendar.YEAR));
        // If currentValue is null, empty or not in yyyy-MM-dd form, parse throws, the exception is
        // only printed, and the picker starts at the current moment.
        Date currentDate = new Date();
        try {
            currentDate = sdf.parse(currentValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        pvTime.setTime(currentDate);
        pvTime.setCyclic(false);
        pvTime.setTitle("选择日期");
        pvTime.setCancelable(true);

        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                listener.onSelected(sdf.format(date));
                mPopupWindow.dismiss();
            }
        });

        // When the picker view dismisses itself, for example through its own cancel, this closes
        // the surrounding popup as well.
        pvTime.setOnDismissListener(new OnPickViewDismissListener(mPopupWindow));
        pvTime.setTextSize(18);

        // The picker's view is embedded in this layout's container rather than shown on its own,
        // so the PopupWindow controls when it appears and disappears.
        containerView.addView(pvTime.getView());

        baseHandle(context, mPopupWindow, contentView);
    }

    /**
     * province and city are display names, and pid and cid are the ids from the RegionInfo data. A
     * part that cannot be resolved comes back as an empty string and 0.
     */
    public interface OnCitySelectedListener {
        public void onCitySelected(String province, String city, int pid, int cid);
    }

    /**
     * regionStr is the current selection written as province and city separated by one space. It
     * is used only to choose the initial wheel positions.
     */
    public static void showCityPicker(Context context, ArrayList<RegionInfo> data, String regionStr, final OnCitySelectedListener listener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.mxauth_profile_popup_city, null);
        final PopupWindow mPopupWindow = new PopupWindow();

        LinearLayout containerView = (LinearLayout) contentView.findViewById(R.id.ll_container);

        OptionsPickerView pvOptions = getCityPickerView(context, mPopupWindow, data, regionStr, listener);
        contentView.setOnTouchListener(new ContainerViewOnTouchListener(containerView, mPopupWindow));
        containerView.addView(pvOptions.getView());

        baseHandle(context, mPopupWindow, contentView);
    }

    /**
     * Flattens the region data into a list of province names and a parallel list of city-name
     * lists, one per province in the same order, so wheel indexes map straight back to positions
     * in data.
     */
    private static OptionsPickerView getCityPickerView(Context context, final PopupWindow mPopupWindow, final ArrayList<RegionInfo> data, String regionStr, final OnCitySelectedListener listener) {

        final OptionsPickerView<String> pickerView = new OptionsPickerView<String>(context);

        ArrayList<String> options1Items = new ArrayList<String>();
        ArrayList<ArrayList<String>> options2Items = new ArrayList<ArrayList<String>>();

        int options1Selected = 0;
        int options2Selected = 0;
        String currentProvince = "";
        String currentCity = "";

        // Only a string with exactly two space-separated parts is used: "A B" gives province A and
        // city B. Anything else leaves both empty, and the wheels start at 0.
        if (!TextUtils.isEmpty(regionStr)) {
            String[] tmp = regionStr.split(" ");
            if (tmp.length == 2) {
                currentProvince = tmp[0];
                currentCity = tmp[1];
            }
        }

        for (int i = 0; i < data.size(); i++) {
            options1Items.add(data.get(i).name);

            // If several provinces share the matched name, the last one found wins.
            if (data.get(i).name.equals(currentProvince)) {
                options1Selected = i;
            }

            ArrayList<RegionInfo.CityInfo> cityList = data.get(i).citys;
            ArrayList<String> citys = new ArrayList<String>();
            // A province with null or empty cities still gets an empty list, which keeps both
            // lists the same length as data.
            if ((cityList != null) && (cityList.size() > 0)) {
                for (int j = 0; j < cityList.size(); j++) {
                    citys.add(cityList.get(j).name);

                    // A city is matched only while scanning the province whose index is marked
                    // selected at that point in the loop, so a city with the same name under
                    // another province is not picked up.
                    if (options1Selected == i && cityList.get(j).name.equals(currentCity)) {
                        options2Selected = j;
                    }
                }
            }
            options2Items.add(citys);
        }

        pickerView.setPicker(options1Items, options2Items, true);
        pickerView.setCyclic(false, false);
        pickerView.setSelectOptions(options1Selected, options2Selected);
        pickerView.setTextSize(18);
        pickerView.setTitle("选择城市");
        pickerView.setOnDismissListener(new OnPickViewDismissListener(mPopupWindow));
        pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2) {
                String province = "";
                String city = "";
                int pid = 0;
                int cid = 0;
                // options1 indexes data directly because options1Items was built in data order.
                // option2 is checked against the province's city list, so a province without
                // cities yields an empty city and cid 0.
                RegionInfo region = data.get(options1);
                if (region != null) {
                    pid = region.pid;
                    province = region.name;

                    RegionInfo.CityInfo cityInfo = null;
                    if (region.getCityList() != null && option2 < region.getCityList().size()) {
                        cityInfo = region.getCityList().get(option2);
                    }
                    if (cityInfo != null) {
                        cid = cityInfo.cid;
                        city = cityInfo.name;
                    }
                }

                listener.onCitySelected(province, city, pid, cid);

                Log.d("tmp", province + "||" + pid + "||" + city + "||" + cid);

                mPopupWindow.dismiss();
            }
        });


        return pickerView;
    }

    /**
     * Shared display step for all three pickers: the popup fills the window and is shown at the
     * bottom centre. The context must be an Activity whose layout has a view with id mainView,
     * which is used only as the anchor for showAtLocation.
     */
    private static void baseHandle(Context context, PopupWindow mPopupWindow, View contentView) {
        mPopupWindow.setContentView(contentView);
        mPopupWindow.setOutsideTouchable(true);
        // Making the popup focusable lets it take key input while it is shown, and outside touches
        // are allowed to reach it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.showAtLocation((View) ((Activity) context).findViewById(R.id.mainView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    /**
     * Bridges the picker library's dismiss callback to the PopupWindow. The object passed to
     * onDismiss is ignored.
     */
    private static class OnPickViewDismissListener implements OnDismissListener {
        PopupWindow mPopupWindow;

        public OnPickViewDismissListener(PopupWindow popupWindow) {
            mPopupWindow = popupWindow;
        }

        @Override
        public void onDismiss(Object o) {
            mPopupWindow.dismiss();
        }
    }

    // 设置背景层的触摸事件
    private static class ContainerViewOnTouchListener implements View.OnTouchListener {

        View mContainerView;
        PopupWindow mPopupWindow;

        public ContainerViewOnTouchListener(View containerView, PopupWindow popupWindow) {
            mContainerView = containerView;
            mPopupWindow = popupWindow;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The container's top edge, in the content view's coordinates, separates the picker
            // from the background above it. A finger lifted above it closes the popup: with top at
            // 800, lifting at y 300 dismisses and lifting at y 900 does not.
            int top = mContainerView.getTop();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int y = (int) event.getY();
                if (y < top) {
                    mPopupWindow.dismiss();
                }
            }
            // Returning true, including for ACTION_DOWN, keeps the rest of the gesture coming to
            // this listener, so the ACTION_UP checked above arrives here.
            return true;
        }
    }


}
