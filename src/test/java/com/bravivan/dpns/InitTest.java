package com.bravivan.dpns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.bravivan.dpns.http.async.AsyncHttp;
import com.bravivan.dpns.http.async.HttpRequestCallBack;
import com.bravivan.dpns.http.async.NetForJsonDataCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    private final List<Boolean> results = new ArrayList<>();

    @After
    public void release() {
        DpnsMqttManager.release();
    }

    @Test
    public void initReadsTheAppIdAndAnswersTrue() {
        DpnsMqttManager.getInstance().init(RuntimeEnvironment.getApplication(), results::add);
        assertEquals(List.of(true), results);
        assertEquals("test-app", DpnsMqttManager.getInstance().getDpnsAppId());
    }

    @Test
    public void initWithoutTheAppIdAnswersFalse() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("dpnsAppId");
        DpnsMqttManager.getInstance().init(app, results::add);
        assertEquals(List.of(false), results);
    }

    @Test
    public void requestsAreRefusedUntilTheAppIsChecked() {
        DpnsMqttManager.getInstance().init(RuntimeEnvironment.getApplication(), results::add);
        List<Throwable> failures = new ArrayList<>();
        AsyncHttp.ClientGet("http://127.0.0.1:1/any", new NetForJsonDataCallBack("any", new HttpRequestCallBack() {
            @Override
            public void onHttpSuccess(String url, JSONObject response) {
            }

            @Override
            public void onHttpFailure(String url, Throwable throwable) {
                failures.add(throwable);
            }
        }));
        assertEquals(1, failures.size());
        assertTrue(failures.get(0).getMessage().contains("app not checked"));
    }
}
