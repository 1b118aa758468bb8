/*
 * Wraps the server's app-user and custom-message endpoints in asynchronous calls that report back
 * through a DpnsHttpCalback. Each public method builds a RequestParams set and sends it by GET or
 * POST through AsyncHttp, with a NetForJsonDataCallBack that hands the parsed reply to an inner
 * handler. The handler reads the reply's success flag. On true it passes a method-specific value
 * (a string, boolean, model object or null) to onDpnsHttpRequestSuccess; on false it passes the
 * server's result code and obj text to onDpnsHttpRequestFailed. Most methods read the token that
 * appUserLogin saves under "app_user_token", so login must come first. A result of 4 on most
 * token-based calls also notifies the manager's DpnsListener.
 */
package com.bravivan.dpns.http;

import android.text.TextUtils;

import com.bravivan.dpns.DpnsMqttManager;
import com.bravivan.dpns.callback.DpnsListener;
import com.bravivan.dpns.http.async.AsyncHttp;
import com.bravivan.dpns.http.async.HttpRequestCallBack;
import com.bravivan.dpns.http.async.NetForJsonDataCallBack;
import com.bravivan.dpns.model.AppUser;
import com.bravivan.dpns.model.AppUserRespone;
import com.bravivan.dpns.model.CustomHistoryRespone;
import com.bravivan.dpns.utils.LogUtils;
import com.bravivan.dpns.utils.SharedPreferencesUtils;
import com.bravivan.dpns.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds no per-request state: each method builds its own URL, parameters and handler, so calls may
 * overlap. The only shared data are the listener field and the SharedPreferences keys
 * "app_user_token", "username" and "app_user", which some methods read and others write.
 */
public class AppUserHttpClient {
    /**
     * Full class name, used as the tag for every LogUtils call below.
     */
    private static final String TAG = AppUserHttpClient.class.getName();
    /**
     * Read once in the constructor. If the manager gets a different listener after this client is
     * built, this instance still calls the old one, so create a new client after changing the
     * listener.
     */
    private DpnsListener dpnsListener;

    public AppUserHttpClient() {
        // Takes the listener from the manager singleton at construction time. It may be null;
        // every use below checks for null before calling appUserTokenTimeout.
        dpnsListener = DpnsMqttManager.getInstance().getDpnsListener();
    }

