/*
 * Wraps the push service's HTTP endpoints. Each public request method reads the app id, token,
 * client id and account from the DpnsMqttManager singleton, builds RequestParams and sends them
 * through AsyncHttp. A NetForJsonDataCallBack then hands back either a parsed JSONObject or a
 * Throwable. Every public request method returns at once, with no callback, when the manager
 * reports international mode, and most throw NullPointerException synchronously when a required
 * argument or the stored token is empty. Responses share one shape: a boolean "success", an "obj"
 * payload or message, and an int "result" code on failure, where code 4 also fires the listener's
 * appTokenTimeout before the caller's failure callback. The token saved by a successful app
 * registration is what later calls read back from the manager, so registration has to succeed
 * before them.
 */
package com.bravivan.dpns.http;

import android.text.TextUtils;

import com.bravivan.dpns.DpnsMqttManager;
import com.bravivan.dpns.callback.DpnsListener;
import com.bravivan.dpns.http.async.AsyncHttp;
import com.bravivan.dpns.http.async.HttpRequestCallBack;
import com.bravivan.dpns.http.async.NetForJsonDataCallBack;
import com.bravivan.dpns.model.BravivanDevice;
import com.bravivan.dpns.model.DpnsPushResources;
import com.bravivan.dpns.model.HttpRequestModel;
import com.bravivan.dpns.model.PushDevice;
import com.bravivan.dpns.utils.CommonsBase64Utils;
import com.bravivan.dpns.utils.LogUtils;
import com.bravivan.dpns.utils.SharedPreferencesUtils;
import com.bravivan.dpns.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * dpns 推送服务的 HTTP 接口客户端
 */

public class DpnsHttpClient {

    /**
     * Log tag: the fully qualified class name, passed to every LogUtils.e call in this class.
     */
    private final String TAG = DpnsHttpClient.class.getName();

    /**
     * Cached copy of the manager's app id. It is refreshed at the start of the register,
     * reset-password, mapping and remove-mapping calls, so it holds the value read by the last of
     * those; the other methods read the app id into a local instead.
     */
    private String dpnsAppId;

    /**
     * Endpoint shared by the cmd-style requests (register, reset password, mapping, remove
     * mapping), which differ in their "cmd" value and parameter set.
     */
    private String dpnsUrl;
    /**
     * Built from the same server base in the constructor, with the "/app/con" suffix.
     */
    private String appUrl;

    /**
     * Receives token timeouts (result code 4). It is read from the manager once, in the
     * constructor, so a listener installed on the manager after this client is built is not seen
     * here; when null, timeouts reach only the per-call callback.
     */
    private DpnsListener dpnsListener;

    /**
     * Reset to 0 by each shared *Handle method when the server reports success; the inline
     * handlers of modifyDeviceName, getMappingDevice, syncDevices and updateDevicePassword leave
     * it untouched.
     */
    private int failedTimes = 0;


    /**
     * Resolves both fixed endpoints once from Utils.getDpnsServer(); for a server base S, dpnsUrl
     * becomes S + "/apns". Methods that build their own URLs call getDpnsServer() again at request
     * time.
     */
    public DpnsHttpClient() {
        dpnsUrl = Utils.getDpnsServer() + "/apns";
        appUrl = Utils.getDpnsServer() + "/app/con";
        this.dpnsListener = DpnsMqttManager.getInstance().getDpnsListener();

    }


    /**
     * 注册每个app端的相关信息，成功后保存返回的token；token超时时通知DpnsListener
     *
     * @param uid
     * @param dpnsHttpCalback
     */
    public void appDpnsAppRegister(String uid, DpnsHttpCalback dpnsHttpCalback) {
        // In international mode no request is sent and dpnsHttpCalback is never called, so a
        // caller waiting on the callback has to check this mode itself.
        if(DpnsMqttManager.getInstance().isInternational()) return;
        // Refresh the cached app id so the request carries the manager's current value.
        dpnsAppId = DpnsMqttManager.getInstance().getDpnsAppId();
        // Unlike the other uid-taking methods, a null or empty uid is not an error here; it is
        // sent as an empty string.
        if (TextUtils.isEmpty(uid)) {
            uid = "";
        }
        // All cmd-style requests post to dpnsUrl; the "cmd" value below selects the operation on
        // the server.
        final String url = dpnsUrl;
        String appClientId = Utils.getAppClientId();
        String cmd = "app_register";
        String account = DpnsMqttManager.getInstance().getUserName();

        RequestParams requsetParams = new RequestParams();
        requsetParams.put(
                "cmd", cmd);
        requsetParams.put("appId", dpnsAppId);
        requsetParams.put("uid", uid);
        requsetParams.put("appClientId", appClientId);
        requsetParams.put("os", "android");
        requsetParams.put("account", account);

        // Asynchronous POST: this method returns before the server answers. Parsing goes through
        // the shared appRegisterHandle, so postRequest's APP_REGISTER branch treats responses the
        // same way.
        AsyncHttp.ClientPost(url, requsetParams, new NetForJsonDataCallBack(url,
                new HttpRequestCallBack() {
                    @Override
                    public void onHttpSuccess(String url, JSONObject respone) {
                        appRegisterHandle(url, respone, dpnsHttpCalback);
                    }

                    @Override
                    public void onHttpFailure(String url, Throwable error) {
                        // Transport failures are reported with code -1 and the raw Throwable, the
                        // same code used when a response cannot be parsed.
                        if (dpnsHttpCalback != null) {
                            dpnsHttpCalback.onDpnsHttpRequestFailed(url, -1, "dpns app register error", error);
                        }
                        LogUtils.e(TAG, "dpns app register error", error);

                    }
                }));
    }

