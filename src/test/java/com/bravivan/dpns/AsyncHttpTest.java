/*
 * Calls every AsyncHttp overload twice. The first round runs before the app check, where each call
 * is refused at once and no request goes out. The second runs after the check, where each call
 * reaches the back-end stub. record tags each callback with a name, so the shared answers list
 * shows which overload answered. A login is shown to go out even before the check.
 */
package com.bravivan.dpns;

import static org.junit.Assert.assertEquals;

import com.bravivan.dpns.http.async.AsyncHttp;
import com.bravivan.dpns.http.async.HttpRequestCallBack;
import com.bravivan.dpns.http.async.NetForJsonDataCallBack;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.junit.Test;

public class AsyncHttpTest extends BackendTest {

    private final List<String> answers = new ArrayList<>();

    /**
     * On success it records the name and the back end's result code. On failure it records the
     * name, ": failed: " and the throwable's message, which the first test splits apart at ": ".
     */
    private NetForJsonDataCallBack record(String name) {
        return new NetForJsonDataCallBack(name, new HttpRequestCallBack() {
            @Override
            public void onHttpSuccess(String url, JSONObject response) {
                answers.add(url + " " + response.optInt("result"));
            }

            @Override
            public void onHttpFailure(String url, Throwable throwable) {
                answers.add(url + " failed: " + throwable.getMessage());
            }
        });
    }

    private void callEveryOverload() throws Exception {
        String url = backend.url() + "/app/user/someone";
        AsyncHttp.ClientGet(url, record("get"));
        AsyncHttp.ClientGet(url, new RequestParams(), record("get params"));
        AsyncHttp.ClientGet(app, url, new StringEntity("{}"), "application/json", record("get entity"));
        AsyncHttp.ClientPost(url, record("post"));
        AsyncHttp.ClientPost(url, new RequestParams(), record("post params"));
        AsyncHttp.ClientPost(app, url, new StringEntity("{}"), "application/json", record("post entity"));
        AsyncHttp.ClientPut(app, url, new StringEntity("{}"), "application/json", record("put entity"));
        AsyncHttp.ClientDelete(url, record("delete"));
    }

    @Test
    public void everyOverloadIsRefusedBeforeTheCheckAndReachesTheBackEndAfter() throws Exception {
        DpnsMqttManager.getInstance().init(app, ok -> { });
        callEveryOverload();
        // All eight refusals were reported synchronously, before any await ran the looper.
        assertEquals(8, answers.size());
        for (String answer : answers) {
            // The text after the last ": " must be the refusal message, for every overload.
            assertEquals(answer, "app not checked, please check", answer.substring(answer.indexOf(": ") + 2));
        }
        answers.clear();
        await(() -> DpnsMqttManager.getInstance().isAppIdIsEffictive());
        callEveryOverload();
        // The answers come back in whatever order the requests finish, so they are sorted before
        // comparing.
        await(() -> answers.size() == 8);
        // the back end answers a request without a token with result 4
        assertEquals(List.of("delete 4", "get 4", "get entity 4", "get params 4", "post 4", "post entity 4",
                "post params 4", "put entity 4"), answers.stream().sorted().toList());
    }

    @Test
    public void aLoginGoesOutBeforeTheCheck() {
        DpnsMqttManager.getInstance().init(app, ok -> { });
        Answer login = new Answer();
        // Called straight after init, without waiting for the app check.
        new DpnsRequestManager().appUserLogin("nobody", "pw", null, login);
        // the back end's refusal of an unknown account, not the app check's -1
        assertEquals(1, login.await().error);
    }
}
