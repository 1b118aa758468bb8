/*
 * Drives the push side end to end. Most tests register and connect through DpnsMqttManager, then
 * publish JSON messages from a second MQTT client that logs in with the credentials the library
 * cached. They then check what the library reported through its callback. The callback writes each
 * report as a short string into events and each decoded message into messages, so tests can
 * compare whole sequences. Checks that something did not arrive wait for a marker message
 * published after it, instead of sleeping.
 */
package com.bravivan.dpns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bravivan.dpns.model.DpnsMessage;
import com.bravivan.dpns.model.PushConnectOptions;
import com.bravivan.dpns.push.DpnsMqttCallback;
import com.bravivan.dpns.push.MqttInitManeger;
import com.bravivan.dpns.utils.SharedPreferencesUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;

public class PushTest extends BackendTest {

    /** What the library told the app, in order. */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Synchronized like events because the callback may run on another thread than the one
     * polling. A null entry is a payload the library could not decode.
     */
    private final List<DpnsMessage> messages = Collections.synchronizedList(new ArrayList<>());

    /**
     * Every subscribe and unsubscribe failure records the same word, so one check covers all four,
     * while deliveryComplete records nothing.
     */
    private final DpnsMqttCallback callback = new DpnsMqttCallback() {
        @Override public void messageArrived(DpnsMessage message) {
            messages.add(message);
            events.add("message " + (message == null ? null : message.getMsgId()));
        }
        @Override public void connectionLost(Throwable cause) { events.add("lost"); }
        @Override public void deliveryComplete(IMqttDeliveryToken token) { }
        @Override public void pushConnectFailed(Throwable exception) { events.add("connect failed"); }
        @Override public void subscribeTopicsFailed(String[] topic, Throwable exception) { events.add("failed"); }
        @Override public void subscribeTopicFailed(String topic, Throwable exception) { events.add("failed"); }
        @Override public void unsubscribeTopicFailed(String topic, Throwable exception) { events.add("failed"); }
        @Override public void unsubscribeTopicsFailed(String[] topic, Throwable exception) { events.add("failed"); }
        @Override public void pushConnectSuccess(IMqttToken mqttToken) { events.add("connected"); }
    };

    /** Registers, connects through mqttConnect and waits for the broker's answer. */
    private void connect() {
        DpnsMqttManager.getInstance().setDpnsMqttCallback(callback);
        initAndCheck();
        // Register supplies the token that mqttConnect sends for the push resources; with a token
        // the back end doesn't know, the connect fails instead.
        register();
        DpnsMqttManager.getInstance().mqttConnect();
        await(() -> events.contains("connected"));
    }

