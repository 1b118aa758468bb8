/*
 * Tests DpnsMqttManager.init through four things: the boolean it hands its callback, the dpnsAppId
 * meta-data it reads, the back end's later check of that id, and the default crash handler it
 * installs. The app, metaData and await used here come from BackendTest.
 */
package com.bravivan.dpns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class InitTest extends BackendTest {

    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list.
     */
    private final List<Boolean> results = new ArrayList<>();

    @Test
    public void initAnswersTrueAndTheBackEndChecksTheAppId() {
        DpnsMqttManager.getInstance().init(app, results::add);
        assertEquals(List.of(true), results);
        assertEquals("test-app", DpnsMqttManager.getInstance().getDpnsAppId());
        // Polled rather than asserted, so the back end's check may finish after init returns.
        await(() -> DpnsMqttManager.getInstance().isAppIdIsEffictive());
    }

    @Test
    public void initWithoutTheAppIdAnswersFalse() {
        metaData().remove("dpnsAppId");
        DpnsMqttManager.getInstance().init(app, results::add);
        assertEquals(List.of(false), results);
    }

    @Test
    public void anAppIdTheBackEndDoesNotServeStaysUnchecked() {
        metaData().putString("dpnsAppId", "other-app");
        DpnsMqttManager.getInstance().init(app, results::add);
        Answer check = new Answer();
        new DpnsRequestManager().checkAppId(check);
        check.await();
        assertFalse(check.success);
        assertEquals("unknown app", check.tips);
        Answer register = new Answer();
        new DpnsRequestManager().appRegister("uid", register);
        // Read without waiting, because the test expects the refusal to be set before appRegister
        // returns.
        assertEquals(-1, register.error);
        assertFalse(DpnsMqttManager.getInstance().isAppIdIsEffictive());
    }

    @Test
    public void initInstallsACrashHandlerThatHandsOnToTheOneItReplaced() {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.add(throwable));
        try {
            DpnsMqttManager.getInstance().init(app, results::add);
            // Init runs twice, yet the crash must reach the replaced handler exactly once.
            DpnsMqttManager.getInstance().init(app, results::add);
            RuntimeException crash = new RuntimeException("crash");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(List.of(crash), handedOn);
        } finally {
            // Restored so the handler set here can't leak into later tests.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