    /**
     * Parses a register response. On success the "obj" string is the token. It is stored in the
     * manager and persisted under the "token" preference key before the caller is told, so the
     * success callback can immediately issue token-requiring calls. On failure the server's
     * "result" code and "obj" message are forwarded. Any JSON error, such as a key that is absent
     * or of the wrong type, lands in the catch and is reported as -1.
     */
    private void appRegisterHandle(String url, JSONObject respone, DpnsHttpCalback dpnsHttpCalback) {

        try {
            // getBoolean throws JSONException when "success" is absent or not coercible to a
            // boolean, which the catch turns into a -1 failure.
            boolean isSuccess = respone.getBoolean("success");
            if (isSuccess == true) {
                // A successful response clears the shared failure counter.
                failedTimes = 0;

                String token = respone.getString("obj");
                // Stored in memory first, then persisted. Later requests read it back via
                // DpnsMqttManager.getToken() and throw NullPointerException when it is empty.
                DpnsMqttManager.getInstance().setToken(token);
                SharedPreferencesUtils.getInstance().putString("token", token);

                if (dpnsHttpCalback != null) {
                    dpnsHttpCalback.onDpnsHttpRequestSuccess(url, token);
                }
            } else {

                // On failure "obj" carries the server's message rather than a token.
                String msg = respone.getString("obj");
                int resultCode = respone.getInt("result");

                //4 表示 token 超时，交给开发者重新处理
                if (resultCode == 4 && dpnsListener != null) {
                    // The listener fires before the caller's failure callback, so on code 4 both
                    // are notified, and the caller still receives code 4 and the server message.
                    dpnsListener.appTokenTimeout();
                }

                if (dpnsHttpCalback != null) {
                    dpnsHttpCalback.onDpnsHttpRequestFailed(url, resultCode, msg, null);
                }
            }
        } catch (Exception e) {

            // Any exception inside the try ends here, including one thrown by the caller's own
            // success callback, so such a caller also receives a -1 failure callback.
            if (dpnsHttpCalback != null) {
                dpnsHttpCalback.onDpnsHttpRequestFailed(url, -1, "dpns app register error", e);
            }
            LogUtils.e(TAG, "dpns app register error", e);

        }
    }

    /**
     * 修改设备密码
     *
     * @param uid
     * @param password
     */
    public void modifyDevicePassword(String uid, String password, DpnsHttpCalback dpnsHttpCalback) {
        if(DpnsMqttManager.getInstance().isInternational()) return;

        dpnsAppId = DpnsMqttManager.getInstance().getDpnsAppId();
        // Checks run in the order uid, password, token. Each throws NullPointerException
        // synchronously for null or empty input, before any request, and the callback is not
        // invoked.
        if (TextUtils.isEmpty(uid)) {
            throw new NullPointerException("the uid can't be null");
        }
        if (TextUtils.isEmpty(password)) {
            throw new NullPointerException("the password can't be null");
        }
        String url = dpnsUrl;
        String cmd = "reset_device_pwd";
        // The token comes from the manager, normally set by a successful registration.
        String token = DpnsMqttManager.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            throw new NullPointerException("the token is null, please login");
        }
        String appClientId = Utils.getAppClientId();
        String account = DpnsMqttManager.getInstance().getUserName();

        RequestParams requestParams = new RequestParams();
        requestParams.put("cmd", cmd);
        requestParams.put("uid", uid);
        requestParams.put("appId", dpnsAppId);
        requestParams.put("token", token);
        // The new password is sent as a form field in the POST body; this method applies no
        // encoding of its own.
        requestParams.put("password", password);
        requestParams.put("appClientId", appClientId);
        requestParams.put("os", "android");
        requestParams.put("account", account);

