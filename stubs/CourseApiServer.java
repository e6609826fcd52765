// Stand-in for the course service's API server (which can't be had): users in memory, SMS codes printed.
// Run alone: java stubs/CourseApiServer.java PORT, then start the app with -Dccbt.host=http://127.0.0.1:PORT/ccbt
package torrivo.ccbt.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves form-encoded requests under /ccbt/ on the loopback address and keeps users, SMS codes and
 * cookies in memory. It answers mobilecode, regist and login by POST and password by PUT with JSON
 * carrying a numeric code, where 0 means success. Any other path or method gets 404 with no body,
 * and a non-zero failWith makes every request answer that status with no body. Codes are six
 * random digits printed to standard output, and each login issues a new UUID cookie.
 */
public class CourseApiServer {
    /** name -> md5 password */
    public final Map<String, String> users = new ConcurrentHashMap<>();
    /** name -> last cookie issued */
    public final Map<String, String> cookies = new ConcurrentHashMap<>();
    /** An HTTP status that every request fails with while it is set, as a failing server's; 0 serves. */
    public volatile int failWith;
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    public CourseApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ccbt/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The code last "sent" by SMS to this phone, as its owner reads it. */
    public String lastCode(String phone) {
        return codes.get(phone);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (failWith != 0) {
            exchange.sendResponseHeaders(failWith, -1);
            exchange.close();
            return;
        }
        Map<String, String> form = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), form);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
        String path = exchange.getRequestURI().getPath().substring("/ccbt/".length());
        String method = exchange.getRequestMethod();
        String reply;
        if (path.equals("mobilecode") && method.equals("POST")) {
            reply = sendCode(form.getOrDefault("m", ""));
        } else if (path.equals("regist") && method.equals("POST")) {
            reply = regist(form.get("u"), form.get("p"), form.get("c"));
        } else if (path.equals("login") && method.equals("POST")) {
            reply = login(form.get("u"), form.get("p"));
        } else if (path.equals("password") && method.equals("PUT")) {
            reply = password(form.get("m"), form.get("c"), form.get("p"));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String sendCode(String phone) {
        if (phone.isEmpty()) {
            return reply(1, "手机号为空");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return reply(0, "ok");
    }

    private String regist(String name, String md5, String code) {
        if (name == null || md5 == null || code == null || !code.equals(codes.get(name))) {
            return reply(1, "验证码错误");
        }
        if (users.putIfAbsent(name, md5) != null) {
            return reply(2, "用户已存在");
        }
        return reply(0, "ok");
    }

    private String login(String name, String md5) {
        String saved = name == null ? null : users.get(name);
        if (saved == null) {
            return reply(1, "用户不存在");
        }
        if (!saved.equals(md5)) {
            return reply(2, "密码错误");
        }
        String cookie = UUID.randomUUID().toString();
        cookies.put(name, cookie);
        return "{\"code\":0,\"message\":\"ok\",\"data\":{\"cookie\":\"" + cookie + "\"}}";
    }

    private String password(String phone, String code, String md5) {
        if (phone == null || md5 == null || code == null || !users.containsKey(phone) || !code.equals(codes.get(phone))) {
            return reply(1, "验证码错误");
        }
        users.put(phone, md5);
        return reply(0, "ok");
    }

    private static String reply(int code, String message) {
        return "{\"code\":" + code + ",\"message\":\"" + message + "\"}";
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    public static void main(String[] args) throws IOException {
        CourseApiServer server = new CourseApiServer(Integer.parseInt(args[0]));
        System.out.println("course API stand-in on http://127.0.0.1:" + server.port() + "/ccbt");
    }
}
