/*
 * Exercises the device requests of DpnsRequestManager and the lower-level DpnsHttpClient against
 * the back-end stub. Device calls need the app token that register stores, so most tests register
 * first; without that token the request fails before it is sent. The stub's devicePassword shows
 * which passwords reached it. A DpnsListener catches the token timeouts that the back end signals
 * with error 4.
 */
package com.bravivan.dpns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravivan.dpns.callback.DpnsListener;
import com.bravivan.dpns.http.DpnsHttpCalback;
import com.bravivan.dpns.http.DpnsHttpClient;
import com.bravivan.dpns.http.HttpRequestEnum;
import com.bravivan.dpns.model.BravivanDevice;
import com.bravivan.dpns.model.HttpRequestModel;
import com.bravivan.dpns.model.PushDevice;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DeviceRequestTest extends BackendTest {

    /**
     * Lists the devices mapped to the registered app, and fails the test if the request fails.
     */
    private List<PushDevice> devices() {
        @SuppressWarnings("unchecked")
        List<PushDevice> devices = (List<PushDevice>) succeed(manager::getMappingDevices).value;
        return devices;
    }

    @Test
    public void appRegisterStoresTheToken() {
        initAndCheck();
        String token = register();
        // The stub hands out a 36-character token, and the manager keeps that same string as its
        // app token.
        assertEquals(36, token.length());
        assertEquals(token, DpnsMqttManager.getInstance().getToken());
    }

    @Test
    public void devicesAreMappedRenamedListedAndUnmapped() {
        initAndCheck();
        register();
        // Mapping and then renaming leaves a single entry under dev-1 with the new name.
        succeed(a -> manager.mappDevice("dev-1", "Kitchen", a));
        succeed(a -> manager.modifyDeviceName("dev-1", "Hall", a));
        List<PushDevice> devices = devices();
        assertEquals(1, devices.size());
        assertEquals("dev-1", devices.get(0).getUid());
        assertEquals("Hall", devices.get(0).getDeviceName());
        // Unmapping removes that entry, so the next listing comes back empty.
        succeed(a -> manager.rmMappDevice("dev-1", a));
        assertTrue(devices().isEmpty());
    }

    @Test
    public void devicePasswordsAndSyncReachTheBackEnd() {
        initAndCheck();
        register();
        succeed(a -> manager.mappDevice("dev-1", "Kitchen", a));
        succeed(a -> manager.mofidyDevicePwd("dev-1", "first", a));
        // mofidyDevicePwd and updateDevicePassword both set the device password on the back end,
        // and each is checked there directly.
        assertEquals("first", backend.devicePassword("dev-1"));
        succeed(a -> manager.updateDevicePassword("dev-1", "second", a));
        assertEquals("second", backend.devicePassword("dev-1"));
        // syncDevices maps dev-2 as well as setting its password, so two devices are listed
        // afterwards.
        succeed(a -> manager.syncDevices(List.of(new BravivanDevice("dev-2", "Porch", "third")), a));
        assertEquals("third", backend.devicePassword("dev-2"));
        assertEquals(2, devices().size());
    }

    @Test
    public void syncingNoDevicesFails() {
        initAndCheck();
        register();
        Answer answer = request(a -> manager.syncDevices(new ArrayList<>(), a));
        // An empty list fails with -1 before any request goes out, so done is already set without
        // awaiting.
        assertTrue(answer.done);
        assertEquals(-1, answer.error);
    }

    @Test
    public void anExceptionBeforeTheRequestReachesOnFailed() {
        initAndCheck();
        // Without register there is no app token, so the request fails synchronously with -1 and
        // the token message.
        Answer answer = request(a -> manager.mappDevice("dev-1", "Kitchen", a));
        assertEquals(-1, answer.error);
        assertEquals("the token is null, please login", answer.tips);
    }

    @Test
    public void postRequestDispatchesTheAnswerByItsType() {
        initAndCheck();
        // Builds an app_register request by hand. Its request type tells postRequest to treat the
        // answer as the app token.
        HttpRequestModel model = new HttpRequestModel();
        model.setUrl(backend.url() + "/apns");
        RequestParams params = new RequestParams();
        params.put("cmd", "app_register");
        params.put("appId", "test-app");
        model.setRequestParams(params);
        model.setReqyestType(HttpRequestEnum.APP_REGISTER);
        List<Object> tokens = new ArrayList<>();
        new DpnsHttpClient().postRequest(model, new DpnsHttpCalback() {
            @Override
            public void onDpnsHttpRequestSuccess(String url, Object result) {
                tokens.add(result);
            }

            @Override
            public void onDpnsHttpRequestFailed(String url, int statusCode, String content, Throwable error) {
                tokens.add(content);
            }
        });
        BackendTest.await(() -> !tokens.isEmpty());
        // The callback receives the token, and by then postRequest has already stored it in the
        // manager.
        assertEquals(tokens.get(0), DpnsMqttManager.getInstance().getToken());
    }

    @Test
    public void anUnknownTokenReachesTheDpnsListener() {
        List<String> timeouts = new ArrayList<>();
        // The listener is set before init, so this test also checks that it survives
        // initialisation.
        DpnsMqttManager.getInstance().setDpnsListener(new DpnsListener() {
            @Override
            public void appUserTokenTimeout() {
                timeouts.add("app user");
            }

            @Override
            public void appTokenTimeout() {
                timeouts.add("app");
            }
        });
        initAndCheck();
        // The back end does not know this token, so mapping is refused with 4 and appTokenTimeout
        // fires.
        DpnsMqttManager.getInstance().setToken("stale");
        Answer mapped = request(a -> manager.mappDevice("dev-1", "Kitchen", a)).await();
        assertEquals(4, mapped.error);
        login("alice");
        // After logout the back end no longer accepts the app user's token, so getNickName is
        // refused with 4 and appUserTokenTimeout fires.
        succeed(manager::appUserLogout);
        Answer nickName = request(manager::getNickName).await();
        assertEquals(4, nickName.error);
        // Each kind of timeout fires once, in the order the refusals arrived.
        assertEquals(List.of("app", "app user"), timeouts);
        assertFalse(nickName.success);
    }
}
