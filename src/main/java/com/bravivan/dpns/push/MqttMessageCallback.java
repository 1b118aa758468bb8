/*
 * Handles incoming MQTT messages. It decodes the UTF-8 JSON payload into a DpnsMessage and drops
 * it if its id is already in the local push database. Otherwise it stores the message and asks the
 * server through DpnsRequestManager whether the message was seen before. Unless the server reports
 * a repeat, the message is posted to a Handler and delivered there, either to the account
 * exception listener or to the DpnsMqttCallback. Lost connections and delivery tokens are passed
 * straight to DpnsMqttCallback.
 */
package com.bravivan.dpns.push;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bravivan.dpns.DpnsMqttManager;
import com.bravivan.dpns.DpnsRequestManager;
import com.bravivan.dpns.model.DpnsMessage;
import com.bravivan.dpns.utils.LogUtils;
import com.bravivan.dpns.utils.SharedPreferencesUtils;
import com.bravivan.dpns.utils.sqlite.PushMsg;
import com.bravivan.dpns.utils.sqlite.PushMsgSqlManager;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttMessageCallback implements MqttCallback {
    private String LOG_TAG = MqttMessageCallback.class.getName();
    private String clientHandle;
    private Context context;
    private DpnsRequestManager dpnsRequestManager;
    private PushMsgSqlManager pushMsgSqlManager;
    private SimpleDateFormat simpleDateFormat;

    public MqttMessageCallback(Context context, String clientHandle) {
        this.simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        this.context = context;
        this.clientHandle = clientHandle;
    }

    /**
     * Runs at the start of every arrival and builds each manager at most once. A failure leaves
     * that field null; the catch blocks in messageArrived and checkMsg then let the message
     * through to delivery, and the next arrival tries again.
     */
    private void initResources() {
        try {
            if (pushMsgSqlManager == null) {
                pushMsgSqlManager = new PushMsgSqlManager();
            }
            if (dpnsRequestManager == null) {
                dpnsRequestManager = new DpnsRequestManager();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        if (DpnsMqttManager.getInstance().getDpnsMqttCallback() != null) {
            DpnsMqttManager.getInstance().getDpnsMqttCallback().connectionLost(cause);
        }
    }

    /**
     * Only a non-empty id can match, so messages without an id are never treated as local repeats.
     */
    private boolean isExitMsg(String msgId) {
        if (!TextUtils.isEmpty(msgId) && pushMsgSqlManager.isExistst(msgId)) {
            LogUtils.i(LOG_TAG, "receive the same msg");
            return true;
        }
        return false;
    }

    /**
     * The raw payload bytes are stored rather than the parsed object; messages without an id are
     * not stored at all.
     */
    private void saveMessage(String msgId, MqttMessage message) {
        if (!TextUtils.isEmpty(msgId)) {
            PushMsg pushMsg = new PushMsg();
            pushMsg.setMsgData(message.getPayload());
            pushMsg.setMsgId(msgId);
            pushMsg.setReceiveTime(simpleDateFormat.format(new Date()));
            pushMsgSqlManager.insertPushMsg(pushMsg);
        }
    }

    /**
     * Posting to the Handler moves listener calls onto its looper thread, away from the thread
     * that delivered the arrival or the checkMsg reply.
     */
    private void handlerSendMsg(DpnsMessage pushMessage) {
        Message msg = new Message();
        msg.what = MSG_ARRIVE;
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", pushMessage);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    private final int MSG_ARRIVE = 1;


    /**
     * Bound to the looper of the thread that constructs this callback. On a thread without a
     * looper, Looper.myLooper() returns null and constructing the Handler throws.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ARRIVE:
                    DpnsMessage dpnsMessage = (DpnsMessage) msg.getData().getSerializable("data");
                    msgArrive(dpnsMessage);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * An account_exception message goes only to the account exception listener, with its time and
     * device name. Any other type goes to DpnsMqttCallback. A null message or msgType throws, and
     * the exception is printed, so that message is dropped.
     */
    private void msgArrive(DpnsMessage dpnsMessage) {
        try {
            if (dpnsMessage.getMsgType().equals("account_exception")) {//账号登录异常 回调
                if (DpnsMqttManager.getInstance().getAccountExceptionListener() != null) {
                    DpnsMqttManager.getInstance().getAccountExceptionListener().accountExceptionLogin(dpnsMessage.getMsgTime(), dpnsMessage.getDeviceName());
                }
                LogUtils.i(LOG_TAG, "receive account exception login message");
            } else {
                if (DpnsMqttManager.getInstance().getDpnsMqttCallback() != null) {
                    DpnsMqttManager.getInstance().getDpnsMqttCallback().messageArrived(dpnsMessage);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only onSuccess(true) drops the message. A failed request, a false reply or an exception
     * while starting the request all lead to delivery.
     */
    private void checkMsg(final String msgId, final MqttMessage message, final DpnsMessage pushMessage) {
        String userName = SharedPreferencesUtils.getInstance().getString("username");
        try {
            dpnsRequestManager.checkMsg(userName, msgId, new DpnsRequestManager.CheckMsgListener() {
                @Override
                public void onFailed(int code, String msg) {
                    try {
                        handlerSendMsg(pushMessage);
                    } catch (Exception e) {
                        LogUtils.e(LOG_TAG, "checkMsg onFailed error", e);
                    }

                }

                @Override
                public void onSuccess(boolean isSuc) {
                    try {
                        if (!isSuc) {
                            handlerSendMsg(pushMessage);
                        } else {
                            LogUtils.i(LOG_TAG, "receive same mqtt message");
                        }
                    } catch (Exception e) {
                        LogUtils.e(LOG_TAG, "checkMsg onSuccess error", e);
                    }
                }
            });
        } catch (Exception e) { //检查失败时照常发送
            handlerSendMsg(pushMessage);
            e.printStackTrace();
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        initResources();
        try {
            LogUtils.i(LOG_TAG, "receive mqtt message" + " message.isDuplicate()[" + message.isDuplicate() + "]" + " message.isRetained()[" + message.isRetained() + "]");
            byte[] msgData = message.getPayload();
            // Empty or missing payloads are ignored without any callback.
            if (null != msgData && msgData.length > 0) {
                String strData = new String(msgData, "UTF-8");
                // Gson returns null for a payload such as the JSON literal null; getMsgId then
                // throws, and the outer handler reports it.
                DpnsMessage pushMessage = new Gson().fromJson(strData, DpnsMessage.class);
                final String msgId = pushMessage.getMsgId();
                // The local lookup and save are best effort: if the database throws, the message
                // still goes on to the server check.
                try {
                    if (isExitMsg(msgId)) return;//如果包括同一条消息 return
                    saveMessage(msgId, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                checkMsg(msgId, message, pushMessage);
            }

        } catch (Exception e) {
            // Reached only by failures before checkMsg starts, because the database step and
            // checkMsg catch their own errors; the app then gets null instead of a message.
            if (DpnsMqttManager.getInstance().getDpnsMqttCallback() != null) {
                DpnsMqttManager.getInstance().getDpnsMqttCallback().messageArrived(null);
            }
            e.printStackTrace();
        }

    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        if (DpnsMqttManager.getInstance().getDpnsMqttCallback() != null) {
            DpnsMqttManager.getInstance().getDpnsMqttCallback().deliveryComplete(token);
        }
    }
}
