package com.bravivan.dpns.stub;

import com.bravivan.dpns.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.BrokerConstants;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Stand-in for the push service's HTTP back end, which can't be had here. It serves the paths and
 * params that DpnsHttpClient and AppUserHttpClient send, on 127.0.0.1, with its state in memory,
 * and runs the MQTT broker (Moquette) whose address it hands out as the push resources' host.
 * Every answer is {"success": bool, "result": int, "obj": ...}; a missing or unknown token answers
 * result 4.
 */
public class BackendStub {

    static final int REFUSED = 1;
    static final int TOKEN_TIMEOUT = 4;

    /** A custom history entry of an account; the client reads all but the account. */
    public static class History {
        String account;
        long id;
        String uid;
        String msgType;
        String msgTime;
        boolean viewed;

        public History(String account, long id, String uid, String msgType, String msgTime) {
            this.account = account;
            this.id = id;
            this.uid = uid;
            this.msgType = msgType;
            this.msgTime = msgTime;
        }
    }

    /** What main reads: the app ids served and the custom history entries. */
    static class Config {
        List<String> appIds;
        List<History> customHistories;
    }

    static class Device {
        String uid;
        String deviceName;
        transient String password;
        transient String account;
    }

    static class User {
        String account;
        transient String password;
        String email;
        String phone;
        String nickName;
        String status;
    }

    /** Thrown by a handler to refuse a request with a result code and a message. */
    static class Refusal extends RuntimeException {
        final int result;

        Refusal(int result, String message) {
            super(message);
            this.result = result;
        }
    }

    private final Gson gson = new Gson();
    private final Set<String> appIds;
    private final List<History> histories;
    private final Map<String, String> appTokens = new HashMap<>();
    private final Map<String, String> userTokens = new HashMap<>();
    private final Map<String, String[]> pushUsers = new HashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Set<String> checkedMsgs = new HashSet<>();
    private HttpServer http;
    private Server broker;
    private int brokerPort;

    public BackendStub(Collection<String> appIds, List<History> histories) {
        this.appIds = new HashSet<>(appIds);
        this.histories = new ArrayList<>(histories);
    }

