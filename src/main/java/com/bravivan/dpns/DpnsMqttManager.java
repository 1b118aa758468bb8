/*
 * Keeps one process-wide manager that starts the push SDK and hands out its settings. init stores
 * the context, prepares preferences and crash handling, loads the cached token and reads the
 * dpnsAppId from the manifest. It then connects MQTT from stored credentials, reports the outcome
 * to the caller and queues an app-id check onto the handler. mqttConnect instead fetches
 * credentials from the server before connecting. Getters mostly fall back to SharedPreferences
 * when the in-memory field is empty, and release tears down MQTT and the push database and drops
 * the instance.
 */
package com.bravivan.dpns;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravivan.dpns.callback.AccountExceptionListener;
import com.bravivan.dpns.callback.DpnsListener;
import com.bravivan.dpns.model.AppUser;
import com.bravivan.dpns.model.DpnsPushResources;
import com.bravivan.dpns.model.PushConnectOptions;
import com.bravivan.dpns.push.DpnsMqttCallback;
import com.bravivan.dpns.push.MqttInitManeger;
import com.bravivan.dpns.utils.LogUtils;
import com.bravivan.dpns.utils.SharedPreferencesUtils;
import com.bravivan.dpns.utils.exception.CrashException;
import com.bravivan.dpns.utils.sqlite.PushSqlite;

import java.lang.reflect.Type;

/**
 * MQTT初始化管理类
 */

public class DpnsMqttManager {
    private final String TAG = DpnsMqttManager.class.getName();
    private Context mContext;
    private String dpnsAppId;
    private String token;
    private boolean appIdIsEffictive;
    private DpnsMqttCallback dpnsMqttCallback;
    private String userName;
    private DpnsRequestManager dpnsRequestManager;
    /**
     * Created eagerly; the null checks in getInstance only matter after release has cleared this
     * field, so that the next call builds a fresh, uninitialised manager.
     */
    private static DpnsMqttManager dpnsMqttManager = new DpnsMqttManager();
    private boolean isInternational;

    public static DpnsMqttManager getInstance() {
        if (dpnsMqttManager == null) {
            synchronized (DpnsMqttManager.class) {
                if (dpnsMqttManager == null)
                    dpnsMqttManager = new DpnsMqttManager();
            }
        }

        return dpnsMqttManager;
    }


    /**
     * Order matters: preferences must be initialised before the token and MQTT credentials are
     * read from them. A missing dpnsAppId throws inside getDpnsId and skips initMqtt, so the
     * listener gets false and no connection is attempted.
     */
    public void init(Context context,DpnsInitListener dpnsInitListener) {
        try {
            mContext = context;
            dpnsRequestManager = new DpnsRequestManager();
            SharedPreferencesUtils.getInstance().initResources(mContext);

            CrashException.getCrashException().init(mContext);
            token = SharedPreferencesUtils.getInstance().getString("token");
            getDpnsId();
            initMqtt();
            dpnsInitListener.result(true);
            // The app-id check runs later, from the handler's message queue rather than inside
            // init; the message code 1 is not inspected by handleMessage.
            handler.sendEmptyMessage(1);
        } catch (Exception e) {
            e.printStackTrace();
            dpnsInitListener.result(false);
        }
    }

