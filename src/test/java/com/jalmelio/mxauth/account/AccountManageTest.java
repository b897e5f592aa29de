/*
 * Robolectric tests that drive the account screens end to end against the server started by
 * `StubServer`. The screens cover third-party binding, password change and reset, and changing or
 * binding a phone. Each test builds an activity, fills its custom fields, taps buttons, and waits
 * through `Accounts.await` for text, toasts or finishing. It then checks the result code and
 * whether the account API accepts the new credentials. Verify codes are read back from
 * `stubserver.AccountApi` after the screen asks for one. The one-tap paths depend on the static
 * `IUmcPreService.isUmcPreSuccess` flag: `Accounts.prefetch` sets it and `tearDown` clears it.
 */
package com.jalmelio.mxauth.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.library.auth.AuthAPI;
import com.library.auth.AuthListener;
import com.library.auth.pojo.AuthPOJO;
import com.jalmelio.mxauth.IUmcPreService;
import com.jalmelio.mxauth.MxUserAPI;
import com.jalmelio.mxauth.R;
import com.jalmelio.mxauth.account.api.AccountApi;
import com.jalmelio.mxauth.account.entity.MxAccount;
import com.jalmelio.mxauth.account.ui.activities.AccountBindPhoneActivity;
import com.jalmelio.mxauth.account.ui.activities.AccountBindPhoneByCmccActivity;
import com.jalmelio.mxauth.account.ui.activities.AccountUmcSetPasswordActivity;
import com.jalmelio.mxauth.account.ui.activities.DialogActivity;
import com.jalmelio.mxauth.account.ui.activities.ManagerInfoActivity;
import com.jalmelio.mxauth.account.ui.activities.ResetPasswordByPhoneActivity;
import com.jalmelio.mxauth.account.ui.activities.ResetPasswordByPwdActivity;
import com.jalmelio.mxauth.account.ui.activities.ResetPhoneActivity;
import com.jalmelio.mxauth.account.ui.activities.VerifyPasswordActivity;
import com.jalmelio.mxauth.account.ui.views.MxEditTextAccount;
import com.jalmelio.mxauth.account.ui.views.MxEditTextPassword;
import com.jalmelio.mxauth.account.ui.views.MxEditTextVerifyCode;
import com.jalmelio.mxauth.entity.UserAuthInfo;
import com.jalmelio.mxauth.srv.LocalManager;
import com.jalmelio.mxauth.srv.MxAuthStateReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Managing a logged-in account: third-party binding, password change and reset, changing and
 * binding the phone, and logging out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManageTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Starts the server, re-initialises the account module on this test's Application, and
        // clears the pre-fetch flag.
        app = Accounts.setUp();
    }

    @After
    public void tearDown() {
        // The flag is static and would outlive the test; the code-screen paths here need it false
        // at the start.
        IUmcPreService.isUmcPreSuccess = false;
    }

    /**
     * Waits until the `item_message` text inside the given row equals the text, re-reading it on
     * every poll.
     */
    private static void awaitText(final Activity activity, final int id, final String text) throws Exception {
        Accounts.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) activity.findViewById(id).findViewById(R.id.item_message)).getText().toString());
            }
        });
    }

    private static void awaitToast(final String text) throws Exception {
        Accounts.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // `String.valueOf` turns a missing toast into "null", so polling before any toast
                // does not throw.
                return String.valueOf(ShadowToast.getTextOfLatestToast()).contains(text);
            }
        });
    }

    /** Taps "send" of a verify-code field and types the code the server sent to the phone. */
    private static void enterCode(Activity activity, int id, final String phone) throws Exception {
        MxEditTextVerifyCode code = (MxEditTextVerifyCode) activity.findViewById(id);
        // Tapping "send" asks the server for a code; the wait below lasts until the server has
        // stored one for this phone.
        code.findViewById(R.id.btn_send_verifycode).performClick();
        Accounts.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The fully qualified name reads the server's record, not the module's
                // `AccountApi` that is imported above.
                return stubserver.AccountApi.verifyCode(phone) != null;
            }
        });
        code.setText(stubserver.AccountApi.verifyCode(phone));
    }

    private static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails at once if no dialog is showing, instead of tapping a dismissed one.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_ok).performClick();
    }

    /** A logged-in account with no phone, made by a Weibo sign-in. */
    private static void loginWithoutPhone() throws Exception {
        // Logging out first keeps the sign-in from being tied to the current account; the nanoTime
        // id gives a Weibo user the server has not seen, so the account has no phone.
        MxAccount.logout();
        MxAccount.updateToken(Accounts.result(AccountApi.oauth("wb-" + System.nanoTime(), "weibo")).token);
    }

    /** Logged in as this device's Weibo user (its account is made on the first sign-in). */
    private static void loginWithWeibo() throws Exception {
        final String[] token = new String[1];
        // Only `onSuccess` stores a token; a cancel or a failure leaves it null, and the wait
        // below times out.
        new AuthAPI(Robolectric.buildActivity(Activity.class).setup().get()).loginByWeibo(new AuthListener() {
            @Override
            public void onSuccess(AuthPOJO authPOJO) {
                token[0] = authPOJO.token;
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFail(AuthPOJO authPOJO) {
            }
        });
        Accounts.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return token[0] != null;
            }
        });
        // The account is logged out, then signed in again with the device's Weibo token, so repeat
        // runs reach the same account.
        MxAccount.logout();
        MxAccount.updateToken(Accounts.result(AccountApi.oauth(token[0], "weibo")).token);
    }

    @Test
    public void managerShowsInfoAndUnbindsAndBindsWeibo() throws Exception {
        loginWithWeibo();
        final ManagerInfoActivity manager = Robolectric.buildActivity(ManagerInfoActivity.class).setup().get();
        // An account made by Weibo sign-in has no phone, so the phone row shows unbound.
        awaitText(manager, R.id.account_manager_phone, "未绑定");
        final TextView weibo = (TextView) manager.findViewById(R.id.account_manager_weibo).findViewById(R.id.item_message);
        // Waits until the Weibo row is filled in with something other than unbound, meaning the
        // binding has loaded.
        Accounts.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !weibo.getText().toString().isEmpty() && !weibo.getText().toString().equals("未绑定");
            }
        });

        manager.findViewById(R.id.account_manager_weibo).performClick();
        // Unbinding asks for confirmation; the row only changes after OK.
        confirmDialog();
        awaitText(manager, R.id.account_manager_weibo, "未绑定");

        Thread.sleep(500); // a second tap within 500 ms is dropped
        manager.findViewById(R.id.account_manager_weibo).performClick();
        // The second tap binds again, so the row leaves the unbound state.
        Accounts.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !weibo.getText().toString().equals("未绑定");
            }
        });
    }

    @Test
    public void changePasswordWithOldOne() throws Exception {
        String phone = Accounts.newPhone();
        Accounts.register(phone, "secret123");
        ResetPasswordByPwdActivity reset = Robolectric.buildActivity(ResetPasswordByPwdActivity.class).setup().get();
        MxEditTextPassword oldPassword = (MxEditTextPassword) reset.findViewById(R.id.edt_password_old);
        ((MxEditTextPassword) reset.findViewById(R.id.edt_password_new)).setText("newpass123");

        // A wrong old password must be rejected with a toast and leave the screen open.
        oldPassword.setText("not-the-password");
        reset.findViewById(R.id.btn_ok).performClick();
        awaitToast("原密码错误");

        // Waits out the same 500 ms tap guard before the second submit.
        Thread.sleep(500);
        oldPassword.setText("secret123");
        reset.findViewById(R.id.btn_ok).performClick();
        Accounts.awaitFinishing(reset);
        // A password change by the old password finishes with result code 1007.
        assertEquals(1007, shadowOf(reset).getResultCode());
        // Each `canLogin` clears the stored token before it tries to log in.
        assertFalse(Accounts.canLogin(phone, "secret123"));
        assertTrue(Accounts.canLogin(phone, "newpass123"));
    }

    @Test
    public void resetPasswordByPhoneAndCode() throws Exception {
        String phone = Accounts.newPhone();
        Accounts.register(phone, "secret123");
        ResetPasswordByPhoneActivity reset = Robolectric.buildActivity(ResetPasswordByPhoneActivity.class).setup().get();

        // The new password is set by phone and SMS code alone, without the old password.
        enterCode(reset, R.id.edt_verifycode, phone);
        ((MxEditTextPassword) reset.findViewById(R.id.edt_password_new)).setText("bycode123");
        reset.findViewById(R.id.btn_ok).performClick();

        Accounts.awaitFinishing(reset);
        // A reset by phone code finishes with result code 1006.
        assertEquals(1006, shadowOf(reset).getResultCode());
        assertTrue(Accounts.canLogin(phone, "bycode123"));
    }

    /** Forgot the old password: one-tap sets a new one; without the pre-fetch, the code screen does. */
    @Test
    public void forgottenPasswordIsSetByOneTap() throws Exception {
        String phone = Accounts.newPhone();
        Accounts.register(phone, "secret123");
        AccountUmcSetPasswordActivity byCode = Robolectric.buildActivity(AccountUmcSetPasswordActivity.class).setup().get();
        // Without a pre-fetch the one-tap screen forwards at once to the code screen.
        Intent forwarded = shadowOf(byCode).getNextStartedActivity();
        assertEquals(ResetPasswordByPhoneActivity.class.getName(), forwarded.getComponent().getClassName());
        // `FLAG_ACTIVITY_FORWARD_RESULT` sends the code screen's result to whoever started the
        // one-tap screen.
        assertTrue((forwarded.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);

        // After the pre-fetch succeeds, the same entry point shows the one-tap form instead of
        // forwarding.
        Accounts.prefetch(app, phone);
        ResetPasswordByPwdActivity reset = Robolectric.buildActivity(ResetPasswordByPwdActivity.class).setup().get();
        reset.findViewById(R.id.tv_verify).performClick();
        AccountUmcSetPasswordActivity oneTap = Accounts.next(reset, AccountUmcSetPasswordActivity.class);
        ((MxEditTextPassword) oneTap.findViewById(R.id.edt_password_old)).setText("onetap123");
        oneTap.findViewById(R.id.btn_next).performClick();

        Accounts.awaitFinishing(oneTap);
        // A one-tap reset finishes with the same 1006 result code as a reset by code.
        assertEquals(1006, shadowOf(oneTap).getResultCode());
        assertTrue(Accounts.canLogin(phone, "onetap123"));
    }

    @Test
    public void changePhoneAfterVerifyingPassword() throws Exception {
        String phone = Accounts.newPhone();
        String newPhone = Accounts.newPhone();
        Accounts.register(phone, "secret123");
        ManagerInfoActivity manager = Robolectric.buildActivity(ManagerInfoActivity.class).setup().get();
        // The phone is shown masked as its first three digits, four stars, then the digits from
        // index 7; for example, 13900001234 becomes 139****1234.
        awaitText(manager, R.id.account_manager_phone, phone.substring(0, 3) + "****" + phone.substring(7));
        manager.findViewById(R.id.account_manager_phone).performClick();
        confirmDialog();

        VerifyPasswordActivity verify = Accounts.next(manager, VerifyPasswordActivity.class);
        ((MxEditTextPassword) verify.findViewById(R.id.edt_password_old)).setText("secret123");
        verify.findViewById(R.id.btn_next).performClick();
        // Checking the password is asynchronous, so the next screen starts only after the server
        // answers.
        Accounts.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(verify).peekNextStartedActivity() != null;
            }
        });
        ResetPhoneActivity resetPhone = Accounts.next(verify, ResetPhoneActivity.class);
        ((MxEditTextAccount) resetPhone.findViewById(R.id.edt_phone)).setText(newPhone);
        enterCode(resetPhone, R.id.account_verify_code, newPhone);
        resetPhone.findViewById(R.id.btn_ok).performClick();

        Accounts.awaitFinishing(resetPhone);
        assertEquals(1010, shadowOf(resetPhone).getResultCode());
        // The password stays the same while the login moves to the new phone, so the old phone no
        // longer logs in.
        assertTrue(Accounts.canLogin(newPhone, "secret123"));
        assertFalse(Accounts.canLogin(phone, "secret123"));
    }

    /**
     * Without the pre-fetch the prompt hands over to the code screen, whose result reaches the
     * caller; the bind earns the reward dialog.
     */
    @Test
    public void bindPhoneWithCodeAnswersCaller() throws Exception {
        loginWithoutPhone();
        String phone = Accounts.newPhone();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // `bindPhone` starts the prompt for a result with request code 1011, which the test then
        // builds from that intent.
        MxAccount.bindPhone(caller, "test");
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(1011, started.requestCode);
        AccountBindPhoneByCmccActivity prompt = Robolectric.buildActivity(AccountBindPhoneByCmccActivity.class, started.intent).setup().get();

        prompt.findViewById(R.id.tv_ok).performClick();
        // Declining the one-tap option finishes the prompt at once and hands over to the code
        // screen.
        assertTrue(prompt.isFinishing());
        Intent next = shadowOf(prompt).peekNextStartedActivity();
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        AccountBindPhoneActivity bind = Accounts.next(prompt, AccountBindPhoneActivity.class);
        ((MxEditTextAccount) bind.findViewById(R.id.account_name)).setText(phone);
        ((MxEditTextPassword) bind.findViewById(R.id.account_password)).setText("bound1234");
        enterCode(bind, R.id.account_verify_code, phone);
        bind.findViewById(R.id.account_btn_complete).performClick();

        Accounts.awaitFinishing(bind);
        // Binding by code finishes with result code 1012, which reaches the caller through the
        // forwarded result.
        assertEquals(1012, shadowOf(bind).getResultCode());
        // A successful bind also starts the reward dialog activity, which closes when its dialog
        // is confirmed.
        DialogActivity reward = Accounts.next(bind, DialogActivity.class);
        confirmDialog();
        assertTrue(reward.isFinishing());
        // The stored account info is updated with the bound phone, and the new password logs in
        // with it.
        assertEquals(phone, MxAccount.getAccountInfo().phoneNumber);
        assertTrue(Accounts.canLogin(phone, "bound1234"));
    }

    @Test
    public void oneTapBindWhenPrefetched() throws Exception {
        loginWithoutPhone();
        String phone = Accounts.newPhone();
        Accounts.prefetch(app, phone);
        AccountBindPhoneByCmccActivity prompt = Robolectric.buildActivity(AccountBindPhoneByCmccActivity.class).setup().get();

        // With a pre-fetched number, OK binds that number straight away, with no code screen.
        prompt.findViewById(R.id.tv_ok).performClick();

        Accounts.awaitFinishing(prompt);
        // The one-tap prompt itself finishes with the same 1012 code as the bind by code.
        assertEquals(1012, shadowOf(prompt).getResultCode());
        assertEquals(phone, MxAccount.getAccountInfo().phoneNumber);
    }

    @Test
    public void logoutClearsStateAndBroadcasts() throws Exception {
        Accounts.register(Accounts.newPhone(), "secret123");
        UserAuthInfo info = new UserAuthInfo();
        info.user = new UserAuthInfo.UserInfo();
        info.user.id = 42;
        // Saves a login for user id 42 and broadcasts it, so `MxUserAPI` sees a logged-in state
        // before logout.
        LocalManager.getInstance(app).saveAuthInfo(info);
        MxAuthStateReceiver.sendBroadcast(app, true, info);
        Accounts.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MxUserAPI.isLogin(app);
            }
        });

        // Logout clears this state asynchronously, so the test waits until the stored user id
        // returns to 0.
        MxAccount.logout();

        Accounts.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MxUserAPI.getUserInfo(app).getUser().id == 0;
            }
        });
        assertFalse(MxUserAPI.isLogin(app));
        // After logout the token reads as an empty string, not null, and the account info is null.
        assertEquals("", MxUserAPI.token());
        assertNull(MxAccount.getAccountInfo());
    }
}
