/*
 * Stand-in for the push vendor's server (outside, not served): a local one on 127.0.0.1 for the
 * push library. Its HTTP receiver server answers the library's *.ctl form posts (authorisation,
 * channel and user registration, acknowledgements, configuration, messages) and keeps the
 * channels; its MQTT broker (the served Moquette) lets each channel's client in with the
 * library's credentials (user name = PSID, password = hex of PSID.hashCode()), lets it read its
 * own topic only, and carries each message to the channels of its CUID as a QoS 1 PUBLISH.
 */
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.broker.security.IAuthorizatorPolicy;
import io.moquette.broker.subscriptions.Topic;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import m.client.push.library.seed.SEED;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushServer {

    /** A registered channel (one app install). */
    public static class Channel {
        public final String psid;
        public String appId, deviceId, pnsid, cuid = "GUEST", cname = "GUEST";

        Channel(String psid) {
            this.psid = psid;
        }
    }

    private final Map<String, String> authKeys = new ConcurrentHashMap<>();   // AUTHKEY -> APP_ID
    private final Map<String, Channel> channels = new ConcurrentHashMap<>();  // PSID -> channel
    /** Acknowledgements as received: the form fields of each sent/read ack. */
    public final List<Map<String, String>> acks = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger seqNo = new AtomicInteger();
    private HttpServer http;
    private Server broker;

    /** Starts both servers on 127.0.0.1, on free ports. */
    public void start() throws IOException {
        Properties props = new Properties();
        props.setProperty("host", "127.0.0.1");
        props.setProperty("port", "0");
        props.setProperty("websocket_port", "disabled");
        props.setProperty("persistence_enabled", "false");
        props.setProperty("allow_anonymous", "false");
        props.setProperty("telemetry_enabled", "false");
        props.setProperty("netty.epoll", "false");
        broker = new Server();
        broker.startServer(new MemoryConfig(props), null, null, new IAuthenticator() {
            @Override
            public boolean checkValid(String clientId, String username, byte[] password) {
                return clientId != null && channels.containsKey(clientId) && clientId.equals(username) && password != null
                        && Integer.toHexString(clientId.hashCode()).equals(new String(password, StandardCharsets.UTF_8));
            }
        }, new IAuthorizatorPolicy() {
            @Override
            public boolean canWrite(Topic topic, String user, String client) {
                return false;
            }

            @Override
            public boolean canRead(Topic topic, String user, String client) {
                return topic.toString().equals(client);
            }
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (broker != null) broker.stopServer();
    }

    /** The receiver server's address, as the library's CUSTOM_RECEIVER_SERVER_URL takes it. */
    public String receiverUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public Channel channel(String psid) {
        return channels.get(psid);
    }

    /**
     * Sends a message to every channel registered for the CUID; returns how many got it.
     * UPNC channels get MESSAGE and EXT SEED-encrypted under their PSID.
     */
    public int send(String appId, String cuid, String message, String ext, String senderCode) {
        int sent = 0;
        String seq = String.valueOf(seqNo.incrementAndGet());
        for (Channel c : channels.values()) {
            if (!c.cuid.equals(cuid) || !String.valueOf(c.appId).equals(appId)) continue;
            try {
                boolean upnc = "UPNC".equals(c.pnsid);
                JSONObject body = new JSONObject()
                        .put("APPID", c.appId).put("PSID", c.psid).put("CUID", c.cuid).put("SEQNO", seq)
                        .put("MESSAGEID", "M" + seq).put("SENDERCODE", senderCode)
                        .put("SENDDATE", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())).put("DB_IN", "Y")
                        .put("MESSAGE", upnc ? SEED.encryptToBase64(message.getBytes(StandardCharsets.UTF_8), c.psid) : message)
                        .put("EXT", upnc ? SEED.encryptToBase64(ext.getBytes(StandardCharsets.UTF_8), c.psid) : ext);
                String json = new JSONObject().put("HEADER", new JSONObject().put("ACTION", "SENDMSG")).put("BODY", body).toString();
                String payload = upnc ? json : URLEncoder.encode(json, "UTF-8");
                broker.internalPublish(MqttMessageBuilders.publish().topicName(c.psid).qos(MqttQoS.AT_LEAST_ONCE).retained(false)
                        .payload(Unpooled.wrappedBuffer(payload.getBytes(StandardCharsets.UTF_8))).build(), "PushServer");
                sent++;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return sent;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        byte[] out;
        int status = 200;
        try {
            out = answer(name, form).toString().getBytes(StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            status = 404;
            out = new byte[0];
        } catch (JSONException e) {
            throw new IOException(e);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject answer(String name, Map<String, String> f) throws JSONException {
        switch (name) {
            case "asking_authorization.ctl": {
                String key = UUID.randomUUID().toString().replace("-", "");
                authKeys.put(key, f.getOrDefault("APP_ID", ""));
                return ok(new JSONObject().put("AUTHKEY", key));
            }
            case "rcv_register_sent_ack.ctl":
            case "rcv_register_send_result.ctl":
                acks.add(f);
                return ok(null);
            default:
                break;
        }
        if (!authKeys.containsKey(f.getOrDefault("AUTHKEY", ""))) {
            return result("40100", "invalid AUTHKEY", new JSONArray());
        }
        Channel c = channels.get(f.getOrDefault("PSID", ""));
        switch (name) {
            case "new_rcv_register_service_and_user.ctl":
            case "rcv_register_service.ctl": {
                if (c == null) {
                    c = new Channel(UUID.randomUUID().toString().replace("-", ""));
                    channels.put(c.psid, c);
                }
                c.appId = f.get("APP_ID");
                c.deviceId = f.get("DEVICE_ID");
                c.pnsid = f.get("PNSID");
                if (f.containsKey("CUID")) c.cuid = f.get("CUID");
                if (f.containsKey("CNAME")) c.cname = f.get("CNAME");
                return ok(new JSONObject().put("AUTHKEY", f.get("AUTHKEY")).put("PSID", c.psid)
                        .put("UPNSIP", "127.0.0.1").put("PORT", String.valueOf(broker.getPort())));
            }
            case "rcv_get_service.ctl":
                return ok(new JSONObject().put("ISREGISTERED", c == null ? "N" : "Y"));
            case "rcv_register_user.ctl":
                if (c == null) return result("1001", "unknown PSID", new JSONArray());
                c.cuid = f.getOrDefault("CUID", "GUEST");
                c.cname = f.getOrDefault("CNAME", c.cname);
                return ok(null);
            case "rcv_delete_service.ctl":
                if (c == null) return result("1001", "unknown PSID", new JSONArray());
                channels.remove(c.psid);
                return ok(null);
            case "rcv_register_message.ctl":
                send(f.get("APP_ID"), f.getOrDefault("CUID", ""), f.getOrDefault("MESSAGE", ""), f.getOrDefault("EXT", ""),
                        f.getOrDefault("SENDERCODE", ""));
                return ok(null);
            case "rcv_comm_configuration.ctl":
                return result("0000", "SUCCESS", new JSONObject().put("RECONNECT_PERIOD", "1").put("KEEPALIVE_PERIOD", "1")
                        .put("SERVICE_STOP", "N").put("VERSION", "4.1").put("CONNECT_IP", "127.0.0.1")
                        .put("CONNECT_PORT", String.valueOf(broker.getPort())));
            case "reAllocateUpns.ctl":
                return result("0000", "SUCCESS", new JSONObject().put("UPNSIP", "127.0.0.1").put("PORT", String.valueOf(broker.getPort())));
            default:
                throw new IllegalArgumentException(name);
        }
    }

    private static JSONObject ok(JSONObject body) throws JSONException {
        JSONArray array = new JSONArray();
        if (body != null) array.put(body);
        return result("0000", "SUCCESS", array);
    }

    private static JSONObject result(String code, String text, Object body) throws JSONException {
        return new JSONObject().put("HEADER", new JSONObject().put("RESULT_CODE", code).put("RESULT_BODY", text)).put("BODY", body);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            try {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception e) {
                form.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return form;
    }
}
