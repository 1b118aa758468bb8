package com.bravivan.dpns.http;

import android.text.TextUtils;

import com.a.a.c.a;
import com.a.a.e;
import com.b.a.a.r;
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

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class AppUserHttpClient {
    private static final String TAG = AppUserHttpClient.class.getName();
    private DpnsListener dpnsListener;

    public AppUserHttpClient() {
        dpnsListener = DpnsMqttManager.getInstance().getDpnsListener();
    }

    /**
     * 获取昵称
     *
     * @param dpnsHttpCalback
     */
    public void getNickName(final DpnsHttpCalback dpnsHttpCalback) {
        final String requestUrl = Utils.getDpnsServer() + "/app/user/nickname";

        String token = SharedPreferencesUtils.getInstance().getString(
                "app_user_token");

        if (TextUtils.isEmpty(token)) {
            throw new NullPointerException("the token is null or empty, please login");
        }

        r params = new r();
        params.a("token", token);

        AsyncHttp.ClientGet(requestUrl, params, new NetForJsonDataCallBack(requestUrl,
                new HttpRequestCallBack() {
                    @Override
                    public void onHttpSuccess(String requestUrl, JSONObject jsonObject) {
                        try {
                            boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                String obj = jsonObject.getString("obj");
                                if (null != dpnsHttpCalback) {
                                    dpnsHttpCalback.onDpnsHttpRequestSuccess(requestUrl, obj);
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
                                dpnsHttpCalback.onDpnsHttpRequestFailed(requestUrl, -1, "getNickName error", e);
                            }
                            LogUtils.e(TAG, "getNickName error", e);
                        }
                    }

                    @Override
                    public void onHttpFailure(String requestUrl, Throwable throwable) {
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
        final String requestUrl = Utils.getDpnsServer() + "/app/user/nickname";

        String token = SharedPreferencesUtils.getInstance().getString("app_user_token");

        if (TextUtils.isEmpty(token)) {
            throw new NullPointerException("the token is null or empty, please login");
        }

        r params = new r();
        params.a("token", token);
        params.a("nickName", NickName);

        AsyncHttp.ClientPost(requestUrl, params, new NetForJsonDataCallBack(requestUrl,
                new HttpRequestCallBack() {
                    @Override
                    public void onHttpSuccess(String requestUrl, JSONObject jsonObject) {
                        try {
                            boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                if (null != dpnsHttpCalback) {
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
        final String requestUrl = Utils.getDpnsServer() + "/custom/history/delete";

        String token = SharedPreferencesUtils.getInstance().getString(
                "app_user_token");
        if (TextUtils.isEmpty(token)) {
            throw new NullPointerException("the token is null or empty, please login");
        }
        String clientId = Utils.getAppClientId();
        String account = DpnsMqttManager.getInstance().getUserName();

        r params = new r();
        params.a("clientId", clientId);
        params.a("token", token);
        params.a("customHistoryId", customHistoryId);
        params.a("account", account);

        if (null != customHistoryIdList && customHistoryIdList.size() > 0) {
            StringBuffer sb = new StringBuffer();

            for (Long historyId : customHistoryIdList) {
                sb.append(historyId).append(",");
            }

            String customHistoryIds = sb.toString();

            if (customHistoryIds.endsWith(",")) {
                customHistoryIds = customHistoryIds.substring(0, customHistoryIds.length() - 1);
            }

            params.a("customHistoryIds", customHistoryIds);
        }

        AsyncHttp.ClientPost(requestUrl, params, new NetForJsonDataCallBack(requestUrl,
                new HttpRequestCallBack() {
                    @Override
                    public void onHttpSuccess(String requestUrl, JSONObject jsonObject) {
                        try {
                            boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                if (null != dpnsHttpCalback) {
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
        final String requestUrl = Utils.getDpnsServer() + "/custom/history/update";

        String token = SharedPreferencesUtils.getInstance().getString(
                "app_user_token");
        if (TextUtils.isEmpty(token)) {
            throw new NullPointerException("the token is null or empty, please login");
        }
        String clientId = Utils.getAppClientId();
        String account = DpnsMqttManager.getInstance().getUserName();

        r params = new r();
        params.a("clientId", clientId);
        params.a("token", token);
        params.a("account", account);
        params.a("msgId", msgId);

        AsyncHttp.ClientPost(requestUrl, params, new NetForJsonDataCallBack(requestUrl,
                new HttpRequestCallBack() {
                    @Override
                    public void onHttpSuccess(String requestUrl, JSONObject jsonObject) {
                        try {
                            boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                if (null != dpnsHttpCalback) {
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
        final String requestUrl = Utils.getDpnsServer() + "/custom/history/me";

        String token = SharedPreferencesUtils.getInstance().getString(
                "app_user_token");
        if (TextUtils.isEmpty(token)) {
            throw new NullPointerException("the token is null or empty, please login");
        }
        String clientId = Utils.getAppClientId();
        String account = DpnsMqttManager.getInstance().getUserName();

        r params = new r();
        params.a("clientId", clientId);
        params.a("token", token);
        params.a("startRows", startRows);
        params.a("pageRows", pageRows);
        params.a("msgType", msgType);
        params.a("startTime", startTime);
        params.a("endTime", endTime);
        params.a("uid", uid);
        params.a("account", account);

        AsyncHttp.ClientGet(requestUrl, params, new NetForJsonDataCallBack(requestUrl,
                new HttpRequestCallBack() {
                    @Override
                    public void onHttpSuccess(String requestUrl, JSONObject jsonObject) {
                        try {
                            boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                CustomHistoryRespone customHistoryRespone = new CustomHistoryRespone();

                                String obj = jsonObject.getString("obj");

                                if (!TextUtils.isEmpty(obj)) {
                                    Type type = new a<CustomHistoryRespone>() {
                                    }.getType();
                                    e gson = new e();
                                    customHistoryRespone = (CustomHistoryRespone) gson.a(obj, type);
                                }

                                if (null != dpnsHttpCalback) {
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
        final String requestUrl = Utils.getDpnsServer() + "/app/user/logout";

        String token = SharedPreferencesUtils.getInstance().getString(
                "app_user_token");

        if (TextUtils.isEmpty(token)) {
            throw new NullPointerException("the token is null or empty, please login");
        }

        r params = new r();
        params.a("token", token);

        AsyncHttp.ClientPost(requestUrl, params, new NetForJsonDataCallBack(requestUrl,
                new HttpRequestCallBack() {
                    @Override
                    public void onHttpSuccess(String requestUrl, JSONObject jsonObject) {
                        try {
                            boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                if (null != dpnsHttpCalback) {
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
        final String requestUrl = Utils.getDpnsServer() + "/app/user/check/msg";

        String token = SharedPreferencesUtils.getInstance().getString(
                "app_user_token");

        if (TextUtils.isEmpty(token)) {
            throw new NullPointerException("the token is null or empty, please login");
        }

        r params = new r();
        params.a("account", uid);
        params.a("msgId", msgId);
        params.a("token", token);

        AsyncHttp.ClientPost(requestUrl, params, new NetForJsonDataCallBack(requestUrl,
                new HttpRequestCallBack() {
                    @Override
                    public void onHttpSuccess(String requestUrl, JSONObject jsonObject) {
                        try {
                            boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                boolean isExist = jsonObject.getBoolean("obj");
                                if (null != dpnsHttpCalback) {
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
        final String requestUrl = Utils.getDpnsServer() + "/app/user/verify/user";

        r params = new r();
        params.a("account", uid);
        params.a("password", newPassword);
        params.a("phone", phone);
        params.a("zone", zone);
        params.a("smsCode", smsCode);

        AsyncHttp.ClientPost(requestUrl, params, new NetForJsonDataCallBack(requestUrl,
                new HttpRequestCallBack() {
                    @Override
                    public void onHttpSuccess(String requestUrl, JSONObject jsonObject) {
                        try {
                            boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                if (null != dpnsHttpCalback) {
                                    dpnsHttpCalback.onDpnsHttpRequestSuccess(requestUrl, null);
                                }
                            } else {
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
        if (DpnsMqttManager.getInstance().isInternational()) {
            //国际版不在此处理
            return;
        }

        String token = SharedPreferencesUtils.getInstance().getString(
                "app_user_token");

        if (TextUtils.isEmpty(token)) {
            throw new NullPointerException("the token is null or empty, please login");
        }

        final String requestUrl = Utils.getDpnsServer() + "/app/user/someone";

        r params = new r();
        params.a("account", account);
        params.a("token", token);

        AsyncHttp.ClientGet(requestUrl, params, new NetForJsonDataCallBack(requestUrl,
                new HttpRequestCallBack() {
                    @Override
                    public void onHttpSuccess(String requestUrl, JSONObject jsonObject) {
                        try {
                            boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                String obj = jsonObject.getString("obj");
                                Type type = new a<AppUser>() {
                                }.getType();
                                e gson = new e();
                                AppUser appUser = (AppUser) gson.a(obj, type);
                                SharedPreferencesUtils.getInstance().putString(
                                        "app_user",
                                        obj);
                                if (null != dpnsHttpCalback) {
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

        r params = new r();
        params.a("account", account);
        params.a("oldPassword", oldPassword);
        params.a("password", newPassword);
        params.a("token", token);


        AsyncHttp.ClientPost(requestUrl, params, new NetForJsonDataCallBack(requestUrl,
                new HttpRequestCallBack() {
                    @Override
                    public void onHttpSuccess(String requestUrl, JSONObject jsonObject) {
                        try {
                            boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                if (null != dpnsHttpCalback) {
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
        if (DpnsMqttManager.getInstance().isInternational()) {
            //国际版不在此处理
            return;
        }

        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password) || TextUtils.isEmpty(status)) {
            throw new NullPointerException("the account or password or status can't be null");
        }

        final String requestUrl = Utils.getDpnsServer() + "/app/user/status";

        r params = new r();
        params.a("account", account);
        params.a("password", password);
        params.a("status", status);

        AsyncHttp.ClientPost(requestUrl, params, new NetForJsonDataCallBack(requestUrl,
                new HttpRequestCallBack() {
                    @Override
                    public void onHttpSuccess(String requestUrl, JSONObject jsonObject) {
                        try {
                            boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                if (null != dpnsHttpCalback) {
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
        if (DpnsMqttManager.getInstance().isInternational()) {
            //国际版不在此处理
            return;
        }

        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            throw new NullPointerException("the account or password can't be null");
        }

        if (TextUtils.isEmpty(loginOs)) {
            loginOs = "android";
        }

        if (TextUtils.isEmpty(loginDevice)) {
            loginDevice = "";
        }
        String appClientId = Utils.getAppClientId(account);
        final String requestUrl = Utils.getDpnsServer() + "/app/user/login";
        r params = new r();
        params.a("account", account);
        params.a("password", password);
        params.a("loginIos", loginOs);
        params.a("loginDevice", loginDevice);
        params.a("appClientId", appClientId);

        AsyncHttp.ClientPost(requestUrl, params, new NetForJsonDataCallBack(requestUrl,
                new HttpRequestCallBack() {
                    @Override
                    public void onHttpSuccess(String requestUrl, JSONObject jsonObject) {
                        try {
                            boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                String obj = jsonObject.getString("obj");
                                Type type = new a<AppUserRespone>() {
                                }.getType();
                                e gson = new e();
                                AppUserRespone appUserRespone = (AppUserRespone) gson.a(obj, type);

                                SharedPreferencesUtils.getInstance().putString(
                                        "app_user_token",
                                        appUserRespone.getToken());
                                SharedPreferencesUtils.getInstance().putString(
                                        "username",
                                        appUserRespone.getAccount());

                                if (null != dpnsHttpCalback) {
                                    dpnsHttpCalback.onDpnsHttpRequestSuccess(requestUrl, appUserRespone.getToken());
                                }
                            } else {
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
        if (DpnsMqttManager.getInstance().isInternational()) {
            //国际版不在此处理
            return;
        }

        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            throw new NullPointerException("the account or password can't be null");
        }

        final String requestUrl = Utils.getDpnsServer() + "/app/user/register";

        r params = new r();
        params.a("account", account);
        params.a("password", password);
        params.a("email", email);
        params.a("phone", phone);
        params.a("smsCode", code);
        params.a("zone", zone);

        AsyncHttp.ClientPost(requestUrl, params, new NetForJsonDataCallBack(requestUrl,
                new HttpRequestCallBack() {
                    @Override
                    public void onHttpSuccess(String requestUrl, JSONObject jsonObject) {
                        try {
                            boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                String obj = jsonObject.getString("obj");

                                LogUtils.i(TAG, "register respone " + obj);
                                Type type = new a<AppUser>() {
                                }.getType();
                                e gson = new e();
                                AppUser appUser = (AppUser) gson.a(obj, type);
                                SharedPreferencesUtils.getInstance().putString(
                                        "app_user",
                                        obj);

                                if (null != dpnsHttpCalback) {
                                    dpnsHttpCalback.onDpnsHttpRequestSuccess(requestUrl, appUser);
                                }
                            } else {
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
