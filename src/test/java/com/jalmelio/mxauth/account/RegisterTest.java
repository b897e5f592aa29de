/*
 * Walks one new phone number through registration and profile completion against StubServer: wait
 * for the product grid, request a code and read it back from stubserver.AccountApi, register, then
 * finish the profile screen. The register screen starts a dialog activity and the profile screen;
 * the test consumes the dialog's intent before moving on, and hands the profile's result code back
 * with receiveResult, since Robolectric does not pass results between separately built activities.
 * It ends checking the stored user, login type and token.
 */
package com.jalmelio.mxauth.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.jalmelio.mxauth.MxUserAPI;
import com.jalmelio.mxauth.R;
import com.jalmelio.mxauth.account.entity.MxAccount;
import com.jalmelio.mxauth.account.ui.activities.DialogActivity;
import com.jalmelio.mxauth.account.ui.activities.PerfectInfoActivity;
import com.jalmelio.mxauth.account.ui.activities.RegisterActivity;
import com.jalmelio.mxauth.account.ui.views.MxEditTextAccount;
import com.jalmelio.mxauth.account.ui.views.MxEditTextPassword;
import com.jalmelio.mxauth.account.ui.views.MxEditTextVerifyCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Registration with a phone number and the code the server sent, then completing the profile:
 * the new user ends logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Accounts.setUp();
        // Starting logged out means the session checked at the end can only come from registering.
        MxAccount.logout();
    }

    @Test
    public void registerThenCompleteProfileLogsIn() throws Exception {
        final String phone = Accounts.newPhone();
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("source", "test")).setup().get();
        final GridView products = (GridView) register.findViewById(R.id.grid_product_list);
        // Waits until the grid's adapter is set and holds one item, the state the test expects
        // before checking the bottom menu.
        Accounts.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return products.getAdapter() != null && products.getAdapter().getCount() == 1;
            }
        });
        assertEquals(View.VISIBLE, register.findViewById(R.id.ll_botton_menu).getVisibility());

        ((MxEditTextAccount) register.findViewById(R.id.account_phone)).setText(phone);
        Button send = (Button) register.findViewById(R.id.btn_send_verifycode);
        send.performClick();
        // The send button is disabled right after the tap, before the code exists, so it cannot be
        // tapped again meanwhile.
        assertFalse(send.isEnabled());
        Accounts.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stubserver.AccountApi.verifyCode(phone) != null;
            }
        });
        assertTrue(send.getText().toString().endsWith("s"));
        ((MxEditTextVerifyCode) register.findViewById(R.id.account_verify_code)).setText(stubserver.AccountApi.verifyCode(phone));
        ((MxEditTextPassword) register.findViewById(R.id.account_password)).setText("secret123");
        register.findViewById(R.id.btn_register).performClick();
        // the phone-bind reward dialog opens on top of the profile screen once the server answers
        Accounts.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent in place, so polling does not consume the dialog's intent
                // before it is checked.
                Intent top = shadowOf(register).peekNextStartedActivity();
                return top != null && DialogActivity.class.getName().equals(top.getComponent().getClassName());
            }
        });
        // Now the dialog's intent is taken off, leaving the profile screen's for Accounts.next.
        shadowOf(register).getNextStartedActivity();
        assertTrue(MxAccount.isLogin());

        final PerfectInfoActivity perfect = Accounts.next(register, PerfectInfoActivity.class);
        final MxEditTextAccount nickname = (MxEditTextAccount) perfect.findViewById(R.id.account_nickname);
        Accounts.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The profile screen fills in a nickname after opening; typing before that could
                // be overwritten.
                return !nickname.getText().isEmpty();
            }
        });
        nickname.setText("新用户小明");
        perfect.findViewById(R.id.account_btn_complete).performClick();
        Accounts.awaitFinishing(perfect);
        assertEquals(1003, shadowOf(perfect).getResultCode());
        // Robolectric does not deliver the result by itself; passing 1003 to the register screen
        // is what makes it finish.
        shadowOf(register).receiveResult(perfect.getIntent(), 1003, null);
        assertTrue(register.isFinishing());

        Accounts.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MxUserAPI.isLogin(app);
            }
        });
        // The nickname typed on the profile screen is the one in the stored user info.
        assertEquals("新用户小明", MxUserAPI.getUserInfo(app).getUser().nickname);
        assertEquals("mx", MxUserAPI.getUserInfo(app).loginType);
        assertNotNull(MxUserAPI.token());
    }
}
