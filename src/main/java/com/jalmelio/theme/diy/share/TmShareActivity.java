/*
 * Extends the library share screen to log a statistics event for each chosen channel and to claim
 * the shareTheme credit task after a successful share. The grid listener maps the adapter's
 * position id to a channel name, records the event, and then lets the base class perform the
 * share. Recording also sets the static isTaskCredits flag that shareSuccess reads later.
 */
package com.jalmelio.theme.diy.share;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.library.auth.pojo.SharePOJO;
import com.library.auth.ui.BaseShareActivity;
import com.jalmelio.theme.diy.statistic.StatisticsAgent;

import java.util.LinkedHashMap;

/**
 * @des 分享的activity
 */
public class TmShareActivity extends BaseShareActivity {

    /**
     * Static, so its value outlives the activity and carries over to the next share; only
     * StatAgent changes it.
     */
    private static boolean isTaskCredits = false;

    public void StatAgent(String channel) {
        // The share data comes from the SHAREPOJO extra of the launching intent.
        SharePOJO ps = getIntent().getParcelableExtra("SHAREPOJO");
        LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
        // The detail type sets the flag and the final else clears it, while diy, mineHome and
        // topic leave it at whatever the previous share set.
        if ("detail".equals(ps.getShareType())) {
            isTaskCredits = true;
        }
        if ("diy".equals(ps.getShareType()) || "detail".equals(ps.getShareType())) {
            parameters.put("thid", ps.getShareCateid());//主题ID统计
        } else if ("mineHome".equals(ps.getShareType()) || "topic".equals(ps.getShareType())) {
            parameters.put("thid", ps.getShareType());//主题ID统计
        } else {
            // Falls back to the share title when the report type is empty; for example, an empty
            // report type with title T logs thid=T.
            parameters.put("thid", TextUtils.isEmpty(ps.getReportType()) ? ps.getShareTitle() : ps.getReportType());//主题ID统计
            isTaskCredits = false;
        }


        parameters.put("id", channel);
        StatisticsAgent.onEvent("APP_Theme_Share_DETAIL_ZQW", parameters);
    }

    @Override
    protected void initView() {
        super.initView();
        shareGridview.setOnItemClickListener(new TmOnItemClickListener());
    }

    public class TmOnItemClickListener extends BaseShareActivity.myOnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.i("MX", "TmShareActivity------->TmOnItemClickListener");
            // Ids 0 to 6 each map to a channel name; any other id records nothing but still
            // reaches the base handler.
            switch (mShareAdapter.getPostionId(position)) {// 收藏
                case 0:
                    StatAgent("Fav");
                    break;
                case 1:
                    StatAgent("QQ");
                    break; // qq好友
                case 2:
                    StatAgent("weibo");
                    break; // 新浪微薄
                case 3:
                    StatAgent("weixin");
                    break; // 微信好友
                case 4:
                    StatAgent("kongjian");
                    break; // qq空间
                case 5:
                    StatAgent("friends");
                    break; // 朋友圈
                case 6:
                    StatAgent("more");
                    break;
            }
            // Runs after the statistic, so the event is logged before the base class starts the
            // share.
            super.onItemClick(parent, view, position, id);
        }
    }

    @Override
    protected void shareSuccess(final String shareType) {
        //任务完成
        if (isTaskCredits) {
            Log.i("Lemon", "TmShareActivity 分享主题  任务上传");
            TaskCompletedManager.getCreditsWhenTaskCompletedAction(this, "shareTheme");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
