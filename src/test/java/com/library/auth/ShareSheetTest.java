/*
 * Exercises TmShareActivity, the share grid. It covers opening the grid from the editor's publish
 * view, a QQ share after a QQ login that earns credits, and WeChat shares through the WeChat SDK
 * with and without the WeChat package installed. setUp serves a preview PNG from the stub file
 * server and resets the growth singleton. Helpers play the QQ app's side by building
 * AssistActivity from the request intent and feeding its result back, and they read or tap grid
 * entries by label. Results arrive asynchronously, so the tests wait on toasts and started
 * activities with Accounts.await.
 */
package com.library.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.jalmelio.growth.model.GrowthTaskCompletedManager;
import com.jalmelio.mxauth.MxUserAPI;
import com.jalmelio.mxauth.account.Accounts;
import com.jalmelio.mxauth.account.api.AccountApi;
import com.jalmelio.mxauth.account.entity.MxAccount;
import com.jalmelio.mxauth.account.ui.activities.AccountMainActivity;
import com.jalmelio.theme.diy.share.TmShareActivity;
import com.jalmelio.theme.diy.wxapi.WXEntryActivity;
import com.library.auth.pojo.ShareItemData;
import com.library.auth.pojo.SharePOJO;
import com.tencent.connect.common.AssistActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/**
 * The share sheet as the editor opens it, a share through the QQ stand-in with its credits, and a
 * WeChat share through the real SDK, with and without the WeChat app.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareSheetTest {

    private Application app;
    private String preview;

    @Before
    public void setUp() throws Exception {
        app = Accounts.setUp();
        byte[] png = Files.readAllBytes(new File(StubServer.STUBS, "data/h5/pic.png").toPath());
        // put returns the path the bytes are served under; with the host in front, it becomes the
        // preview URL the share fetches.
        preview = "http://img.example" + stubserver.Files.put("share/theme_preview.png", png);
        // the growth singleton keeps the first Application it saw; each test has a new one
        GrowthTaskCompletedManager.instance = null;
    }

    /** Plays the QQ app: answers the request the activity started and hands it the result. */
    private static void answerAsQQ(Activity from, int requestCode) throws Exception {
        // The request may be started asynchronously, so this waits until one is pending.
        Accounts.await(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        // The request codes are 11101 for login and 10103 for a share.
        assertEquals(requestCode, request.requestCode);
        // Creating AssistActivity from the request intent is enough for it to set a result, whose
        // code and intent are read back through its shadow.
        Activity qq = Robolectric.buildActivity(AssistActivity.class, request.intent).create().get();
        shadowOf(from).receiveResult(request.intent, shadowOf(qq).getResultCode(), shadowOf(qq).getResultIntent());
    }

    /** Logs in from the login screen with QQ. */
    private void loginWithQQ() throws Exception {
        // Logging out first makes the QQ button start a fresh login.
        MxAccount.logout();
        AccountMainActivity login = Robolectric.buildActivity(AccountMainActivity.class).setup().get();
        login.findViewById(com.jalmelio.mxauth.R.id.tv_login_qq).performClick();
        answerAsQQ(login, 11101);
        Accounts.await(() -> MxUserAPI.isLogin(app));
    }

    /** A theme-detail share, the kind that earns credits. */
    private ActivityController<TmShareActivity> openDetailShare() {
        SharePOJO pojo = new SharePOJO();
        pojo.setShareTitle("青色主题");
        pojo.setShareUrl("https://diy.example/theme/1");
        pojo.setSharePre(preview);
        pojo.setShareType("detail");
        Intent intent = new Intent(app, TmShareActivity.class).putExtra("SHAREPOJO", pojo);
        // setup() brings the sheet to resumed, so its grid adapter is filled before tap or labels
        // read it.
        return Robolectric.buildActivity(TmShareActivity.class, intent).setup();
    }

    private static List<String> labels(Activity sheet) {
        // The labels are the shareTitle of each ShareItemData, in adapter order, which is also the
        // order of the grid positions.
        ListAdapter adapter = ((GridView) sheet.findViewById(R.id.t_sharegridview)).getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            labels.add(((ShareItemData) adapter.getItem(i)).shareTitle);
        }
        return labels;
    }

    private static void tap(Activity sheet, String label) {
        GridView grid = (GridView) sheet.findViewById(R.id.t_sharegridview);
        int position = labels(sheet).indexOf(label);
        // The position serves as both the position and the id, and the child view at that position
        // is passed as the clicked view.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private static void awaitToast(final String text) throws Exception {
        Accounts.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void publishedThemeOpensSheetWithSixEntries() throws Exception {
        // A bare Activity hosts the inflated publish view, so the share button's click starts the
        // sheet from it and the started intent can be read.
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        View publish = LayoutInflater.from(editor).inflate(com.jalmelio.theme.diy.R.layout.diy_publish_theme_view, null);
        publish.findViewById(com.jalmelio.theme.diy.R.id.diy_result_publish_share_theme).performClick();

        Intent intent = shadowOf(editor).getNextStartedActivity();
        // the sheet has to outlive the share app's screen to hear its result
        assertEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY);
        TmShareActivity sheet = Robolectric.buildActivity(TmShareActivity.class, intent).setup().get();
        // There must be exactly six entries, in this order.
        assertEquals(Arrays.asList("QQ", "新浪微博", "微信", "QQ空间", "朋友圈", "更多"), labels(sheet));
    }

    @Test
    public void qqShareReportsSuccessAndEarnsCreditsOnce() throws Exception {
        loginWithQQ();
        // The same detail share runs twice. The first must produce the +10 credit toast and the
        // second a different toast, so the credit is awarded only once.
        for (String credits : new String[]{"任务完成 +10 积分", "今天已经领过了，明天再来吧"}) {
            TmShareActivity sheet = openDetailShare().get();
            tap(sheet, "QQ");
            answerAsQQ(sheet, 10103);
            awaitToast(credits);
            // Each completed share closes the sheet.
            assertTrue(sheet.isFinishing());
        }
    }

    @Test
    public void wechatShareGoesToWeChatAndItsAnswerComesBack() throws Exception {
        ActivityController<TmShareActivity> missing = openDetailShare();
        tap(missing.get(), "微信");
        // Without the WeChat package, tapping the WeChat entry only shows share_no_app.
        assertEquals(app.getString(R.string.share_no_app), ShadowToast.getTextOfLatestToast());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering a package named com.tencent.mm is what lets the SDK see WeChat as installed.
        shadowOf(app.getPackageManager()).installPackage(wechat);
        ActivityController<TmShareActivity> sheet = openDetailShare();
        tap(sheet.get(), "微信");
        Accounts.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        // The started intent's extras decode into the SDK's request, which carries the shared page
        // URL.
        SendMessageToWX.Req req = new SendMessageToWX.Req(request.getExtras());
        assertEquals("https://diy.example/theme/1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // Pausing and stopping the sheet mirrors it going to the background while WeChat is in
        // front.
        sheet.pause().stop();

        // WeChat's part: its answer reaches the app's WXEntryActivity, then the sheet comes back
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // The response reuses the request's transaction so that the answer matches the request.
        resp.transaction = req.transaction;
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = app.getPackageName();
        answer.bundle = new Bundle();
        resp.toBundle(answer.bundle);
        answer.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        answer.content = "weixin://sendresp";
        // This is sent the way WeChat answers, with the SDK's token key and the sendresp content,
        // and the SDK routes it to the app's WXEntryActivity.
        MMessageActV2.send(app, answer);
        Intent entry = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), entry.getComponent().getClassName());
        // Creating WXEntryActivity lets it handle the response before the sheet resumes.
        Robolectric.buildActivity(WXEntryActivity.class, entry).create();
        // The sheet comes back to the front, after which the success toast and finishing are
        // expected.
        sheet.restart().start().resume();
        awaitToast(app.getString(R.string.share_success));
        assertTrue(sheet.get().isFinishing());
    }

    @Test
    public void wechatShareGoesOutWhenThePreviewCannotBeFetched() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        // This path was never put on the server, so fetching the preview fails, yet the share must
        // still reach WeChat.
        preview = "http://img.example" + stubserver.Files.PREFIX + "share/missing.png";
        tap(openDetailShare().get(), "微信");
        Accounts.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void qqLoginHandsItsTokenToTheAccountApi() throws Exception {
        loginWithQQ();
        // After the QQ login, the stored user info records "qq" as its login type.
        assertEquals("qq", MxUserAPI.getUserInfo(app).loginType);
        // the account the server signed in is the one the QQ user is bound to
        assertFalse(Accounts.result(AccountApi.getAccountInfo()).qq.isEmpty());
    }
}
