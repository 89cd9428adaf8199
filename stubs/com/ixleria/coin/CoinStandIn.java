// Stand-in for the company's coin service (TaskEarnService.CHANG_COIN_URL, also called by ThemeService):
// a small HTTP server on loopback. GET /commen/coin?objectId=..&changNumber=..&coinInfo=.. adds a
// DonutCoin record {changDate, changNumber, coinInfo} to the user's myDonutCoin relation and
// changNumber to the user's coinnumber, in the cloud store the app reads (the local object store),
// then answers {"error":"0","changDate":"yyyy/MM/dd HH:mm:ss"}; an unknown user gets error "1".
package com.ixleria.coin;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class CoinStandIn {
    private static final Logger LOG = Logger.getLogger("CoinStandIn");
    private static HttpServer server;

    /** Starts the server on 127.0.0.1 (port 0 picks a free one), once; sets and returns ixleria.coin.url. */
    public static synchronized String start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/commen/coin", new HttpHandler() {
                public void handle(HttpExchange exchange) throws IOException {
                    byte[] body = answer(query(exchange)).getBytes("UTF-8");
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                }
            });
            server.start();
        }
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/commen/coin";
        System.setProperty("ixleria.coin.url", url);
        return url;
    }

    static String answer(Map<String, String> p) {
        // Whole seconds, as the answer gives them, so the app's copy of the record has the same date.
        Date now = new Date(System.currentTimeMillis() / 1000 * 1000);
        String error = "0";
        try {
            AVUser user = new AVQuery<AVUser>("_User").get(p.get("objectId"));
            AVObject coin = new AVObject("DonutCoin");
            coin.put("changDate", now);
            coin.put("changNumber", Integer.parseInt(p.get("changNumber")));
            coin.put("coinInfo", p.get("coinInfo"));
            coin.save();
            user.getRelation("myDonutCoin").add(coin);
            user.increment("coinnumber", Integer.parseInt(p.get("changNumber")));
            user.save();
        } catch (Exception e) {
            LOG.warning("coin request failed: " + e);
            error = "1";
        }
        return "{\"error\":\"" + error + "\",\"changDate\":\"" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(now) + "\"}";
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }
}
