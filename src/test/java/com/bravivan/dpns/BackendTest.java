package com.bravivan.dpns;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.bravivan.dpns.model.AppUser;
import com.bravivan.dpns.model.CustomHistoryRespone;
import com.bravivan.dpns.model.DpnsPushResources;
import com.bravivan.dpns.model.PushDevice;
import com.bravivan.dpns.stub.BackendStub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each test against a fresh back-end stand-in, which the test app's dpnsServer meta-data
 * points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    protected BackendStub backend;
    protected Application app;
    /** Made after init, so that its clients read the back end's address from the meta-data. */
    protected DpnsRequestManager manager;

    @Before
    public void startBackend() throws IOException {
        backend = new BackendStub(List.of("test-app"), histories());
        backend.start(0);
        app = RuntimeEnvironment.getApplication();
        metaData().putString("dpnsServer", backend.url());
    }

    @After
    public void stopBackend() {
        DpnsMqttManager.release();
        new Thread(backend::stop).start(); // the broker takes seconds to wind down; the next test has new ports
    }

    protected List<BackendStub.History> histories() {
        return List.of();
    }

    protected Bundle metaData() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
    }

    /** Initialises the library and waits until the back end has checked the app id. */
    protected void initAndCheck() {
        List<Boolean> results = new ArrayList<>();
        DpnsMqttManager.getInstance().init(app, results::add);
        assertTrue(results.get(0));
        await(() -> DpnsMqttManager.getInstance().isAppIdIsEffictive());
        manager = new DpnsRequestManager();
    }

    /** Registers the app with the back end, which gives it its app token. */
    protected String register() {
        return (String) succeed(a -> manager.appRegister("uid", a)).value;
    }

    /** Logs the app user in, registering the account first. */
    protected String login(String account) {
        succeed(a -> manager.appUserRegister(account, "pw", "555-0100", account + "@example.org", "nick", "0000", a));
        return (String) succeed(a -> manager.appUserLogin(account, "pw", null, a)).value;
    }

    /** Starts a request; its answer arrives later. */
    protected static Answer request(Consumer<Answer> request) {
        Answer answer = new Answer();
        request.accept(answer);
        return answer;
    }

    /** Runs a request and checks that it succeeded. */
    protected static Answer succeed(Consumer<Answer> request) {
        Answer answer = request(request).await();
        assertTrue(answer.tips, answer.success);
        return answer;
    }

    /** Runs the main looper, where the library's answers arrive, until done. */
    protected static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Records the answer given to any of DpnsRequestManager's listeners. */
    protected static class Answer implements DpnsRequestManager.RequestListener,
            DpnsRequestManager.AppRegisterListener, DpnsRequestManager.AppUserRegisterListener,
            DpnsRequestManager.PushResourcesListener, DpnsRequestManager.PushDeviceRequestListener,
            DpnsRequestManager.CheckMsgListener, DpnsRequestManager.CustomHistoryRequestListener,
            DpnsRequestManager.ResuestNickNameListener {

        volatile boolean done;
        boolean success;
        Object value;
        int error;
        String tips;

        Answer await() {
            BackendTest.await(() -> done);
            return this;
        }

        private void succeed(Object value) {
            this.value = value;
            success = true;
            done = true;
        }

        @Override public void onSuccess() { succeed(null); }
        @Override public void onSuccess(String value) { succeed(value); }
        @Override public void onSuccess(AppUser appUser) { succeed(appUser); }
        @Override public void onSuccess(DpnsPushResources resources) { succeed(resources); }
        @Override public void onSuccess(List<PushDevice> pushDevices) { succeed(pushDevices); }
        @Override public void onSuccess(boolean check) { succeed(check); }
        @Override public void onSuccess(CustomHistoryRespone respone) { succeed(respone); }

        @Override
        public void onFailed(int error, String failedtips) {
            this.error = error;
            this.tips = failedtips;
            done = true;
        }
    }
}