    /** Publishes from a second MQTT client, with the push resources the library cached. */
    private void publish(String topic, String payload) throws Exception {
        MqttClient publisher = new MqttClient(backend.brokerHost(), "publisher", new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        // Requires connect() to have run first, since a missing cached password makes toCharArray
        // throw.
        options.setUserName(SharedPreferencesUtils.getInstance().getString("userName"));
        options.setPassword(SharedPreferencesUtils.getInstance().getString("password").toCharArray());
        publisher.connect(options);
        // QoS 1 and not retained, so only clients subscribed at publish time receive it.
        publisher.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
        publisher.disconnect();
        publisher.close();
    }

    /**
     * Fields are pasted in without escaping, so id and type must not hold quotes. For example,
     * message("m-1", "alarm") gives msgId m-1, msgType alarm, and the fixed time and device that
     * the decoding test asserts.
     */
    private static String message(String id, String type) {
        return "{\"msgId\":\"" + id + "\",\"msgType\":\"" + type
                + "\",\"msgTime\":\"2026-12-16 10:00:00\",\"deviceName\":\"Kitchen\"}";
    }

    /** Publishes a last message and waits for it, so that what came before it has been handled. */
    private void awaitMarker(String topic) throws Exception {
        publish(topic, message("marker", "info"));
        await(() -> events.contains("message marker"));
    }

    @Test
    public void mqttConnectFetchesAndCachesThePushResources() {
        connect();
        assertTrue(MqttInitManeger.getInstance().isConnectSuccess());
        // The cached host must be the broker's address.
        assertEquals(backend.brokerHost(), SharedPreferencesUtils.getInstance().getString("houst"));
    }

    @Test
    public void aRefusedResourcesRequestFailsTheConnect() {
        DpnsMqttManager.getInstance().setDpnsMqttCallback(callback);
        initAndCheck();
        // There is no register step here; the token is set to one the back end never issued.
        DpnsMqttManager.getInstance().setToken("stale");
        DpnsMqttManager.getInstance().mqttConnect();
        await(() -> !events.isEmpty());
        // Exactly one report, so no connected event follows the failed resources request.
        assertEquals(List.of("connect failed"), events);
    }

    @Test
    public void releaseDisconnectsAndALaterInitReconnectsFromTheCache() {
        connect();
        MqttInitManeger before = MqttInitManeger.getInstance();
        DpnsMqttManager old = DpnsMqttManager.getInstance();
        DpnsMqttManager.release();
        assertFalse(before.isConnectSuccess());
        assertNotSame(old, DpnsMqttManager.getInstance());
        // Cleared so the await below sees only the reconnect.
        events.clear();

        DpnsMqttManager.getInstance().setDpnsMqttCallback(callback);
        // Only init is called here, with no register or mqttConnect, so the connect must come from
        // the cached resources.
        DpnsMqttManager.getInstance().init(app, ok -> { });
        await(() -> events.contains("connected"));
        assertNotSame(before, MqttInitManeger.getInstance());
    }

    @Test
    public void topicsAreSubscribedUnsubscribedAndDisconnected() throws Exception {
        connect();
        MqttInitManeger push = MqttInitManeger.getInstance();
        push.subscribeToTopic("a");
        // Both the single and the array forms are exercised, for subscribing here and for
        // unsubscribing below.
        push.subscribeToTopics(new String[]{"b", "c"});
        publish("a", message("1", "info"));
        publish("b", message("2", "info"));
        publish("c", message("3", "info"));
        await(() -> messages.size() == 3);

        push.unsubscribeTopic("a");
        push.unsubscribeTopics(new String[]{"b"});
        publish("a", message("4", "info"));
        publish("b", message("5", "info"));
        awaitMarker("c");
        // Three earlier messages plus the marker make four; messages 4 and 5 went to unsubscribed
        // topics and never arrived.
        assertEquals(4, messages.size());

        push.disconnect();
        // Read right after disconnect returns, without waiting.
        assertFalse(push.isConnectSuccess());
        // No subscribe or unsubscribe call reported a failure.
        assertFalse(events.contains("failed"));
    }

    @Test
    public void aMessageIsDecodedAndDeliveredOnce() throws Exception {
        connect();
        MqttInitManeger.getInstance().subscribeToTopic("news");
        publish("news", message("m-1", "alarm"));
        await(() -> !messages.isEmpty());
        DpnsMessage message = messages.get(0);
        assertEquals("m-1", message.getMsgId());
        assertEquals("alarm", message.getMsgType());
        assertEquals("2026-12-16 10:00:00", message.getMsgTime());
        assertEquals("Kitchen", message.getDeviceName());

        // The same msgId is sent again, and events must still show m-1 once, so the repeat is
        // dropped.
        publish("news", message("m-1", "alarm"));
        awaitMarker("news");
        assertEquals(List.of("connected", "message m-1", "message marker"), events);
    }

    @Test
    public void aMessageTheBackEndHasSeenIsDropped() throws Exception {
        connect();
        login("alice");
        Answer seen = new Answer();
        // Records m-2 for alice at the back end before it is pushed; the test then expects the
        // pushed m-2 never to reach messageArrived.
        manager.checkMsg("alice", "m-2", seen);
        seen.await();
        MqttInitManeger.getInstance().subscribeToTopic("news");
        publish("news", message("m-2", "alarm"));
        awaitMarker("news");
        assertEquals(List.of("connected", "message marker"), events);
    }

    @Test
    public void accountExceptionsAndUndecodablePayloadsTakeTheirOwnWay() throws Exception {
        List<String> accountExceptions = new ArrayList<>();
        // Registered before connect so it is in place when the account_exception message arrives;
        // it receives the message's deviceName.
        DpnsMqttManager.getInstance().setAccountExceptionListener((time, device) -> accountExceptions.add(device));
        connect();
        MqttInitManeger.getInstance().subscribeToTopic("news");
        publish("news", message("m-3", "account_exception"));
        publish("news", "not json");
        await(() -> messages.size() == 1);
        // The undecodable payload arrives as null, while the account_exception message goes to the
        // listener instead of messageArrived.
        assertNull(messages.get(0));
        awaitMarker("news");
        assertEquals(List.of("Kitchen"), accountExceptions);
        assertEquals(List.of("connected", "message null", "message marker"), events);
    }

    @Test
    public void theInternationalModeDoesNothing() {
        DpnsMqttManager.getInstance().setDpnsMqttCallback(callback);
        initAndCheck();
        DpnsMqttManager.getInstance().setInternational(true);
        Answer answer = new Answer();
        manager.appRegister("uid", answer);
        DpnsMqttManager.getInstance().mqttConnect();
        PushConnectOptions options = new PushConnectOptions();
        options.setHost(backend.brokerHost());
        options.setUserName("user");
        options.setPassword("password");
        MqttInitManeger.getInstance().init(options);
        MqttInitManeger.getInstance().connect();
        long end = System.currentTimeMillis() + 500;
        // Nothing is expected to happen, so the test just lets half a second pass before checking.
        await(() -> System.currentTimeMillis() > end);
        // In international mode appRegister never answers, mqttConnect reports nothing, and the
        // direct MqttInitManeger connect doesn't connect.
        assertFalse(answer.done);
        assertTrue(events.isEmpty());
        assertFalse(MqttInitManeger.getInstance().isConnectSuccess());
    }
}