    /**
     * 获取昵称
     *
     * @param dpnsHttpCalback
     */
    public void getNickName(final DpnsHttpCalback dpnsHttpCalback) {
        // Sends a GET to the nickname path. updateNickName uses the same path with POST, so the
        // HTTP verb alone selects read or write.
        final String requestUrl = Utils.getDpnsServer() + "/app/user/nickname";

        // Token stored by appUserLogin. It is read fresh on each call, so a newer login applies to
        // the next request without rebuilding this client.
        String token = SharedPreferencesUtils.getInstance().getString(
                "app_user_token");

        // Throws in the caller's thread before any network work, and the callback is not invoked.
        // Callers must either catch NullPointerException or make sure appUserLogin has succeeded
        // first. Every token-based method below uses the same guard.
        if (TextUtils.isEmpty(token)) {
            throw new NullPointerException("the token is null or empty, please login");
        }

        RequestParams params = new RequestParams();
        params.put("token", token);

        // NetForJsonDataCallBack turns the raw reply into a JSONObject for onHttpSuccess and
        // routes transport errors to onHttpFailure. The final requestUrl is passed so both
        // handlers can echo it back to the caller.
        AsyncHttp.ClientGet(requestUrl, params, new NetForJsonDataCallBack(requestUrl,
                new HttpRequestCallBack() {
                    @Override
                    public void onHttpSuccess(String requestUrl, JSONObject jsonObject) {
                        try {
                            // getBoolean throws JSONException when "success" is missing or not
                            // boolean-like. The catch below then reports code -1 instead of
                            // letting the exception escape the handler.
                            boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                // The obj value is passed to the callback as a plain String.
                                // org.json's getString coerces non-string values to text, so a
                                // nested object would arrive as its JSON text.
                                String obj = jsonObject.getString("obj");
                                if (null != dpnsHttpCalback) {
                                    dpnsHttpCalback.onDpnsHttpRequestSuccess(requestUrl, obj);
                                }
                            } else {
                                String obj = jsonObject.getString("obj");
                                int result = jsonObject.getInt("result");
                                // The listener is told first, then the caller's failure callback
                                // runs with the same code. Example: a reply
                                // {"success":false,"result":4,"obj":"..."} fires
                                // appUserTokenTimeout, then onDpnsHttpRequestFailed(url, 4, "...",
                                // null). Any other result skips the listener.
                                if (result == 4 && null != dpnsListener) {
                                    dpnsListener.appUserTokenTimeout();
                                }
                                if (null != dpnsHttpCalback) {
                                    dpnsHttpCalback.onDpnsHttpRequestFailed(
                                            requestUrl,
                                            result,
                                            obj,
                                            null);
                                }
                            }
                        } catch (Exception e) {
                            // Code -1 with a fixed message marks a local parse error, with the
                            // exception attached. Server-side failures instead carry the server's
                            // own result and a null throwable.
                            if (null != dpnsHttpCalback) {
                                dpnsHttpCalback.onDpnsHttpRequestFailed(requestUrl, -1, "getNickName error", e);
                            }
                            LogUtils.e(TAG, "getNickName error", e);
                        }
                    }

                    @Override
                    public void onHttpFailure(String requestUrl, Throwable throwable) {
                        // Transport failures also use -1. The only way for the caller to tell them
                        // apart from parse failures is the attached Throwable.
                        if (null != dpnsHttpCalback) {
                            dpnsHttpCalback.onDpnsHttpRequestFailed(requestUrl, -1, "getNickName error", throwable);
                        }
                        LogUtils.e(TAG, "getNickName error", throwable);
                    }
                }));
    }

    /**
     * 修改昵称
     *
     * @param NickName
     * @param dpnsHttpCalback
     */

    public void updateNickName(String NickName,final DpnsHttpCalback dpnsHttpCalback) {
        // Same path as getNickName but sent as POST, which the server treats as the update.
        final String requestUrl = Utils.getDpnsServer() + "/app/user/nickname";

        String token = SharedPreferencesUtils.getInstance().getString("app_user_token");

        if (TextUtils.isEmpty(token)) {
            throw new NullPointerException("the token is null or empty, please login");
        }

        RequestParams params = new RequestParams();
        params.put("token", token);
        // The nickname is sent as given, with no emptiness check, unlike the account checks in the
        // login and register methods.
        params.put("nickName", NickName);

        AsyncHttp.ClientPost(requestUrl, params, new NetForJsonDataCallBack(requestUrl,
                new HttpRequestCallBack() {
                    @Override
                    public void onHttpSuccess(String requestUrl, JSONObject jsonObject) {
                        try {
                            boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                if (null != dpnsHttpCalback) {
                                    // Success carries no data (null). Callers should refetch with
                                    // getNickName if they need the stored value.
                                    dpnsHttpCalback.onDpnsHttpRequestSuccess(requestUrl, null);
                                }

                            } else {
                                // On failure obj is read as text for the callback message. If obj
                                // is absent, getString throws and the catch reports -1 instead of
                                // the server's result.
                                String obj = jsonObject.getString("obj");
                                int result = jsonObject.getInt("result");

                                if (result == 4 && null != dpnsListener) {
                                    dpnsListener.appUserTokenTimeout();
                                }

                                if (null != dpnsHttpCalback) {
                                    dpnsHttpCalback.onDpnsHttpRequestFailed(
                                            requestUrl,
                                            result,
                                            obj,
                                            null);
                                }
                            }
                        } catch (Exception e) {
                            if (null != dpnsHttpCalback) {
                                dpnsHttpCalback.onDpnsHttpRequestFailed(requestUrl, -1, "updateNickName error", e);
                            }
                            LogUtils.e(TAG, "updateNickName error", e);
                        }
                    }

                    @Override
                    public void onHttpFailure(String requestUrl, Throwable throwable) {
                        if (null != dpnsHttpCalback) {
                            dpnsHttpCalback.onDpnsHttpRequestFailed(requestUrl, -1, "updateNickName error", throwable);
                        }
                        LogUtils.e(TAG, "updateNickName error", throwable);
                    }
                }));
    }

    /**
     * 删除自定义消息
     *
     * @param customHistoryId
     * @param customHistoryIdList
     * @param dpnsHttpCalback
     */
    public void deleteCustomHistory(long customHistoryId, List<Long> customHistoryIdList, final DpnsHttpCalback dpnsHttpCalback) {
        // POSTs a delete request. The single id is always sent; the optional list is sent as one
        // comma-joined string.
        final String requestUrl = Utils.getDpnsServer() + "/custom/history/delete";

        String token = SharedPreferencesUtils.getInstance().getString(
                "app_user_token");
        if (TextUtils.isEmpty(token)) {
            throw new NullPointerException("the token is null or empty, please login");
        }
        // The client id and account come from Utils and the manager's current user name, not from
        // the "username" preference that appUserLogin writes.
        String clientId = Utils.getAppClientId();
        String account = DpnsMqttManager.getInstance().getUserName();

        RequestParams params = new RequestParams();
        params.put("clientId", clientId);
        params.put("token", token);
        // Always included, even when a list is also given. How the server combines the two is
        // decided server-side.
        params.put("customHistoryId", customHistoryId);
        params.put("account", account);

        // A null or empty list leaves out the "customHistoryIds" parameter entirely, so only
        // customHistoryId goes out.
        if (null != customHistoryIdList && customHistoryIdList.size() > 0) {
            StringBuffer sb = new StringBuffer();

            for (Long historyId : customHistoryIdList) {
                // Each id is followed by a comma. Example: ids [3, 7, 9] build "3,7,9,".
                sb.append(historyId).append(",");
            }

            String customHistoryIds = sb.toString();

            // Drops the final comma, so the example becomes "3,7,9". With a one-element list [5]
            // the result is "5".
            if (customHistoryIds.endsWith(",")) {
                customHistoryIds = customHistoryIds.substring(0, customHistoryIds.length() - 1);
            }

            params.put("customHistoryIds", customHistoryIds);
        }

        AsyncHttp.ClientPost(requestUrl, params, new NetForJsonDataCallBack(requestUrl,
                new HttpRequestCallBack() {
                    @Override
                    public void onHttpSuccess(String requestUrl, JSONObject jsonObject) {
                        try {
                            boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                if (null != dpnsHttpCalback) {
                                    // Success gives null data; the caller must update any local
                                    // list itself.
                                    dpnsHttpCalback.onDpnsHttpRequestSuccess(requestUrl, null);
                                }

                            } else {
                                String obj = jsonObject.getString("obj");
                                int result = jsonObject.getInt("result");

                                if (result == 4 && null != dpnsListener) {
                                    dpnsListener.appUserTokenTimeout();
                                }

                                if (null != dpnsHttpCalback) {
                                    dpnsHttpCalback.onDpnsHttpRequestFailed(
                                            requestUrl,
                                            result,
                                            obj,
                                            null);
                                }
                            }
                        } catch (Exception e) {
                            if (null != dpnsHttpCalback) {
                                dpnsHttpCalback.onDpnsHttpRequestFailed(requestUrl, -1, "deleteCustomHistory error", e);
                            }
                            LogUtils.e(TAG, "deleteCustomHistory error", e);
                        }
                    }

                    @Override
                    public void onHttpFailure(String requestUrl, Throwable throwable) {
                        if (null != dpnsHttpCalback) {
                            dpnsHttpCalback.onDpnsHttpRequestFailed(requestUrl, -1, "deleteCustomHistory error", throwable);
                        }
                        LogUtils.e(TAG, "deleteCustomHistory error", throwable);
                    }
                }));
    }

    /**
     * 更新自定义消息已读未读
     *
     * @param msgId
     * @param dpnsHttpCalback
     */
    public void updateCustomHistory2View(String msgId, final DpnsHttpCalback dpnsHttpCalback) {
        // POSTs a read-state update for one message, identified by msgId together with clientId,
        // token and account.
        final String requestUrl = Utils.getDpnsServer() + "/custom/history/update";

        String token = SharedPreferencesUtils.getInstance().getString(
                "app_user_token");
        if (TextUtils.isEmpty(token)) {
            throw new NullPointerException("the token is null or empty, please login");
        }
        String clientId = Utils.getAppClientId();
        // Same account source as deleteCustomHistory: the manager's user name at call time.
        String account = DpnsMqttManager.getInstance().getUserName();

        RequestParams params = new RequestParams();
        params.put("clientId", clientId);
        params.put("token", token);
        params.put("account", account);
        params.put("msgId", msgId);

        AsyncHttp.ClientPost(requestUrl, params, new NetForJsonDataCallBack(requestUrl,
                new HttpRequestCallBack() {
                    @Override
                    public void onHttpSuccess(String requestUrl, JSONObject jsonObject) {
                        try {
                            boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                if (null != dpnsHttpCalback) {
                                    // Success gives null data, so the new read state is not echoed
                                    // back.
                                    dpnsHttpCalback.onDpnsHttpRequestSuccess(requestUrl, null);
                                }

                            } else {
                                String obj = jsonObject.getString("obj");
                                int result = jsonObject.getInt("result");

                                if (result == 4 && null != dpnsListener) {
                                    dpnsListener.appUserTokenTimeout();
                                }

                                if (null != dpnsHttpCalback) {
                                    dpnsHttpCalback.onDpnsHttpRequestFailed(
                                            requestUrl,
                                            result,
                                            obj,
                                            null);
                                }
                            }
                        } catch (Exception e) {
                            if (null != dpnsHttpCalback) {
                                dpnsHttpCalback.onDpnsHttpRequestFailed(requestUrl, -1, "updateCustomHistory2View error", e);
                            }
                            LogUtils.e(TAG, "updateCustomHistory2View error", e);
                        }
                    }

                    @Override
                    public void onHttpFailure(String requestUrl, Throwable throwable) {
                        if (null != dpnsHttpCalback) {
                            dpnsHttpCalback.onDpnsHttpRequestFailed(requestUrl, -1, "updateCustomHistory2View error", throwable);
                        }
                        LogUtils.e(TAG, "updateCustomHistory2View error", throwable);
                    }
                }));
    }

    /**
     * 获取自定义消息列表
     *
     * @param startRows
     * @param pageRows
     * @param uid
     * @param msgType
     * @param startTime
     * @param endTime
     * @param dpnsHttpCalback
     */
    public void getCustomHistoryList(int startRows, int pageRows, String uid, String msgType, String startTime, String endTime, final DpnsHttpCalback dpnsHttpCalback) {
        // GETs one page of the user's custom message history. Paging and filter values are passed
        // to the server as given.
        final String requestUrl = Utils.getDpnsServer() + "/custom/history/me";

        String token = SharedPreferencesUtils.getInstance().getString(
                "app_user_token");
        if (TextUtils.isEmpty(token)) {
            throw new NullPointerException("the token is null or empty, please login");
        }
        String clientId = Utils.getAppClientId();
        String account = DpnsMqttManager.getInstance().getUserName();

        RequestParams params = new RequestParams();
        params.put("clientId", clientId);
        params.put("token", token);
        // startRows and pageRows are not range-checked here. Example: startRows 20 with pageRows
        // 10 asks the server for the third page of ten.
        params.put("startRows", startRows);
        params.put("pageRows", pageRows);
        // The filter strings may be null or empty; they are put as given and no default is chosen
        // here.
        params.put("msgType", msgType);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        params.put("uid", uid);
        params.put("account", account);

        AsyncHttp.ClientGet(requestUrl, params, new NetForJsonDataCallBack(requestUrl,
                new HttpRequestCallBack() {
                    @Override
                    public void onHttpSuccess(String requestUrl, JSONObject jsonObject) {
                        try {
                            boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                // Starts with an empty instance, so the callback gets a non-null
                                // object even when obj is empty.
                                CustomHistoryRespone customHistoryRespone = new CustomHistoryRespone();

                                String obj = jsonObject.getString("obj");

                                // Only a non-empty obj is parsed. An empty string keeps the
                                // default instance built above.
                                if (!TextUtils.isEmpty(obj)) {
                                    // The TypeToken gives Gson the target type. A reply whose
                                    // shape does not fit throws, and the catch reports -1.
                                    Type type = new TypeToken<CustomHistoryRespone>() {
                                    }.getType();
                                    Gson gson = new Gson();
                                    customHistoryRespone = gson.fromJson(obj, type);
                                }

                                if (null != dpnsHttpCalback) {
                                    // The callback receives a CustomHistoryRespone, parsed or
                                    // default, as its data argument.
                                    dpnsHttpCalback.onDpnsHttpRequestSuccess(requestUrl, customHistoryRespone);
                                }
                            } else {
                                String obj = jsonObject.getString("obj");
                                int result = jsonObject.getInt("result");
                                if (result == 4 && null != dpnsListener) {
                                    dpnsListener.appUserTokenTimeout();
                                }
                                if (null != dpnsHttpCalback) {
                                    dpnsHttpCalback.onDpnsHttpRequestFailed(
                                            requestUrl,
                                            result,
                                            obj,
                                            null);
                                }
                            }
                        } catch (Exception e) {
                            if (null != dpnsHttpCalback) {
                                dpnsHttpCalback.onDpnsHttpRequestFailed(requestUrl, -1, "getCustomHistoryList error", e);
                            }
                            LogUtils.e(TAG, "getCustomHistoryList error", e);
                        }
                    }

                    @Override
                    public void onHttpFailure(String requestUrl, Throwable throwable) {
                        if (null != dpnsHttpCalback) {
                            dpnsHttpCalback.onDpnsHttpRequestFailed(requestUrl, -1, "getCustomHistoryList error", throwable);
                        }
                        LogUtils.e(TAG, "getCustomHistoryList error", throwable);
                    }
                }));
    }

    /**
     * 用户登出
     *
     * @param dpnsHttpCalback
     */
    public void appUserLogout(final DpnsHttpCalback dpnsHttpCalback) {
        // POSTs the logout for the stored token. Nothing in preferences is changed here on either
        // outcome.
        final String requestUrl = Utils.getDpnsServer() + "/app/user/logout";

        String token = SharedPreferencesUtils.getInstance().getString(
                "app_user_token");

        if (TextUtils.isEmpty(token)) {
            throw new NullPointerException("the token is null or empty, please login");
        }

        RequestParams params = new RequestParams();
        // Only the token is sent; the server identifies the user from it.
        params.put("token", token);

        AsyncHttp.ClientPost(requestUrl, params, new NetForJsonDataCallBack(requestUrl,
                new HttpRequestCallBack() {
                    @Override
                    public void onHttpSuccess(String requestUrl, JSONObject jsonObject) {
                        try {
                            boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                if (null != dpnsHttpCalback) {
                                    // Success carries null data.
                                    dpnsHttpCalback.onDpnsHttpRequestSuccess(requestUrl, null);
                                }

                            } else {
                                String obj = jsonObject.getString("obj");
                                int result = jsonObject.getInt("result");

                                if (result == 4 && null != dpnsListener) {
                                    dpnsListener.appUserTokenTimeout();
                                }

                                if (null != dpnsHttpCalback) {
                                    dpnsHttpCalback.onDpnsHttpRequestFailed(
                                            requestUrl,
                                            result,
                                            obj,
                                            null);
                                }
                            }
                        } catch (Exception e) {
                            if (null != dpnsHttpCalback) {
                                dpnsHttpCalback.onDpnsHttpRequestFailed(requestUrl, -1, "appUserLogout error", e);
                            }
                            LogUtils.e(TAG, "appUserLogout error", e);
                        }
                    }

                    @Override
                    public void onHttpFailure(String requestUrl, Throwable throwable) {
                        if (null != dpnsHttpCalback) {
                            dpnsHttpCalback.onDpnsHttpRequestFailed(requestUrl, -1, "appUserLogout error", throwable);
                        }
                        LogUtils.e(TAG, "appUserLogout error", throwable);
                    }
                }));
    }

    /**
     * 检查消息
     *
     * @param uid
     * @param msgId
     * @param dpnsHttpCalback
     */
    public void checkMsg(String uid, String msgId, final DpnsHttpCalback dpnsHttpCalback) {
        // POSTs a query about whether a message exists for an account. The reply's obj is read as
        // a boolean.
        final String requestUrl = Utils.getDpnsServer() + "/app/user/check/msg";

        String token = SharedPreferencesUtils.getInstance().getString(
                "app_user_token");

        if (TextUtils.isEmpty(token)) {
            throw new NullPointerException("the token is null or empty, please login");
        }

        RequestParams params = new RequestParams();
        // The uid argument is sent under the "account" key.
        params.put("account", uid);
        params.put("msgId", msgId);
        params.put("token", token);

        AsyncHttp.ClientPost(requestUrl, params, new NetForJsonDataCallBack(requestUrl,
                new HttpRequestCallBack() {
                    @Override
                    public void onHttpSuccess(String requestUrl, JSONObject jsonObject) {
                        try {
                            boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                // org.json's getBoolean accepts a boolean or the strings
                                // "true"/"false". Any other obj throws, and the catch reports -1.
                                boolean isExist = jsonObject.getBoolean("obj");
                                if (null != dpnsHttpCalback) {
                                    // The boolean is boxed and passed as the success data.
                                    dpnsHttpCalback.onDpnsHttpRequestSuccess(requestUrl, isExist);
                                }
                            } else {
                                String obj = jsonObject.getString("obj");
                                int result = jsonObject.getInt("result");

                                if (result == 4 && null != dpnsListener) {
                                    dpnsListener.appUserTokenTimeout();
                                }

                                if (null != dpnsHttpCalback) {
                                    dpnsHttpCalback.onDpnsHttpRequestFailed(
                                            requestUrl,
                                            result,
                                            obj,
                                            null);
                                }
                            }
                        } catch (Exception e) {
                            if (null != dpnsHttpCalback) {
                                dpnsHttpCalback.onDpnsHttpRequestFailed(requestUrl, -1, "checkMsg error", e);
                            }
                            LogUtils.e(TAG, "checkMsg error", e);
                        }
                    }

                    @Override
                    public void onHttpFailure(String requestUrl, Throwable throwable) {
                        if (null != dpnsHttpCalback) {
                            dpnsHttpCalback.onDpnsHttpRequestFailed(requestUrl, -1, "checkMsg error", throwable);
                        }
                        LogUtils.e(TAG, "checkMsg error", throwable);
                    }
                }));
    }


    /**
     * 找回用户密码
     *
     * @param uid             用户名（手机号或者邮箱）
     * @param newPassword     新密码
     * @param phone           手机号
     * @param smsCode         验证码
     * @param zone            国区
     * @param dpnsHttpCalback
     */
    public void findAppUserPassword(String uid, String newPassword, String phone, String smsCode, String zone, final DpnsHttpCalback dpnsHttpCalback) {
        // Needs no stored token, so it can run before login. Account, new password, phone, zone
        // and SMS code are all sent as given, with no checks.
        final String requestUrl = Utils.getDpnsServer() + "/app/user/verify/user";

        RequestParams params = new RequestParams();
        params.put("account", uid);
        params.put("password", newPassword);
        params.put("phone", phone);
        params.put("zone", zone);
        // The code argument is sent under "smsCode", the same key appUserRegister uses.
        params.put("smsCode", smsCode);

        AsyncHttp.ClientPost(requestUrl, params, new NetForJsonDataCallBack(requestUrl,
                new HttpRequestCallBack() {
                    @Override
                    public void onHttpSuccess(String requestUrl, JSONObject jsonObject) {
                        try {
                            boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                if (null != dpnsHttpCalback) {
                                    // Success gives null data. The new password is not stored
                                    // locally and no login happens.
                                    dpnsHttpCalback.onDpnsHttpRequestSuccess(requestUrl, null);
                                }
                            } else {
                                String obj = jsonObject.getString("obj");
                                // Unlike the token-based methods, this failure path does not check
                                // for result 4 and never calls the listener.
                                int result = jsonObject.getInt("result");

                                if (null != dpnsHttpCalback) {
                                    dpnsHttpCalback.onDpnsHttpRequestFailed(
                                            requestUrl,
                                            result,
                                            obj,
                                            null);
                                }
                            }
                        } catch (Exception e) {
                            if (null != dpnsHttpCalback) {
                                dpnsHttpCalback.onDpnsHttpRequestFailed(requestUrl, -1, "findAppUserPassword error", e);
                            }
                            LogUtils.e(TAG, "findAppUserPassword error", e);
                        }
                    }

                    @Override
                    public void onHttpFailure(String requestUrl, Throwable throwable) {
                        if (null != dpnsHttpCalback) {
                            dpnsHttpCalback.onDpnsHttpRequestFailed(requestUrl, -1, "findAppUserPassword error", throwable);
                        }
                        LogUtils.e(TAG, "findAppUserPassword error", throwable);
                    }
                }));

    }

    /**
     * 获取用户信息
     *
     * @param account         账号
     * @param dpnsHttpCalback
     */
    public void getAppUser(String account, final DpnsHttpCalback dpnsHttpCalback) {
        // In international mode the method returns at once. No request is sent and the callback is
        // not called, so callers waiting on it get no answer.
        if (DpnsMqttManager.getInstance().isInternational()) {
            //国际版不在此处理
            return;
        }

        String token = SharedPreferencesUtils.getInstance().getString(
                "app_user_token");

        // The token check comes after the international test, so international mode returns
        // without throwing even when no token is stored.
        if (TextUtils.isEmpty(token)) {
            throw new NullPointerException("the token is null or empty, please login");
        }

        // GETs one user's record by account, with the token.
        final String requestUrl = Utils.getDpnsServer() + "/app/user/someone";

        RequestParams params = new RequestParams();
        params.put("account", account);
        params.put("token", token);

        AsyncHttp.ClientGet(requestUrl, params, new NetForJsonDataCallBack(requestUrl,
                new HttpRequestCallBack() {
                    @Override
                    public void onHttpSuccess(String requestUrl, JSONObject jsonObject) {
                        try {
                            boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                // obj is the user record as JSON text, parsed here and also kept
                                // unchanged.
                                String obj = jsonObject.getString("obj");
                                Type type = new TypeToken<AppUser>() {
                                }.getType();
                                Gson gson = new Gson();
                                // Parsing comes before storing. If Gson throws, "app_user" is left
                                // untouched and the catch reports -1.
                                AppUser appUser = gson.fromJson(obj, type);
                                // Stores the raw JSON text, not the parsed object, under
                                // "app_user". A later register or getAppUser call overwrites it.
                                SharedPreferencesUtils.getInstance().putString(
                                        "app_user",
                                        obj);
                                if (null != dpnsHttpCalback) {
                                    // The callback receives the parsed AppUser.
                                    dpnsHttpCalback.onDpnsHttpRequestSuccess(requestUrl, appUser);
                                }
                            } else {
                                String obj = jsonObject.getString("obj");
                                int result = jsonObject.getInt("result");

                                if (result == 4 && null != dpnsListener) {
                                    dpnsListener.appUserTokenTimeout();
                                }

                                if (null != dpnsHttpCalback) {
                                    dpnsHttpCalback.onDpnsHttpRequestFailed(
                                            requestUrl,
                                            result,
                                            obj,
                                            null);
                                }
                            }
                        } catch (Exception e) {
                            if (null != dpnsHttpCalback) {
                                dpnsHttpCalback.onDpnsHttpRequestFailed(requestUrl, -1, "getAppUser error", e);
                            }
                            LogUtils.e(TAG, "getAppUser error", e);
                        }
                    }

                    @Override
                    public void onHttpFailure(String requestUrl, Throwable throwable) {
                        if (null != dpnsHttpCalback) {
                            dpnsHttpCalback.onDpnsHttpRequestFailed(requestUrl, -1, "getAppUser error", throwable);
                        }
                        // This failure log uses the request URL instead of the method name, but
                        // the callback message still names getAppUser.
                        LogUtils.e(TAG, "request " + requestUrl + " error", throwable);
                    }
                }));
    }

    /**
     * 更新用户密码
     *
     * @param account         账号
     * @param oldPassword     旧密码
     * @param newPassword     新密码
     * @param dpnsHttpCalback
     */
    public void updateAppUserPwd(String account, String oldPassword, String newPassword, final DpnsHttpCalback dpnsHttpCalback) {
        // Returns silently in international mode, with no request and no callback, as getAppUser
        // does.
        if (DpnsMqttManager.getInstance().isInternational()) {
            //国际版不在此处理
            return;
        }

        String token = SharedPreferencesUtils.getInstance().getString(
                "app_user_token");

        if (TextUtils.isEmpty(token)) {
            throw new NullPointerException("the token is null or empty, please login");
        }

        final String requestUrl = Utils.getDpnsServer() + "/app/user/update";

        RequestParams params = new RequestParams();
        params.put("account", account);
        params.put("oldPassword", oldPassword);
        // The new password goes under "password" and the old one under "oldPassword"; both are
        // sent without local checks.
        params.put("password", newPassword);
        params.put("token", token);


        AsyncHttp.ClientPost(requestUrl, params, new NetForJsonDataCallBack(requestUrl,
                new HttpRequestCallBack() {
                    @Override
                    public void onHttpSuccess(String requestUrl, JSONObject jsonObject) {
                        try {
                            boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                if (null != dpnsHttpCalback) {
                                    // Success gives null data. The stored token is not replaced
                                    // here.
                                    dpnsHttpCalback.onDpnsHttpRequestSuccess(requestUrl, null);
                                }
                            } else {
                                String obj = jsonObject.getString("obj");
                                int result = jsonObject.getInt("result");

                                if (result == 4 && null != dpnsListener) {
                                    dpnsListener.appUserTokenTimeout();
                                }

                                if (null != dpnsHttpCalback) {
                                    dpnsHttpCalback.onDpnsHttpRequestFailed(
                                            requestUrl,
                                            result,
                                            obj,
                                            null);
                                }
                            }
                        } catch (Exception e) {
                            if (null != dpnsHttpCalback) {
                                dpnsHttpCalback.onDpnsHttpRequestFailed(requestUrl, -1, "updateAppUserPwd error", e);
                            }
                            LogUtils.e(TAG, "updateAppUserPwd error", e);
                        }
                    }

                    @Override
                    public void onHttpFailure(String requestUrl, Throwable throwable) {
                        if (null != dpnsHttpCalback) {
                            dpnsHttpCalback.onDpnsHttpRequestFailed(requestUrl, -1, "updateAppUserPwd error", throwable);
                        }
                        LogUtils.e(TAG, "request " + requestUrl + " error", throwable);
                    }
                }));
    }

    /**
     * 变更用户状态
     *
     * @param account         账号
     * @param password        密码
     * @param status          状态
     * @param dpnsHttpCalback
     */
    public void changeAppUserStatus(String account, String password, String status, final DpnsHttpCalback dpnsHttpCalback) {
        // Returns without a callback in international mode.
        if (DpnsMqttManager.getInstance().isInternational()) {
            //国际版不在此处理
            return;
        }

        // All three values must be non-empty, or the method throws in the caller's thread before
        // any request.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password) || TextUtils.isEmpty(status)) {
            throw new NullPointerException("the account or password or status can't be null");
        }

        final String requestUrl = Utils.getDpnsServer() + "/app/user/status";

        // No token is sent; the account and password authenticate this call. Even so, the failure
        // branch below still checks result 4.
        RequestParams params = new RequestParams();
        params.put("account", account);
        params.put("password", password);
        params.put("status", status);

        AsyncHttp.ClientPost(requestUrl, params, new NetForJsonDataCallBack(requestUrl,
                new HttpRequestCallBack() {
                    @Override
                    public void onHttpSuccess(String requestUrl, JSONObject jsonObject) {
                        try {
                            boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                if (null != dpnsHttpCalback) {
                                    // Success gives null data; the new status is not stored
                                    // locally.
                                    dpnsHttpCalback.onDpnsHttpRequestSuccess(requestUrl, null);
                                }
                            } else {
                                String obj = jsonObject.getString("obj");
                                int result = jsonObject.getInt("result");

                                if (result == 4 && null != dpnsListener) {
                                    dpnsListener.appUserTokenTimeout();
                                }

                                if (null != dpnsHttpCalback) {
                                    dpnsHttpCalback.onDpnsHttpRequestFailed(
                                            requestUrl,
                                            result,
                                            obj,
                                            null);
                                }
                            }
                        } catch (Exception e) {
                            if (null != dpnsHttpCalback) {
                                dpnsHttpCalback.onDpnsHttpRequestFailed(requestUrl, -1, "changeAppUserStatus error", e);
                            }
                            LogUtils.e(TAG, "changeAppUserStatus error", e);
                        }
                    }

                    @Override
                    public void onHttpFailure(String requestUrl, Throwable throwable) {
                        if (null != dpnsHttpCalback) {
                            dpnsHttpCalback.onDpnsHttpRequestFailed(requestUrl, -1, "changeAppUserStatus error", throwable);
                        }
                        LogUtils.e(TAG, "request " + requestUrl + " error", throwable);
                    }
                }));
    }

    /**
     * App用户登录
     *
     * @param account         账号
     * @param password        密码
     * @param loginOs         登录系统，为空时为"android"
     * @param loginDevice     登录设备
     * @param dpnsHttpCalback
     */
    public void appUserLogin(String account, String password, String loginOs, String loginDevice, final DpnsHttpCalback dpnsHttpCalback) {
        // Returns with no request and no callback in international mode, so login must be handled
        // elsewhere in that mode.
        if (DpnsMqttManager.getInstance().isInternational()) {
            //国际版不在此处理
            return;
        }

        // Only account and password are required. Empty values throw before any network work.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            throw new NullPointerException("the account or password can't be null");
        }

        // Example: a null or empty loginOs sends "android"; a non-empty value is sent as given.
        if (TextUtils.isEmpty(loginOs)) {
            loginOs = "android";
        }

        if (TextUtils.isEmpty(loginDevice)) {
            // An empty string replaces null so that the parameter always goes out with a value.
            loginDevice = "";
        }
        // Uses the overload that takes the account, unlike the no-argument getAppClientId used by
        // the history methods.
        String appClientId = Utils.getAppClientId(account);
        final String requestUrl = Utils.getDpnsServer() + "/app/user/login";
        RequestParams params = new RequestParams();
        params.put("account", account);
        params.put("password", password);
        // The OS value goes out under the key "loginIos" as written. The server reads that exact
        // key name.
        params.put("loginIos", loginOs);
        params.put("loginDevice", loginDevice);
        params.put("appClientId", appClientId);

        AsyncHttp.ClientPost(requestUrl, params, new NetForJsonDataCallBack(requestUrl,
                new HttpRequestCallBack() {
                    @Override
                    public void onHttpSuccess(String requestUrl, JSONObject jsonObject) {
                        try {
                            boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                // obj holds the login reply as JSON text, parsed into
                                // AppUserRespone for its token and account.
                                String obj = jsonObject.getString("obj");
                                Type type = new TypeToken<AppUserRespone>() {
                                }.getType();
                                Gson gson = new Gson();
                                AppUserRespone appUserRespone = gson.fromJson(obj, type);

                                // Saves the token that every token-based method here reads. Within
                                // this class only this line writes "app_user_token", so it must
                                // succeed before those calls.
                                SharedPreferencesUtils.getInstance().putString(
                                        "app_user_token",
                                        appUserRespone.getToken());
                                // Stores the account under "username" in preferences. The history
                                // methods read the user name from DpnsMqttManager instead.
                                SharedPreferencesUtils.getInstance().putString(
                                        "username",
                                        appUserRespone.getAccount());

                                if (null != dpnsHttpCalback) {
                                    // The callback gets only the token string, not the full
                                    // AppUserRespone.
                                    dpnsHttpCalback.onDpnsHttpRequestSuccess(requestUrl, appUserRespone.getToken());
                                }
                            } else {
                                // No result-4 listener call here, since login uses no stored
                                // token.
                                String obj = jsonObject.getString("obj");
                                int result = jsonObject.getInt("result");
                                if (null != dpnsHttpCalback) {
                                    dpnsHttpCalback.onDpnsHttpRequestFailed(
                                            requestUrl,
                                            result,
                                            obj,
                                            null);
                                }
                            }
                        } catch (Exception e) {
                            if (null != dpnsHttpCalback) {
                                dpnsHttpCalback.onDpnsHttpRequestFailed(requestUrl, -1, "appUserLogin error", e);
                            }
                            LogUtils.e(TAG, "appUserLogin error", e);
                        }
                    }

                    @Override
                    public void onHttpFailure(String requestUrl, Throwable throwable) {
                        if (null != dpnsHttpCalback) {
                            dpnsHttpCalback.onDpnsHttpRequestFailed(requestUrl, -1, "appUserLogin error", throwable);
                        }
                        LogUtils.e(TAG, "request " + requestUrl + " error", throwable);
                    }
                }));
    }

    /**
     * App用户注册
     *
     * @param account         账号（手机号或者邮箱）
     * @param password        密码
     * @param email           邮箱
     * @param phone           手机号
     * @param code            验证码
     * @param zone            手机区域
     * @param dpnsHttpCalback
     */
    public void appUserRegister(String account, String password, String email, String phone, String code, String zone, final DpnsHttpCalback dpnsHttpCalback) {
        // Returns silently in international mode, with no request and no callback.
        if (DpnsMqttManager.getInstance().isInternational()) {
            //国际版不在此处理
            return;
        }

        // Account and password must be non-empty. Email, phone, code and zone may be empty or null
        // and are sent as given.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            throw new NullPointerException("the account or password can't be null");
        }

        final String requestUrl = Utils.getDpnsServer() + "/app/user/register";

        RequestParams params = new RequestParams();
        params.put("account", account);
        params.put("password", password);
        params.put("email", email);
        params.put("phone", phone);
        // The code argument goes out as "smsCode", matching findAppUserPassword.
        params.put("smsCode", code);
        params.put("zone", zone);

        AsyncHttp.ClientPost(requestUrl, params, new NetForJsonDataCallBack(requestUrl,
                new HttpRequestCallBack() {
                    @Override
                    public void onHttpSuccess(String requestUrl, JSONObject jsonObject) {
                        try {
                            boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                String obj = jsonObject.getString("obj");

                                // Logs the whole obj text at info level before parsing.
                                LogUtils.i(TAG, "register respone " + obj);
                                Type type = new TypeToken<AppUser>() {
                                }.getType();
                                Gson gson = new Gson();
                                AppUser appUser = gson.fromJson(obj, type);
                                // Stores the new user's raw JSON under "app_user", as getAppUser
                                // does. No token is stored, so appUserLogin is still needed before
                                // any token-based call.
                                SharedPreferencesUtils.getInstance().putString(
                                        "app_user",
                                        obj);

                                if (null != dpnsHttpCalback) {
                                    // The callback gets the parsed AppUser, not a token.
                                    dpnsHttpCalback.onDpnsHttpRequestSuccess(requestUrl, appUser);
                                }
                            } else {
                                String obj = jsonObject.getString("obj");
                                // The failure path passes the server's code and text through
                                // without notifying the listener.
                                int result = jsonObject.getInt("result");

                                if (null != dpnsHttpCalback) {
                                    dpnsHttpCalback.onDpnsHttpRequestFailed(
                                            requestUrl,
                                            result,
                                            obj,
                                            null);
                                }
                            }
                        } catch (Exception e) {
                            if (null != dpnsHttpCalback) {
                                dpnsHttpCalback.onDpnsHttpRequestFailed(requestUrl, -1, "appUserRegister error", e);
                            }
                            LogUtils.e(TAG, "appUserRegister error", e);
                        }
                    }

                    @Override
                    public void onHttpFailure(String requestUrl, Throwable throwable) {
                        if (null != dpnsHttpCalback) {
                            dpnsHttpCalback.onDpnsHttpRequestFailed(requestUrl, -1, "appUserRegister error", throwable);
                        }
                        LogUtils.e(TAG, "request " + requestUrl + " error", throwable);
                    }
                }));
    }
}