    /**
     * Connects only when host, user name and password are all non-empty in preferences. For
     * example, a stored host with an empty password does nothing, leaving the connection to
     * mqttConnect. Exceptions are rethrown, so when called from init they make the listener report
     * false.
     */
    public void initMqtt() {
        try {
            String host = SharedPreferencesUtils.getInstance().getString("houst");
            String userName = SharedPreferencesUtils.getInstance().getString("userName");
            String password = SharedPreferencesUtils.getInstance().getString("password");

            if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password))    {
                PushConnectOptions pushConnectOptions = new PushConnectOptions();
                pushConnectOptions.setHost(host);
                pushConnectOptions.setUserName(userName);
                pushConnectOptions.setPassword(password);
                MqttInitManeger.getInstance().init(pushConnectOptions);
                MqttInitManeger.getInstance().connect();
            }
        } catch (Exception e) {
            throw e;
        }
    }


    /**
     * Fails fast when init has not been called, including on a fresh instance created after
     * release.
     */
    public Context getContext() {
        if (mContext == null) {
            throw new NullPointerException("the context can't be null");
        }
        return mContext;
    }

    /**
     * Both a lookup failure (for example, no meta-data bundle, making getString throw) and an
     * empty value end in the same NullPointerException, which tells the integrator what manifest
     * entry is expected.
     */
    private void getDpnsId() {
        try {
            ApplicationInfo packageInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            dpnsAppId = packageInfo.metaData.getString("dpnsAppId");
        } catch (Exception e) {
            throw new NullPointerException("the dpnsAppId cat't be null, please check the AndroidManifest.xml has the <meta-data android:name=" + '"' + "dpnsAppId" + '"' + " android:value=" + '"' + "xxxx" + '"' + "></meta-data>");
        }

        if (TextUtils.isEmpty(dpnsAppId)) {
            throw new NullPointerException("the dpnsAppId cat't be null, please check the AndroidManifest.xml has the <meta-data android:name=" + '"' + "dpnsAppId" + '"' + " android:value=" + '"' + "xxxx" + '"' + "></meta-data>");
        }
    }


    /**
     * The server's verdict is only logged here; neither appIdIsEffictive nor preferences are
     * changed by this callback.
     */
    private void checkApp() {
        // 检测app
        dpnsRequestManager.checkAppId(new DpnsRequestManager.RequestListener() {
            @Override
            public void onSuccess() {
                //appId合法
                LogUtils.i(TAG, "app合法");
            }

            @Override
            public void onFailed(int errCode, String errorMsg) {
                LogUtils.i(TAG, "app不合法");
            }
        });
    }

    /**
     * Bound to the looper of the thread that constructs the manager, which for the eager singleton
     * is the thread that first loads this class.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            checkApp();
            super.handleMessage(msg);
        }
    };

    /**
     * Requires init first, since dpnsRequestManager is created there. A server failure and a local
     * connect exception both reach the optional DpnsMqttCallback as the same generic exception, so
     * the cause is not passed on.
     */
    public void mqttConnect() {
        dpnsRequestManager.getPushResources(new DpnsRequestManager.PushResourcesListener() {
            @Override
            public void onSuccess(DpnsPushResources dpnsPushResources) {

                PushConnectOptions pushConnectOptions = new PushConnectOptions();
                try {
                    pushConnectOptions.setHost(dpnsPushResources.getHost());
                    pushConnectOptions.setUserName(dpnsPushResources.getUserName());
                    pushConnectOptions.setPassword(dpnsPushResources.getPassword());

                    MqttInitManeger.getInstance().init(pushConnectOptions);
                    MqttInitManeger.getInstance().connect();

                } catch (Exception e) {
                    if (DpnsMqttManager.getInstance().getDpnsMqttCallback() != null)
                        DpnsMqttManager.getInstance().getDpnsMqttCallback().pushConnectFailed(new Exception("connect mqtt server failed"));
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                if (DpnsMqttManager.getInstance().getDpnsMqttCallback() != null)
                    DpnsMqttManager.getInstance().getDpnsMqttCallback().pushConnectFailed(new Exception("connect mqtt server failed"));

            }
        });
    }


    public void destory() {
        MqttInitManeger.destory();
        PushSqlite.relase();
    }


    /**
     * After this, getInstance returns a new instance and init must run again before getContext,
     * getDpnsAppId or mqttConnect can succeed.
     */
    public static void release() {
        if (dpnsMqttManager != null) {
            dpnsMqttManager.destory();
            dpnsMqttManager = null;
        }
    }

    public String getDpnsAppId() {
        if (TextUtils.isEmpty(dpnsAppId)) {
            throw new NullPointerException("the dpnsAppId cat't be null, please check the AndroidManifest.xml has the <meta-data android:name=" + '"' + "dpnsAppId" + '"' + " android:value=" + '"' + "xxxx" + '"' + "></meta-data>");
        }
        return dpnsAppId;
    }

    /**
     * Falls back to the stored token on every call while the field is empty, without caching it;
     * setToken changes only the in-memory value.
     */
    public String getToken() {
        if (TextUtils.isEmpty(token)) {
            return SharedPreferencesUtils.getInstance().getString("token");
        }
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Reads the stored preference, not the field written by setAppIdIsEffictive.
     */
    public boolean isAppIdIsEffictive() {
        return SharedPreferencesUtils.getInstance().getBoolean("appIdIsEffictive");
    }

    public void setAppIdIsEffictive(boolean appIdIsEffictive) {
        this.appIdIsEffictive = appIdIsEffictive;
    }

    public DpnsMqttCallback getDpnsMqttCallback() {
        return dpnsMqttCallback;
    }

    public void setDpnsMqttCallback(DpnsMqttCallback dpnsMqttCallback) {
        this.dpnsMqttCallback = dpnsMqttCallback;
    }

    /**
     * Unlike getToken, the stored value is cached into the field after the first read.
     */
    public String getUserName() {
        if (TextUtils.isEmpty(userName)) {
            userName = SharedPreferencesUtils.getInstance().getString("username");
        }
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * 获取app用户token
     */
    public String getAppUserToken() {
        // Returns null if the preference read throws.
        String appToken = null;

        try {
            appToken = SharedPreferencesUtils.getInstance().getString("app_user_token");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appToken;
    }

    /**
     * 获取app 用户 信息
     */
    public AppUser getAppUser() {
        // Parses the stored JSON with Gson; an absent or empty string yields null, and malformed
        // JSON is caught, so callers must handle null.
        AppUser appUser = null;

        try {
            String appUserStr = SharedPreferencesUtils.getInstance().getString("app_user");
            Type type = new TypeToken<AppUser>() {
            }.getType();
            Gson gson = new Gson();
            appUser = gson.fromJson(appUserStr, type);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return appUser;
    }

    /**
     * A true field wins immediately; a false field defers to the stored flag. For example, after a
     * restart the field is false, so a stored true is still returned.
     */
    public boolean isInternational() {
        if (!isInternational) {
            return SharedPreferencesUtils.getInstance().getBoolean("is_international");
        }
        return isInternational;
    }

    /**
     * Written to both memory and preferences so the setting survives a new instance or process.
     */
    public void setInternational(boolean international) {
        isInternational = international;
        SharedPreferencesUtils.getInstance().putBoolean("is_international", isInternational);

    }

    private AccountExceptionListener accountExceptionListener;

    /**
     * 获取账户异常响应接口
     */
    public AccountExceptionListener getAccountExceptionListener() {
        return this.accountExceptionListener;

    }

    /**
     * 设置账户异常检测接口
     */
    public void setAccountExceptionListener(AccountExceptionListener accountExceptionListener) {
        this.accountExceptionListener = accountExceptionListener;
    }

    private DpnsListener dpnsListener;

    public DpnsListener getDpnsListener() {
        return dpnsListener;
    }

    public void setDpnsListener(DpnsListener dpnsListener) {
        this.dpnsListener = dpnsListener;
    }

    /**
     * Receives true once init has passed the manifest check and the MQTT attempt, or false if any
     * step threw.
     */
    public interface DpnsInitListener {
        void result(boolean result);
    }

}
