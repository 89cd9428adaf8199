// Stand-in for the company's account service (the sign-in server UserService talks to): a small HTTP
// server on loopback keeping accounts (phone -> salted password hash) in memory. POST form requests,
// JSON answers {"code":"0",...}; other codes are the ones UserService.ixleriaResponseMSG names.
// The SMS auth code is written to the log instead of being sent, and is accepted once.
package com.ixleria.account;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class AccountStandIn {
    private static final Logger LOG = Logger.getLogger("AccountStandIn");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** phone -> {username, salt, hash} */
    private static final Map<String, String[]> accounts = new ConcurrentHashMap<String, String[]>();
    /** phone + ":" + type -> the code last sent */
    private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    /** sid -> phone, or platform:openid for a third-party log-in */
    private static final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    private static HttpServer server;

    /** Starts the server on 127.0.0.1 (port 0 picks a free one) and sets ixleria.account.url; once per JVM. */
    public static synchronized void start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", new HttpHandler() {
                public void handle(HttpExchange exchange) throws IOException {
                    String json;
                    try {
                        json = answer(exchange.getRequestURI().getPath(), form(exchange));
                    } catch (RuntimeException e) {
                        LOG.warning("account request failed: " + e);
                        json = code("1");
                    }
                    byte[] body = json.getBytes("UTF-8");
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                }
            });
            server.start();
        }
        System.setProperty("ixleria.account.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    static String answer(String path, Map<String, String> p) {
        String phone = p.get("phone");
        if (path.endsWith("/authcode/send")) {
            boolean registered = accounts.containsKey(phone);
            if ("2".equals(p.get("type")) && registered) return code("1003");
            if ("1".equals(p.get("type")) && !registered) return code("1004");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            codes.put(phone + ":" + p.get("type"), code);
            LOG.info("SMS auth code for " + phone + ": " + code);
            return code("0");
        } else if (path.endsWith("/authcode/verify")) {
            String code = codes.get(phone + ":" + p.get("type"));
            return code != null && code.equals(p.get("code")) ? code("0") : code("1005");
        } else if (path.endsWith("/user/register")) {
            if (empty(phone) || empty(p.get("username")) || empty(p.get("password"))) return code("1001");
            if (accounts.containsKey(phone)) return code("1003");
            if (!useCode(phone + ":2", p.get("code"))) return code("1005");
            accounts.put(phone, account(p.get("username"), p.get("password")));
            return session(phone);
        } else if (path.endsWith("/user/login")) {
            String name = p.get("username");
            for (Map.Entry<String, String[]> e : accounts.entrySet()) {
                String[] a = e.getValue();
                if ((e.getKey().equals(name) || a[0].equals(name)) && a[2].equals(hash(a[1], p.get("password")))) {
                    return session(e.getKey());
                }
            }
            return code("1002");
        } else if (path.endsWith("/user/findpwd")) {
            String[] a = accounts.get(phone);
            if (a == null) return code("1004");
            if (empty(p.get("password"))) return code("1001");
            if (!useCode(phone + ":1", p.get("code"))) return code("1005");
            accounts.put(phone, account(a[0], p.get("password")));
            return code("0");
        } else if (path.endsWith("/user/thirdlogin")) {
            // The platform's token can't be checked here; any non-empty one is taken.
            if (empty(p.get("platform")) || empty(p.get("openid")) || empty(p.get("token"))) return code("1001");
            return session(p.get("platform") + ":" + p.get("openid"));
        } else if (path.endsWith("/user/logout")) {
            return sessions.remove(String.valueOf(p.get("sid"))) != null ? code("0") : code("1006");
        }
        return code("1001");
    }

    /** The code matches the one sent for this phone and type; it is used up. */
    private static boolean useCode(String key, String code) {
        return code != null && codes.remove(key, code);
    }

    private static String session(String who) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, who);
        return "{\"code\":\"0\",\"sid\":\"" + sid + "\"}";
    }

    private static String code(String code) {
        return "{\"code\":\"" + code + "\"}";
    }

    private static boolean empty(String s) {
        return s == null || s.length() == 0;
    }

    private static String[] account(String name, String password) {
        byte[] seed = new byte[16];
        RANDOM.nextBytes(seed);
        String salt = hex(seed);
        return new String[]{name, salt, hash(salt, password)};
    }

    private static String hash(String salt, String password) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x & 0xff));
        return s.toString();
    }

    /** The form fields of the body (and of the query string). */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1; ) buf.write(b, 0, n);
        String query = exchange.getRequestURI().getRawQuery();
        String text = buf.toString("UTF-8") + (query == null ? "" : "&" + query);
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }
}
