package com.jalmelio.mxauth.account;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.jalmelio.common.Env;
import com.jalmelio.mxauth.IUmcPre;
import com.jalmelio.mxauth.IUmcPreService;
import com.jalmelio.mxauth.account.api.AccountApi;
import com.jalmelio.mxauth.account.entity.MxAccount;
import com.jalmelio.mxauth.account.pojo.AccountPOJO;
import com.jalmelio.mxauth.srv.LocalManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import rx.Observable;
import rx.Subscriber;
import stubserver.StubServer;

/**
 * What the account tests share: the stand-in server, the module set up as the app sets it up, a
 * wait that drives the main looper, and accounts made through the account API.
 */
public final class Accounts {

    private static final AtomicLong PHONE = new AtomicLong(13900000000L + System.nanoTime() % 10000000L);

    private Accounts() {
    }

    public static Application setUp() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Env.init(app, "test");
        // each test has a new Application: the auth-state singleton is made to listen on this one
        Field init = LocalManager.class.getDeclaredField("mIsInit");
        init.setAccessible(true);
        init.set(LocalManager.getInstance(), false);
        MxAccountApplication.init(app, false);
        IUmcPreService.isUmcPreSuccess = false;
        return app;
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), condition.call());
    }

    public static void awaitFinishing(final Activity activity) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** The value and the error of an account call, waited for. */
    private static Object[] run(Observable<?> observable) throws Exception {
        final Object[] out = new Object[2];
        observable.subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                out[1] = e;
            }

            @Override
            public void onNext(Object value) {
                out[0] = value;
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return out[0] != null || out[1] != null;
            }
        });
        return out;
    }

    /** The value of an account call; fails on an error. */
    @SuppressWarnings("unchecked")
    public static <T> T result(Observable<T> observable) throws Exception {
        Object[] out = run(observable);
        assertNull(out[1]);
        return (T) out[0];
    }

    public static String newPhone() {
        return String.valueOf(PHONE.incrementAndGet());
    }

    /** A new account with this phone and password, logged in (token and account info stored). */
    public static String register(String phone, String password) throws Exception {
        result(AccountApi.sendVerifyCode(true, phone, "register"));
        AccountPOJO account = result(AccountApi.register(phone, password, stubserver.AccountApi.verifyCode(phone)));
        MxAccount.updateToken(account.token);
        MxAccount info = new MxAccount();
        info.token = account.token;
        info.accountId = account.account_id;
        info.hasPhoneNumber = account.has_phonenum;
        info.phoneNumber = phone;
        info.has_password = true;
        MxAccount.updateAccountInfo(info);
        return account.token;
    }

    /** Whether the account API takes this account and password (the token is cleared). */
    public static boolean canLogin(String account, String password) throws Exception {
        MxAccount.updateToken(null);
        return run(AccountApi.login(account, password))[0] != null;
    }

    /**
     * The one-tap pre-fetch the app runs at start, with this number on the SIM; the test does the
     * host's part (creates the service and calls through its binder).
     */
    public static void prefetch(Application app, String phone) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(phone);
        IUmcPreService service = Robolectric.buildService(IUmcPreService.class).create().get();
        IUmcPre.Stub.asInterface(service.onBind(new Intent())).umcLoginPre();
        assertTrue(IUmcPreService.isUmcPreSuccess);
    }

    /** Builds the activity the given one started last, from the intent it was started with. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("started " + intent, intent != null && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
