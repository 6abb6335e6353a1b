package appserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app server's red-packet service, on loopback. It holds the signed-in user's pay
 * password, checks each request's secret (HMAC-SHA256 of type + moneyStr + count + greetings +
 * roomJid + time, keyed by the password's MD5, Base64), and keeps the red packets it accepts.
 * Start: java appserver.AppServer PORT PAY_PASSWORD
 */
public class AppServer {
    private static final String[] FIELDS = {"type", "moneyStr", "count", "greetings", "roomJid"};
    private final HttpServer server;
    private final String payPassword;
    private final List<Map<String, String>> accepted = Collections.synchronizedList(new ArrayList<>());

    public AppServer(int port, String payPassword) throws IOException {
        this.payPassword = payPassword;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/redPacket/sendMucRedPacket", this::sendMucRedPacket);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        AppServer server = new AppServer(Integer.parseInt(args[0]), args[1]);
        System.out.println("App server stand-in at http://127.0.0.1:" + server.getPort() + "/");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public List<Map<String, String>> getAccepted() {
        return accepted;
    }

    public void stop() {
        server.stop(0);
    }

    private void sendMucRedPacket(HttpExchange exchange) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        String refusal = null;
        StringBuilder key = new StringBuilder();
        for (String field : FIELDS) {
            String value = query.get(field);
            key.append(value);
            if (refusal == null && (value == null || value.isEmpty())) {
                refusal = "缺少参数：" + field;
            }
        }
        if (refusal == null && !secret(key + query.get("time")).equals(query.get("secret"))) {
            refusal = "支付密码错误";
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        if (refusal != null) {
            answer.put("resultCode", 0);
            answer.put("resultMsg", refusal);
        } else {
            Map<String, String> redPacket = new LinkedHashMap<>();
            redPacket.put("id", UUID.randomUUID().toString());
            for (String field : FIELDS) {
                redPacket.put(field, query.get(field));
            }
            accepted.add(redPacket);
            System.out.println("Accepted red packet " + redPacket);
            answer.put("resultCode", 1);
            answer.put("data", redPacket);
        }
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String secret(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(MessageDigest.getInstance("MD5").digest(payPassword.getBytes(StandardCharsets.UTF_8)), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