    public static void main(String[] args) throws IOException {
        Config config;
        try (Reader reader = Files.newBufferedReader(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            config = new Gson().fromJson(reader, Config.class);
        }
        BackendStub stub = new BackendStub(config.appIds, config.customHistories);
        stub.start(args.length > 1 ? Integer.parseInt(args[1]) : 8090);
        System.out.println("back end stand-in at " + stub.url() + ", broker at " + stub.brokerHost());
    }

    /** Starts the broker and the HTTP server; port 0 takes a free one. */
    public void start(int port) throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            brokerPort = socket.getLocalPort();
        }
        Properties props = new Properties();
        props.setProperty(BrokerConstants.HOST_PROPERTY_NAME, "127.0.0.1");
        props.setProperty(BrokerConstants.PORT_PROPERTY_NAME, String.valueOf(brokerPort));
        props.setProperty(BrokerConstants.ALLOW_ANONYMOUS_PROPERTY_NAME, "false");
        props.setProperty(BrokerConstants.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
        props.setProperty(BrokerConstants.NETTY_EPOLL_PROPERTY_NAME, "false");
        props.setProperty(BrokerConstants.WEB_SOCKET_PORT_PROPERTY_NAME, BrokerConstants.DISABLED_PORT_BIND);
        broker = new Server();
        broker.startServer(new MemoryConfig(props), null, null, this::brokerAccepts, null);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
        broker.stopServer();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String brokerHost() {
        return "tcp://127.0.0.1:" + brokerPort;
    }

    /** The password the back end holds for a device, null for an unknown one. */
    public synchronized String devicePassword(String uid) {
        Device device = devices.get(uid);
        return device == null ? null : device.password;
    }

    private synchronized boolean brokerAccepts(String clientId, String userName, byte[] password) {
        for (String[] credentials : pushUsers.values()) {
            if (credentials[0].equals(userName) && password != null
                    && credentials[1].equals(new String(password, StandardCharsets.UTF_8))) {
                return true;
            }
        }
        return false;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            Object obj = answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), params);
            answer.put("success", true);
            answer.put("result", 0);
            answer.put("obj", obj == null ? "ok" : obj);
        } catch (Refusal refusal) {
            answer.put("success", false);
            answer.put("result", refusal.result);
            answer.put("obj", refusal.getMessage());
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private synchronized Object answer(String method, String path, Map<String, String> p) {
        switch (path) {
            case "/checkApp":
                return checkApp(p.get("appId"));
            case "/apns":
                return apns(p);
            case "/push/resources":
                return pushResources(p);
            case "/pushApp/deviceName":
                appToken(p);
                device(p.get("uid"), account(p)).deviceName = p.get("deviceName");
                return null;
            case "/pushApp/devices":
                appToken(p);
                List<Device> mine = new ArrayList<>();
                for (Device device : devices.values()) {
                    if (device.account.equals(account(p))) mine.add(device);
                }
                return mine;
            case "/pushApp/update":
                appToken(p);
                for (Map<String, String> sent : gson.<List<Map<String, String>>>fromJson(p.get("devices"),
                        new TypeToken<List<Map<String, String>>>() {}.getType())) {
                    Device device = devices.computeIfAbsent(sent.get("uid"), uid -> new Device());
                    device.uid = sent.get("uid");
                    device.deviceName = sent.get("deviceName");
                    device.password = sent.get("password");
                    device.account = account(p);
                }
                return null;
            case "/pushApp/update/device":
                appToken(p);
                device(p.get("uid"), null).password = p.get("password");
                return null;
            default:
                return appUser(method, path, p);
        }
    }

    private Object checkApp(String encoded) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(Utils.getKey().getBytes(StandardCharsets.UTF_8))));
            String appId = new String(cipher.doFinal(Base64.getDecoder().decode(encoded)), StandardCharsets.UTF_8);
            if (appIds.contains(appId)) return null;
        } catch (Exception e) {
            throw new Refusal(REFUSED, "appId can't be read");
        }
        throw new Refusal(REFUSED, "unknown app");
    }

    private Object apns(Map<String, String> p) {
        if ("app_register".equals(p.get("cmd"))) {
            if (!appIds.contains(p.get("appId"))) throw new Refusal(REFUSED, "unknown app");
            String token = UUID.randomUUID().toString();
            appTokens.put(token, p.get("appId"));
            return token;
        }
        appToken(p);
        switch (String.valueOf(p.get("cmd"))) {
            case "mapping":
                Device device = devices.computeIfAbsent(p.get("uid"), uid -> new Device());
                device.uid = p.get("uid");
                device.deviceName = p.get("deviceName");
                device.account = account(p);
                return null;
            case "rm_mapping":
                devices.remove(device(p.get("uid"), account(p)).uid);
                return null;
            case "reset_device_pwd":
                device(p.get("uid"), account(p)).password = p.get("password");
                return null;
        }
        throw new Refusal(REFUSED, "unknown cmd");
    }

    private Object pushResources(Map<String, String> p) {
        String token = appToken(p);
        String[] credentials = pushUsers.computeIfAbsent(token,
                t -> new String[]{"push-" + pushUsers.size(), UUID.randomUUID().toString()});
        Map<String, String> resources = new LinkedHashMap<>();
        resources.put("host", brokerHost());
        resources.put("userName", credentials[0]);
        resources.put("password", credentials[1]);
        return resources;
    }

    private Object appUser(String method, String path, Map<String, String> p) {
        User user;
        switch (path) {
            case "/app/user/register":
                if (users.containsKey(p.get("account"))) throw new Refusal(REFUSED, "account exists");
                user = new User();
                user.account = p.get("account");
                user.password = p.get("password");
                user.email = p.get("email");
                user.phone = p.get("phone");
                user.status = "1";
                users.put(user.account, user);
                return user;
            case "/app/user/login":
                user = user(p.get("account"), p.get("password"));
                String token = UUID.randomUUID().toString();
                userTokens.put(token, user.account);
                Map<String, String> login = new LinkedHashMap<>();
                login.put("token", token);
                login.put("account", user.account);
                return login;
            case "/app/user/status":
                user(p.get("account"), p.get("password")).status = p.get("status");
                return null;
            case "/app/user/verify/user":
                user = users.get(p.get("account"));
                if (user == null || !String.valueOf(user.phone).equals(p.get("phone"))) {
                    throw new Refusal(REFUSED, "account and phone don't match");
                }
                user.password = p.get("password");
                return null;
        }
        String account = userToken(p);
        switch (path) {
            case "/app/user/logout":
                userTokens.remove(p.get("token"));
                return null;
            case "/app/user/someone":
                user = users.get(p.get("account"));
                if (user == null) throw new Refusal(REFUSED, "no such user");
                return user;
            case "/app/user/update":
                if (!account.equals(p.get("account"))) throw new Refusal(REFUSED, "not this user's account");
                user(account, p.get("oldPassword")).password = p.get("password");
                return null;
            case "/app/user/nickname":
                if ("GET".equals(method)) return String.valueOf(users.get(account).nickName);
                users.get(account).nickName = p.get("nickName");
                return null;
            case "/app/user/check/msg":
                return !checkedMsgs.add(p.get("account") + " " + p.get("msgId"));
            case "/custom/history/me":
                return histories(account, p);
            case "/custom/history/update":
                for (History history : histories) {
                    if (history.account.equals(account) && String.valueOf(history.id).equals(p.get("msgId"))) {
                        history.viewed = true;
                        return null;
                    }
                }
                throw new Refusal(REFUSED, "no such history");
            case "/custom/history/delete":
                List<String> ids = Arrays.asList(String.valueOf(p.get("customHistoryIds")).split(","));
                histories.removeIf(h -> h.account.equals(account) && ids.contains(String.valueOf(h.id)));
                return null;
        }
        throw new Refusal(REFUSED, "no such path " + path);
    }

    private Object histories(String account, Map<String, String> p) {
        List<History> found = new ArrayList<>();
        for (History h : histories) {
            if (h.account.equals(account) && matches(p.get("uid"), h.uid) && matches(p.get("msgType"), h.msgType)
                    && (p.get("startTime") == null || h.msgTime.compareTo(p.get("startTime")) >= 0)
                    && (p.get("endTime") == null || h.msgTime.compareTo(p.get("endTime")) <= 0)) {
                found.add(h);
            }
        }
        int start = Math.min(Integer.parseInt(p.get("startRows")), found.size());
        int end = Math.min(start + Integer.parseInt(p.get("pageRows")), found.size());
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("total", found.size());
        page.put("customHistories", found.subList(start, end));
        return page;
    }

    private static boolean matches(String filter, String value) {
        return filter == null || filter.isEmpty() || filter.equals(value);
    }

    private String appToken(Map<String, String> p) {
        String token = p.get("token");
        if (token == null || !appTokens.containsKey(token)) throw new Refusal(TOKEN_TIMEOUT, "token timeout");
        return token;
    }

    private String userToken(Map<String, String> p) {
        String account = userTokens.get(p.get("token"));
        if (account == null) throw new Refusal(TOKEN_TIMEOUT, "token timeout");
        return account;
    }

    private static String account(Map<String, String> p) {
        return String.valueOf(p.get("account"));
    }

    private Device device(String uid, String account) {
        Device device = devices.get(uid);
        if (device == null || (account != null && !device.account.equals(account))) {
            throw new Refusal(REFUSED, "no such device");
        }
        return device;
    }

    private User user(String account, String password) {
        User user = users.get(account);
        if (user == null || !user.password.equals(password)) throw new Refusal(REFUSED, "wrong account or password");
        return user;
    }
}