        // Response parsing is shared with postRequest through modifyDevicePasswordHandle.
        AsyncHttp.ClientPost(url, requestParams, new NetForJsonDataCallBack(url,
                new HttpRequestCallBack() {
                    @Override
                    public void onHttpSuccess(String url, JSONObject respone) {
                        modifyDevicePasswordHandle(url, respone, dpnsHttpCalback);
                    }

                    @Override
                    public void onHttpFailure(String url, Throwable error) {
                        if (dpnsHttpCalback != null) {
                            dpnsHttpCalback.onDpnsHttpRequestFailed(url, -1, "modifyDevicePassword error", error);
                        }
                        LogUtils.e(TAG, "modifyDevicePassword error", error);

                    }
                }));


    }

    /**
     * Success carries no payload, so the callback's result is null. Failures forward the server's
     * code and message, code 4 also notifies the listener, and parse errors become -1.
     */
    private void modifyDevicePasswordHandle(String url, JSONObject respone, DpnsHttpCalback dpnsHttpCalback) {
        try {
            boolean isSuccess = respone.getBoolean("success");
            if (isSuccess == true) {
                failedTimes = 0;
                if (dpnsHttpCalback != null) {
                    dpnsHttpCalback.onDpnsHttpRequestSuccess(url, null);
                }
            } else {

                String msg = respone.getString("obj");
                int resultCode = respone.getInt("result");

                //4 表示 token 超时，交给开发者重新处理
                if (resultCode == 4 && dpnsListener != null) {
                    dpnsListener.appTokenTimeout();
                }
                if (dpnsHttpCalback != null) {
                    dpnsHttpCalback.onDpnsHttpRequestFailed(url, resultCode, msg, null);
                }
            }
        } catch (Exception e) {

            if (dpnsHttpCalback != null) {
                dpnsHttpCalback.onDpnsHttpRequestFailed(url, -1, "modifyDevicePassword error", e);
            }
            LogUtils.e(TAG, "modifyDevicePassword error", e);

        }
    }


    /**
     * 把设备映射到该账户下
     *
     * @param uid
     * @param deviceName 传入null 或者 空串"" 时以空串发送
     * @param dpnsHttpCalback
     */
    public void mappDevice(String uid, String deviceName, DpnsHttpCalback dpnsHttpCalback) {
        if(DpnsMqttManager.getInstance().isInternational()) return;

        dpnsAppId = DpnsMqttManager.getInstance().getDpnsAppId();
        if (TextUtils.isEmpty(uid)) {
            // uid is checked first, then the token, each throwing synchronously before any
            // request.
            throw new NullPointerException("the uid can't be null");
        }
        String url = dpnsUrl;
        String cmd = "mapping";
        String token = DpnsMqttManager.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            throw new NullPointerException("the token is null, please login");
        }

        String appClientId = Utils.getAppClientId();
        // A null or empty deviceName is normalised to "" and still sent, whereas modifyDeviceName
        // rejects the same input.
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = "";
        }
        String account = DpnsMqttManager.getInstance().getUserName();

        RequestParams requestParams = new RequestParams();
        requestParams.put("cmd", cmd);
        requestParams.put("uid", uid);
        requestParams.put("appId", dpnsAppId);
        requestParams.put("token", token);
        requestParams.put("appClientId", appClientId);
        requestParams.put("os", "android");
        requestParams.put("deviceName", deviceName);
        requestParams.put("account", account);

        // Delegates to mappDeviceHandle so postRequest can parse MAPP_DEVICE responses the same
        // way.
        AsyncHttp.ClientPost(url, requestParams, new NetForJsonDataCallBack(url,
                new HttpRequestCallBack() {
                    @Override
                    public void onHttpSuccess(String url, JSONObject respone) {
                        mappDeviceHandle(url, respone, dpnsHttpCalback);
                    }

                    @Override
                    public void onHttpFailure(String url, Throwable error) {
                        if (dpnsHttpCalback != null) {
                            dpnsHttpCalback.onDpnsHttpRequestFailed(url, -1, "mapping device error", error);
                        }
                        LogUtils.e(TAG, "mapping device error", error);
                    }
                }));
    }

    /**
     * Same shape as the password handler: null result on success, server code and message on
     * failure, -1 on a parse error.
     */
    private void mappDeviceHandle(String url, JSONObject respone, DpnsHttpCalback dpnsHttpCalback) {
        try {
            boolean isSuccess = respone.getBoolean("success");
            if (isSuccess == true) {
                failedTimes = 0;
                if (dpnsHttpCalback != null) {
                    dpnsHttpCalback.onDpnsHttpRequestSuccess(url, null);
                }
            } else {

                String msg = respone.getString("obj");
                int resultCode = respone.getInt("result");

                //4 表示 token 超时，交给开发者重新处理
                if (resultCode == 4 && dpnsListener != null) {
                    dpnsListener.appTokenTimeout();
                }
                if (dpnsHttpCalback != null) {
                    dpnsHttpCalback.onDpnsHttpRequestFailed(url, resultCode, msg, null);
                }
            }
        } catch (Exception e) {

            if (dpnsHttpCalback != null) {
                dpnsHttpCalback.onDpnsHttpRequestFailed(url, -1, "mapping device error", e);
            }
            LogUtils.e(TAG, "mapping device error", e);

        }
    }

    /**
     * 移除该UID与该APP的映射
     *
     * @param uid
     */
    public void rmMappDevice(String uid, DpnsHttpCalback dpnsHttpCalback) {
        if(DpnsMqttManager.getInstance().isInternational()) return;

        dpnsAppId = DpnsMqttManager.getInstance().getDpnsAppId();
        if (TextUtils.isEmpty(uid)) {
            throw new NullPointerException("the uid can't be null");
        }

        String url = dpnsUrl;
        // Same endpoint and parameters as mapping, minus deviceName; only the cmd differs.
        String cmd = "rm_mapping";
        String token = DpnsMqttManager.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            throw new NullPointerException("the token is null, please login");
        }
        String appClientId = Utils.getAppClientId();
        String account = DpnsMqttManager.getInstance().getUserName();

        RequestParams requestParams = new RequestParams();
        requestParams.put("cmd", cmd);
        requestParams.put("uid", uid);
        requestParams.put("appId", dpnsAppId);
        requestParams.put("token", token);
        requestParams.put("appClientId", appClientId);
        requestParams.put("os", "android");
        requestParams.put("account", account);

        AsyncHttp.ClientPost(url, requestParams, new NetForJsonDataCallBack(url,
                new HttpRequestCallBack() {
                    @Override
                    public void onHttpSuccess(String url, JSONObject respone) {
                        rmMappDeviceHandle(url, respone, dpnsHttpCalback);
                    }

                    @Override
                    public void onHttpFailure(String url, Throwable error) {
                        if (dpnsHttpCalback != null) {
                            dpnsHttpCalback.onDpnsHttpRequestFailed(url, -1, "remove mapping device error", error);
                        }
                        LogUtils.e(TAG, "remove mapping device error", error);
                    }
                }));
    }

    /**
     * Mirrors mappDeviceHandle; a successful removal passes null as the result.
     */
    private void rmMappDeviceHandle(String url, JSONObject respone, DpnsHttpCalback dpnsHttpCalback) {

        try {
            boolean isSuccess = respone.getBoolean("success");
            if (isSuccess == true) {
                failedTimes = 0;

                if(dpnsHttpCalback != null){
                    dpnsHttpCalback.onDpnsHttpRequestSuccess(url, null);
                }

            } else {

                String msg = respone.getString("obj");
                int resultCode = respone.getInt("result");

                //4 表示 token 超时，交给开发者重新处理
                if (resultCode == 4 && dpnsListener != null) {
                    dpnsListener.appTokenTimeout();
                }
                if (dpnsHttpCalback != null) {
                    dpnsHttpCalback.onDpnsHttpRequestFailed(url, resultCode, msg, null);
                }
            }
        } catch (Exception e) {

            if (dpnsHttpCalback != null) {
                dpnsHttpCalback.onDpnsHttpRequestFailed(url, -1, "remove mapping device error", e);
            }
            LogUtils.e(TAG, "remove mapping device error", e);

        }
    }

    /**
     * 校验appId是否合法
     *
     * @param dpnsHttpCalback
     */
    public void chechAppId(DpnsHttpCalback dpnsHttpCalback) {
        // Needs no token, so it can run before registration.
        if(DpnsMqttManager.getInstance().isInternational()) return;
        String appId = DpnsMqttManager.getInstance().getDpnsAppId();
        try {
            // The app id and Utils.getKey() go through CommonsBase64Utils.encodeDes. The returned
            // bytes are turned into a String with the platform default charset, and that encoded
            // form is what the server receives instead of the raw id.
            appId = new String(CommonsBase64Utils.encodeDes(appId, Utils.getKey()));
        } catch (Exception e) {
            LogUtils.e(TAG, "des encodeDes error", e);
            // An encoding failure is logged and rethrown as NullPointerException. The caller sees
            // a synchronous exception, and the callback is never called.
            throw new NullPointerException("appId error");
        }

        // Uses its own endpoint rather than dpnsUrl and sends a fixed "version" field alongside
        // the encoded id.
        String url = Utils.getDpnsServer() + "/checkApp";
        RequestParams requestParams = new RequestParams();
        requestParams.put("appId", appId);
        requestParams.put("os", "android");
        requestParams.put("version", "1.0");

        AsyncHttp.ClientPost(url, requestParams, new NetForJsonDataCallBack(url, new HttpRequestCallBack() {
            @Override
            public void onHttpSuccess(String url, JSONObject response) {
                chechAppIdHandle(url, response, dpnsHttpCalback);
            }

            @Override
            public void onHttpFailure(String url, Throwable error) {
                if (dpnsHttpCalback != null) {
                    dpnsHttpCalback.onDpnsHttpRequestFailed(url, -1, "chechAppId error", error);
                }
                LogUtils.e(TAG, "chechAppId error", error);
            }
        }));

    }

    /**
     * On success the callback's result is Boolean.TRUE. A rejected id comes back through the
     * failure path with the server's code and message.
     */
    private void chechAppIdHandle(String url, JSONObject respone, DpnsHttpCalback dpnsHttpCalback) {
        try {
            boolean isSuccess = respone.getBoolean("success");
            if (isSuccess == true) {
                failedTimes = 0;
                if (dpnsHttpCalback != null) {
                    dpnsHttpCalback.onDpnsHttpRequestSuccess(url, true);
                }
            } else {
                String msg = respone.getString("obj");
                int resultCode = respone.getInt("result");

                //4 表示 token 超时，交给开发者重新处理
                if (resultCode == 4 && dpnsListener != null) {
                    dpnsListener.appTokenTimeout();
                }
                if (dpnsHttpCalback != null) {
                    dpnsHttpCalback.onDpnsHttpRequestFailed(url, resultCode, msg, null);
                }
            }
        } catch (Exception e) {
            if (dpnsHttpCalback != null) {
                dpnsHttpCalback.onDpnsHttpRequestFailed(url, -1, "chechAppId error", e);
            }
            LogUtils.e(TAG, "chechAppId error", e);
        }
    }

    /**
     * 获取当前TOKEN的相关资源地址
     *
     * @param dpnsHttpCalback
     */
    public void getPushResources(DpnsHttpCalback dpnsHttpCalback) {
        if(DpnsMqttManager.getInstance().isInternational()) return;
        // The app id is read into a local, so the cached dpnsAppId field is left as it was.
        String appId = DpnsMqttManager.getInstance().getDpnsAppId();

        String token = DpnsMqttManager.getInstance().getToken();
        // Only the token is checked. Without one the call throws before any request.
        if (TextUtils.isEmpty(token)) {
            throw new NullPointerException("the token is null, please login");
        }
        String url = Utils.getDpnsServer() + "/push/resources";
        RequestParams requestParams = new RequestParams();
        requestParams.put("appId", appId);
        requestParams.put("token", token);
        requestParams.put("os", "android");

        // Sent with ClientGet, unlike the POST calls above.
        AsyncHttp.ClientGet(url, requestParams, new NetForJsonDataCallBack(url, new HttpRequestCallBack() {
            @Override
            public void onHttpSuccess(String url, JSONObject respone) {
                getPushResourcesHandle(url, respone, dpnsHttpCalback);
            }

            @Override
            public void onHttpFailure(String url, Throwable error) {
                if (dpnsHttpCalback != null) {
                    dpnsHttpCalback.onDpnsHttpRequestFailed(url, -1, "getPushResources error", error);
                }
                LogUtils.e(TAG, "getPushResources error", error);

            }
        }));

    }

    /**
     * Here "obj" is itself JSON text that Gson maps onto DpnsPushResources. Its host, user name
     * and password are persisted to preferences before the callback receives the object.
     */
    private void getPushResourcesHandle(String url, JSONObject respone, DpnsHttpCalback dpnsHttpCalback) {
        try {
            boolean isSuccess = respone.getBoolean("success");
            if (isSuccess == true) {
                failedTimes = 0;

                String msg = respone.getString("obj");

                // A response with success=true but an empty "obj" is reported as a failure with
                // code 0, the only place this class uses that code.
                if (!TextUtils.isEmpty(msg)) {
                    Gson gson = new Gson();
                    DpnsPushResources pushResources = gson.fromJson(msg, DpnsPushResources.class);

                    // Gson returns null when obj is the JSON literal null. Nothing is persisted
                    // then, but the success callback still runs with a null result.
                    if (pushResources != null) {

                        // The host is stored under the key "houst"; any reader of this preference
                        // has to use that exact key.
                        SharedPreferencesUtils.getInstance().putString("houst", pushResources.getHost());
                        SharedPreferencesUtils.getInstance().putString("userName", pushResources.getUserName());
                        // Persisting the three values lets them outlive the process.
                        SharedPreferencesUtils.getInstance().putString("password", pushResources.getPassword());

                    }

                    if (dpnsHttpCalback != null) {
                        dpnsHttpCalback.onDpnsHttpRequestSuccess(url, pushResources);
                    }
                } else {
                    if (dpnsHttpCalback != null) {
                        dpnsHttpCalback.onDpnsHttpRequestFailed(url, 0, "getPushResources respone empty", null);
                    }
                }
            } else {
                String msg = respone.getString("obj");
                int resultCode = respone.getInt("result");

                //4 表示 token 超时，交给开发者重新处理
                if (resultCode == 4 && dpnsListener != null) {
                    dpnsListener.appTokenTimeout();
                }
                if (dpnsHttpCalback != null) {
                    dpnsHttpCalback.onDpnsHttpRequestFailed(url, resultCode, msg, null);
                }
            }
        } catch (Exception e) {
            if (dpnsHttpCalback != null) {
                dpnsHttpCalback.onDpnsHttpRequestFailed(url, -1, "getPushResources error", e);
            }
            LogUtils.e(TAG, "getPushResources error", e);
        }
    }

    /**
     * 发送 model 描述的 Post 请求，并按请求类型交给对应的处理方法
     *
     * @param modelRequest     需要发送Post请求的 model
     * @param dpnsHttpCalback
     */
    public void postRequest(HttpRequestModel modelRequest, DpnsHttpCalback dpnsHttpCalback) {
        if(DpnsMqttManager.getInstance().isInternational()) return;

        // The model supplies the full URL, prebuilt params and request type. No token or argument
        // checks happen here, and a null model throws NullPointerException on this line.
        String url = modelRequest.getUrl();
        RequestParams requestParams = modelRequest.getRequestParams();
        // getReqyestType is the model's accessor as it stands; its value selects the response
        // handler below.
        HttpRequestEnum httpRequestEnum = modelRequest.getReqyestType();

        AsyncHttp.ClientPost(url, requestParams, new NetForJsonDataCallBack(url, new HttpRequestCallBack() {
            @Override
            public void onHttpSuccess(String url, JSONObject respone) {

                // The type decides only how the response is parsed; the URL and params are sent as
                // given. A type matching none of the six branches, including null, drops a
                // successful response without any callback. A PUSH_RESOURCES model posted here
                // persists the parsed resources exactly as getPushResources would, even though
                // that method itself uses GET.
                if (httpRequestEnum == HttpRequestEnum.APP_REGISTER) {
                    appRegisterHandle(url, respone, dpnsHttpCalback);
                } else if (httpRequestEnum == HttpRequestEnum.CHECK_APP_ID) {
                    chechAppIdHandle(url, respone, dpnsHttpCalback);
                } else if (httpRequestEnum == HttpRequestEnum.MAPP_DEVICE) {
                    mappDeviceHandle(url, respone, dpnsHttpCalback);
                } else if (httpRequestEnum == HttpRequestEnum.MODIFY_DEVICE_PWD) {
                    modifyDevicePasswordHandle(url, respone, dpnsHttpCalback);
                } else if (httpRequestEnum == HttpRequestEnum.PUSH_RESOURCES) {
                    getPushResourcesHandle(url, respone, dpnsHttpCalback);
                } else if (httpRequestEnum == HttpRequestEnum.RM_MAPP_DEVICE) {
                    rmMappDeviceHandle(url, respone, dpnsHttpCalback);
                }

            }

            @Override
            public void onHttpFailure(String url, Throwable error) {
                if (dpnsHttpCalback != null) {
                    dpnsHttpCalback.onDpnsHttpRequestFailed(url, -1, "getPushResources error", error);
                }
                // The log line includes the URL, so failures of different request types can be
                // told apart in the log.
                LogUtils.e(TAG, "request " + url + " error", error);
            }
        }));


    }

    /**
     * 修改该用户下设备的名字
     *
     * @param uid
     * @param deviceName
     */
    public void modifyDeviceName(String uid, String deviceName, DpnsHttpCalback dpnsHttpCalback) {
        if(DpnsMqttManager.getInstance().isInternational()) return;

        // uid and deviceName must both be non-empty, then the token is checked. Each failed check
        // throws before any request.
        if (TextUtils.isEmpty(uid)) {
            throw new NullPointerException("the uid can't be null or empty");
        }
        if (TextUtils.isEmpty(deviceName)) {
            throw new NullPointerException("the deviceName can't be null or empty");
        }
        String appId = DpnsMqttManager.getInstance().getDpnsAppId();
        String token = DpnsMqttManager.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            throw new NullPointerException("the token is null or empty, please login");
        }
        String appClientId = Utils.getAppClientId();
        String account = DpnsMqttManager.getInstance().getUserName();

        // No "cmd" or "os" field: this endpoint is selected by its path.
        RequestParams requestParams = new RequestParams();
        requestParams.put("appId", appId);
        requestParams.put("uid", uid);
        requestParams.put("appClientId", appClientId);
        requestParams.put("deviceName", deviceName);
        requestParams.put("token", token);
        requestParams.put("account", account);

        // Its own path under the server base, resolved at call time.
        String url = Utils.getDpnsServer() + "/pushApp/deviceName";
        AsyncHttp.ClientPost(url, requestParams, new NetForJsonDataCallBack(url, new HttpRequestCallBack() {
            @Override
            public void onHttpSuccess(String url, JSONObject respone) {
                // Parsed inline rather than through a shared handler, so postRequest cannot route
                // to this logic, and failedTimes is not reset here.
                try {
                    boolean isSuccess = respone.getBoolean("success");
                    if (isSuccess == true) {
                        if (dpnsHttpCalback != null) {
                            // The success result is Boolean.TRUE.
                            dpnsHttpCalback.onDpnsHttpRequestSuccess(url, true);
                        }
                    } else {
                        String msg = respone.getString("obj");
                        int resultCode = respone.getInt("result");

                        //4 表示 token 超时，交给开发者重新处理
                        if (resultCode == 4 && dpnsListener != null) {
                            dpnsListener.appTokenTimeout();
                        }
                        if (dpnsHttpCalback != null) {
                            dpnsHttpCalback.onDpnsHttpRequestFailed(url, resultCode, msg, null);
                        }

                    }
                } catch (Exception e) {
                    if (dpnsHttpCalback != null) {
                        dpnsHttpCalback.onDpnsHttpRequestFailed(url, -1, "modifyDeviceName error", e);
                    }
                    LogUtils.e(TAG, "modifyDeviceName error", e);
                }
            }

            @Override
            public void onHttpFailure(String url, Throwable error) {
                if (dpnsHttpCalback != null) {
                    dpnsHttpCalback.onDpnsHttpRequestFailed(url, -1, "modifyDeviceName error", error);
                }
                LogUtils.e(TAG, "request "+url+" error", error);
            }
        }));

    }

    /**
     * 获取当前账户下设置映射的设备
     *
     * @param dpnsHttpCalback
     */
    public void getMappingDevice(DpnsHttpCalback dpnsHttpCalback) {
        if(DpnsMqttManager.getInstance().isInternational()) return;

        String appId = DpnsMqttManager.getInstance().getDpnsAppId();
        String token = DpnsMqttManager.getInstance().getToken();
        // The token is the only precondition; a missing one throws before any request.
        if (TextUtils.isEmpty(token)) {
            throw new NullPointerException("the token is null or empty, please login");
        }
        String appClientId = Utils.getAppClientId();
        String account = DpnsMqttManager.getInstance().getUserName();

        RequestParams requestParams = new RequestParams();
        requestParams.put("appId", appId);
        requestParams.put("appClientId", appClientId);
        requestParams.put("token", token);
        requestParams.put("account", account);

        String url = Utils.getDpnsServer() + "/pushApp/devices";
        // Fetched with ClientGet.
        AsyncHttp.ClientGet(url, requestParams, new NetForJsonDataCallBack(url, new HttpRequestCallBack() {
            @Override
            public void onHttpSuccess(String url, JSONObject respone) {
                try {
                    boolean isSuccess = respone.getBoolean("success");
                    if (isSuccess == true) {
                        // "obj" holds JSON array text that Gson turns into a List<PushDevice>.
                        String msg = respone.getString("obj");
                        List<PushDevice> pushDevices = null;
                        if (!TextUtils.isEmpty(msg)) {
                            Gson gson = new Gson();
                            // The anonymous subclass captures the generic type List<PushDevice>,
                            // which a plain List.class cannot express, so Gson builds PushDevice
                            // elements instead of generic maps.
                            TypeToken<List<PushDevice>> typeToken = new TypeToken<List<PushDevice>>() {
                            };
                            pushDevices = gson.fromJson(msg, typeToken.getType());
                        }
                        // Guarantees a non-null list. An empty obj skips Gson, and an obj of JSON
                        // null makes Gson return null; both become an empty ArrayList, so for obj
                        // "" the callback receives [] rather than null.
                        if (pushDevices == null) {
                            pushDevices = new ArrayList<PushDevice>();
                        }
                        if (dpnsHttpCalback != null) {
                            dpnsHttpCalback.onDpnsHttpRequestSuccess(url, pushDevices);
                        }

                    } else {
                        String msg = respone.getString("obj");
                        int resultCode = respone.getInt("result");

                        //4 表示 token 超时，交给开发者重新处理
                        if (resultCode == 4 && dpnsListener != null) {
                            dpnsListener.appTokenTimeout();
                        }
                        if (dpnsHttpCalback != null) {
                            dpnsHttpCalback.onDpnsHttpRequestFailed(url, resultCode, msg, null);
                        }
                    }

                } catch (Exception e) {
                    if (dpnsHttpCalback != null) {
                        dpnsHttpCalback.onDpnsHttpRequestFailed(url, -1, "getMappingDevice error", e);
                    }
                    LogUtils.e(TAG, "modifyDeviceName error", e);
                }
            }

            @Override
            public void onHttpFailure(String url, Throwable error) {
                if (dpnsHttpCalback != null) {
                    dpnsHttpCalback.onDpnsHttpRequestFailed(url, -1, "getMappingDevice error", error);
                }
                LogUtils.e(TAG, "request "+url+" error", error);
            }
        }));

    }

    /**
     * 把该用户的设备上传给dpns 服务端
     *
     * @param bravivanDevices
     */
    public void syncDevices(List<BravivanDevice> bravivanDevices, DpnsHttpCalback dpnsHttpCalback) {
        if(DpnsMqttManager.getInstance().isInternational()) return;
        // A null list throws; an empty list reaches the failure callback below instead.
        if (bravivanDevices == null) {
            throw new NullPointerException("the bravivanDevices can't be null");
        }

        String appId = DpnsMqttManager.getInstance().getDpnsAppId();
        String token = DpnsMqttManager.getInstance().getToken();
        String appClientId = Utils.getAppClientId();
        String account = DpnsMqttManager.getInstance().getUserName();

        // The token check comes after the locals are read but still before any request, so a
        // missing token throws synchronously.
        if (TextUtils.isEmpty(token)) {
            throw new NullPointerException("the token is null or empty, please login");
        }
        // Only a non-empty list is sent. For example, a list of two devices is serialised by Gson
        // into one JSON array string under the "devices" field.
        if (bravivanDevices.size() > 0) {
            // Covers serialisation and request setup. An exception there is reported with a null
            // url and code -1 rather than thrown to the caller.
            try {
                String url = Utils.getDpnsServer() + "/pushApp/update";
                Gson gson = new Gson();
                String juston = gson.toJson(bravivanDevices);

                RequestParams requestParams = new RequestParams();
                requestParams.put("appId", appId);
                requestParams.put("appClientId", appClientId);
                requestParams.put("token", token);
                requestParams.put("devices", juston);
                requestParams.put("account", account);

                AsyncHttp.ClientPost(url, requestParams, new NetForJsonDataCallBack(url, new HttpRequestCallBack() {
                    @Override
                    public void onHttpSuccess(String url, JSONObject respone) {
                        try {
                            boolean isSuccess = respone.getBoolean("success");
                            if (isSuccess == true) {
                                if (dpnsHttpCalback != null) {
                                    dpnsHttpCalback.onDpnsHttpRequestSuccess(url, null);
                                }

                            } else {
                                String msg = respone.getString("obj");
                                int resultCode = respone.getInt("result");

                                //4 表示 token 超时，交给开发者重新处理
                                if (resultCode == 4 && dpnsListener != null) {
                                    dpnsListener.appTokenTimeout();
                                }
                                if (dpnsHttpCalback != null) {
                                    dpnsHttpCalback.onDpnsHttpRequestFailed(url, resultCode, msg, null);
                                }
                            }
                        } catch (Exception e) {
                            if (dpnsHttpCalback != null) {
                                dpnsHttpCalback.onDpnsHttpRequestFailed(url, -1, "syncDevices error", e);
                            }
                            LogUtils.e(TAG, "syncDevices error", e);

                        }
                    }

                    @Override
                    public void onHttpFailure(String url, Throwable error) {
                        // Logs before notifying the caller.
                        LogUtils.e(TAG, "syncDevices error", error);
                        if (dpnsHttpCalback != null) {
                            dpnsHttpCalback.onDpnsHttpRequestFailed(url, -1, "syncDevices error", error);
                        }
                    }
                }));

            } catch (Exception e) {

                if (dpnsHttpCalback != null) {
                    dpnsHttpCalback.onDpnsHttpRequestFailed(null, -1, "syncDevices error", e);
                }
            }

        } else {
            // Empty list: no request is made, and the caller gets a failure with a null url, code
            // -1 and no Throwable.
            if (dpnsHttpCalback != null) {
                dpnsHttpCalback.onDpnsHttpRequestFailed(null, -1, "syncDevices error", null);
            }
        }

    }

    /**
     * 更新服务端的设备密码
     *
     * @param uid             设备id
     * @param dpnsHttpCalback
     */
    public void updateDevicePassword(String uid, String password, DpnsHttpCalback dpnsHttpCalback) {

        if(DpnsMqttManager.getInstance().isInternational()) return;
        // Checks uid and then password. The token is read without an emptiness check and sent as
        // it stands.
        if (TextUtils.isEmpty(uid)) {
            throw new NullPointerException("the uid can't bu null");
        }
        if (TextUtils.isEmpty(password)) {
            throw new NullPointerException("the password can't be null");
        }
        String appId = DpnsMqttManager.getInstance().getDpnsAppId();
        String token = DpnsMqttManager.getInstance().getToken();
        // Posts to "/pushApp/update/device" rather than the cmd-style dpnsUrl that
        // modifyDevicePassword uses, and sends a different parameter set.
        String url = Utils.getDpnsServer() + "/pushApp/update/device";
        RequestParams requestParams = new RequestParams();
        requestParams.put("appId", appId);
        requestParams.put("uid", uid);
        requestParams.put("password", password);
        requestParams.put("token", token);

        AsyncHttp.ClientPost(url, requestParams, new NetForJsonDataCallBack(url, new HttpRequestCallBack() {
            @Override
            public void onHttpSuccess(String url, JSONObject respone) {
                // Inline parsing with the same success/failure shape as the shared handlers; a
                // success passes null as the result.
                try {
                    boolean isSuccess = respone.getBoolean("success");
                    if (isSuccess == true) {
                        if (dpnsHttpCalback != null) {
                            dpnsHttpCalback.onDpnsHttpRequestSuccess(url, null);
                        }

                    } else {
                        String msg = respone.getString("obj");
                        int resultCode = respone.getInt("result");

                        //4 表示 token 超时，交给开发者重新处理
                        if (resultCode == 4 && dpnsListener != null) {
                            dpnsListener.appTokenTimeout();
                        }
                        if (dpnsHttpCalback != null) {
                            dpnsHttpCalback.onDpnsHttpRequestFailed(url, resultCode, msg, null);
                        }

                    }
                } catch (Exception e) {
                    if (dpnsHttpCalback != null) {
                        dpnsHttpCalback.onDpnsHttpRequestFailed(url, -1, "updateDevicePassword error", e);
                    }
                    LogUtils.e(TAG, "updateDevicePassword error", e);
                }
            }

            @Override
            public void onHttpFailure(String url, Throwable error) {
                LogUtils.e(TAG, "updateDevicePassword error", error);
                if (dpnsHttpCalback != null) {
                    dpnsHttpCalback.onDpnsHttpRequestFailed(url, -1, "updateDevicePassword error", error);
                }
            }
        }));


    }

}
