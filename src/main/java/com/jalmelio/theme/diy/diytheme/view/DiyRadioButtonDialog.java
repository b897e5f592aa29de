/*
 * Shows a dialog that lays out a list of strings as a three-column grid of radio items and reports
 * which one the user confirmed. The constructor stores the titles and the starting index. onCreate
 * inflates the layout, builds the grid and adapter, and wires the confirm view. Item taps update
 * mItemIndex and refresh the adapter. The confirm view passes mItemIndex to the listener set
 * through setDiyDialogListener.
 */
package com.jalmelio.theme.diy.diytheme.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.diytheme.interfaces.IDiyOnItemClickListener;
import com.jalmelio.theme.diy.diytheme.view.adapter.DiyRadioButtonDialogAdapter;
import com.jalmelio.theme.diy.utils.MXLog;

import java.util.List;

public class DiyRadioButtonDialog extends AlertDialog {
    private static final String TAG = "DiyRadioButtonDialog";
    private RecyclerView mDiyRadioGroupRecyclerView;
    private DiyRadioButtonDialogAdapter mDiyRadioButtonDialogAdapter;
    private DiyRadioButtonDialogListener mDiyRadioButtonDialogListener;
    private TextView mConfirmTextView;
    private Context mContext;
    private List<String> mDiyItemTitles;
    private Window mWindow = null;
    private static final int DEFAULT_RADIO_GROUP_COLUMN = 3;
    /**
     * Column count for the grid layout manager; nothing in this class changes it, so the grid
     * always has DEFAULT_RADIO_GROUP_COLUMN (3) columns.
     */
    private int mItemDisplayColumnNums = DEFAULT_RADIO_GROUP_COLUMN;
    /**
     * Current selection: seeded from the constructor, overwritten by each item tap, and read only
     * when confirm is clicked.
     */
    private int mItemIndex = 0;


    /**
     * Callback for the confirm view; it receives the position last tapped, or the starting index
     * if nothing was tapped.
     */
    public interface DiyRadioButtonDialogListener {
        void confirmOnclick(int itemIndex);
    }


    /**
     * The list is kept by reference and handed to the adapter, and index is the position the
     * adapter starts with as selected.
     */
    public DiyRadioButtonDialog(Context context, List<String> radioItems, int index) {
        super(context, R.style.DiyThemeDialog);
        mContext = context;
        mDiyItemTitles = radioItems;
        mItemIndex = index;
    }


    public void setDiyDialogListener(DiyRadioButtonDialogListener listener) {
        mDiyRadioButtonDialogListener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are built here, not in the constructor, so fields such as mConfirmTextView stay
        // null until the dialog is first created.
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.diy_radio_button_dialog_layout, null);
        setContentView(view);
        mDiyRadioGroupRecyclerView = (RecyclerView) view.findViewById(R.id.diy_radio_group_infos);
        // Must follow the findViewById above, because it configures mDiyRadioGroupRecyclerView.
        initRadioGroupDisplayItems();
        mConfirmTextView = (TextView) view.findViewById(R.id.diy_doalog_comfirm_view);
        setConfimTextViewListener();

    }

    private void initRadioGroupDisplayItems() {
        int spacingInPixels = mContext.getResources().getDimensionPixelSize(R.dimen.diy_radio_button_item_padding);
        mDiyRadioGroupRecyclerView.addItemDecoration(new DiyRecyclerViewItemDecoration(spacingInPixels));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, mItemDisplayColumnNums);
        mDiyRadioGroupRecyclerView.setLayoutManager(gridLayoutManager);
        mDiyRadioButtonDialogAdapter = new DiyRadioButtonDialogAdapter(mContext, mDiyItemTitles, mItemIndex);
        mDiyRadioButtonDialogAdapter.setDiyOnItemClickListener(new IDiyOnItemClickListener() {
            @Override
            public void onClick(int position) {
                mItemIndex = position;
                MXLog.d(TAG, "dev-mDiyRadioButtonDialogAdapter mItemIndex=" + mItemIndex);
                // Rebinds every item so the adapter can redraw the grid after the choice changes.
                mDiyRadioButtonDialogAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLongClick(int position) {
            }
        });
        mDiyRadioGroupRecyclerView.setAdapter(mDiyRadioButtonDialogAdapter);
    }

    private void setConfimTextViewListener() {
        mConfirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a confirm click does nothing and does not dismiss the
                // dialog here.
                if (mDiyRadioButtonDialogListener != null) {
                    mDiyRadioButtonDialogListener.confirmOnclick(mItemIndex);
                }
            }
        });

    }

}
