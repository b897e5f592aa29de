/*
 * Drives the login screen under Robolectric against StubServer, one test per way in: account and
 * password, a third-party button, the answer WXEntryActivity receives, and the one-tap login
 * followed by setting a password. Each success test waits for the screen to finish, then polls
 * MxUserAPI until the login shows, and only then reads the stored login type. fill only types and
 * taps, so every result after it has to be awaited. tearDown resets the static one-tap flag
 * between tests.
 */
package com.jalmelio.mxauth.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.jalmelio.mxauth.IUmcPreService;
import com.jalmelio.mxauth.MxUserAPI;
import com.jalmelio.mxauth.R;
import com.jalmelio.mxauth.account.entity.MxAccount;
import com.jalmelio.mxauth.account.ui.activities.AccountMainActivity;
import com.jalmelio.mxauth.account.ui.activities.PerfectInfoActivity;
import com.jalmelio.mxauth.account.ui.activities.SetPasswordActivity;
import com.jalmelio.mxauth.account.ui.views.MxEditTextAccount;
import com.jalmelio.mxauth.account.ui.views.MxEditTextPassword;
import com.jalmelio.theme.diy.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The login screen: account and password, a third-party sign-in and the CMCC one-tap login, each
 * ending with the token stored, the state broadcast and the caller answered.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Accounts.setUp();
    }

    @After
    public void tearDown() {
        // isUmcPreSuccess is a static flag that outlives each test; resetting it keeps a value set
        // during one test from reaching the next.
        IUmcPreService.isUmcPreSuccess = false;
    }

    /**
     * Fills both fields and taps login in one go; the outcome arrives later, so callers wait for a
     * toast, a finishing screen or the login state.
     */
    private static void fill(Activity login, String account, String password) {
        ((MxEditTextAccount) login.findViewById(R.id.account_name)).setText(account);
        ((MxEditTextPassword) login.findViewById(R.id.account_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    private void awaitLogin() throws Exception {
        // Polls MxUserAPI.isLogin through Accounts.await; the tests read getUserInfo only after
        // this returns, so the stored user is in place.
        Accounts.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MxUserAPI.isLogin(app);
            }
        });
    }

    @Test
    public void loginWithPasswordStoresTokenAndAnswersCaller() throws Exception {
        // Cleared first so the log checked below holds only this test's requests.
        StubServer.ACCESS_LOG.clear();
        String phone = Accounts.newPhone();
        Accounts.register(phone, "secret123");
        // Logging out after registering means the token checked below can only come from this
        // login.
        MxAccount.logout();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        // MxAccount.login starts the login screen for a result from the caller; 1001 is the
        // request code the caller's onActivityResult will see.
        MxAccount.login(caller, "test");
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode);
        AccountMainActivity login = Robolectric.buildActivity(AccountMainActivity.class, started.intent).setup().get();
        fill(login, phone, "secret123");

        Accounts.awaitFinishing(login);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        awaitLogin();
        assertFalse(MxUserAPI.token().isEmpty());
        assertEquals("mx", MxUserAPI.getUserInfo(app).loginType);
        // the password travels in the body: no request line the server logs holds it
        String log = StubServer.ACCESS_LOG.toString();
        // The query string after account? stays in the request line; the next assertion only
        // requires that neither the password value nor a password parameter appears there.
        assertTrue(log, log.contains("POST /api/token/account?"));
        assertFalse(log, log.contains("secret123") || log.contains("password="));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndEmptyFieldIsRefused() throws Exception {
        String phone = Accounts.newPhone();
        Accounts.register(phone, "secret123");
        MxAccount.logout();
        final AccountMainActivity login = Robolectric.buildActivity(AccountMainActivity.class).setup().get();

        // An empty password is caught by the screen itself, which shows the password hint string
        // as a toast.
        fill(login, phone, "");
        assertEquals(app.getString(R.string.mx_account_hint_password), ShadowToast.getTextOfLatestToast());

        Thread.sleep(500); // a second tap within 500 ms is dropped
        fill(login, phone, "wrong-password");
        // The second tap reaches the server, and the test waits for its message in a toast;
        // String.valueOf turns a missing toast into the text null, so the check never throws while
        // waiting.
        Accounts.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return String.valueOf(ShadowToast.getTextOfLatestToast()).contains("帐号或密码错误");
            }
        });
        assertFalse(login.isFinishing());
        assertFalse(MxAccount.isLogin());
    }

    @Test
    public void weiboLogin() throws Exception {
        MxAccount.logout();
        AccountMainActivity login = Robolectric.buildActivity(AccountMainActivity.class).setup().get();

        login.findViewById(R.id.tv_login_weibo).performClick();

        Accounts.awaitFinishing(login);
        awaitLogin();
        assertEquals("weibo", MxUserAPI.getUserInfo(app).loginType);
    }

    /** WeChat answers through WXEntryActivity; the login screen reads the answer when it is back. */
    @Test
    public void wechatLoginThroughEntryActivity() throws Exception {
        MxAccount.logout();
        ActivityController<AccountMainActivity> controller = Robolectric.buildActivity(AccountMainActivity.class).setup();
        // Stopping the screen mirrors it going to the background while WeChat is in front.
        controller.pause().stop();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-" + System.nanoTime();
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);

        // Coming back runs restart, start and resume in order, the lifecycle path on which the
        // login screen picks up the stored answer.
        controller.restart().start().resume();

        Accounts.awaitFinishing(controller.get());
        awaitLogin();
        assertEquals("wechat", MxUserAPI.getUserInfo(app).loginType);
    }

    /** A share answer stored by WXEntryActivity is no login answer: the login screen starts no login. */
    @Test
    public void wechatShareAnswerStartsNoLogin() throws Exception {
        MxAccount.logout();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);

        // setup runs create, start and resume, so any check for a pending answer during those
        // steps has already run when the dialog is read.
        Robolectric.buildActivity(AccountMainActivity.class).setup();

        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Pre-fetch as the app starts it, one-tap login of a new number, then its password is set. */
    @Test
    public void oneTapLoginThenSetPassword() throws Exception {
        String phone = Accounts.newPhone();
        // Accounts.prefetch does for this phone what the app does at start-up, so the one-tap
        // entry is offered.
        Accounts.prefetch(app, phone);
        MxAccount.logout();

        AccountMainActivity login = Robolectric.buildActivity(AccountMainActivity.class).setup().get();
        View oneTap = login.findViewById(R.id.tv_login_cmcc);
        assertEquals(View.VISIBLE, oneTap.getVisibility());
        oneTap.performClick();

        Accounts.awaitFinishing(login);
        awaitLogin();
        // After a one-tap login of a new number the account has no password yet, so the
        // set-password screen is the next one started.
        SetPasswordActivity setPassword = Accounts.next(login, SetPasswordActivity.class);
        ((MxEditTextPassword) setPassword.findViewById(R.id.edt_password_old)).setText("onetap123");
        setPassword.findViewById(R.id.btn_next).performClick();
        Accounts.awaitFinishing(setPassword);
        PerfectInfoActivity perfect = Accounts.next(setPassword, PerfectInfoActivity.class);
        // the account now has a password: the profile screen saves the login type "mx"
        assertEquals("mx", perfect.getIntent().getStringExtra("loginType"));
        assertTrue(Accounts.canLogin(phone, "onetap123"));
    }
}
