/*
 * Serves two form-posted endpoints on a loopback HTTP server started on a free port.
 * getalladswithadid.php answers success 0 for any package not added with put(). For a known
 * package it answers success 1, twelve ad ids written as key:package, and its stored
 * is_ad_screen_active value. updatedownloadcount.php counts posts per package. A request with no
 * packagename field counts under the empty name. start() must run before stop().
 */
package adservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad service (not rebuilt here) on this machine's loopback. It answers
 * getalladswithadid.php from its own table of packages and counts the posts to
 * updatedownloadcount.php per package. Point Peldetro_Const.HOST_URL at start()'s address.
 */
public class AdServiceStandIn {
    private static final String[] AD_KEYS = {"f_native_ad_id1", "f_native_ad_id2", "f_interstial_ad_id1",
            "f_interstial_ad_id2", "f_banner_ad_id", "g_reward_ad_id", "g_native_ad_id1", "g_native_ad_id2",
            "g_interstial_ad_id1", "g_interstial_ad_id2", "g_banner_ad_id", "start_app_id"};
    private final Map<String, String> adScreenActive = new HashMap<>();
    private final Map<String, Integer> downloads = new HashMap<>();
    private HttpServer server;

    /**
     * Adds a package to the table; isAdScreenActive is "YES" or "NO".
     */
    public synchronized void put(String packageName, String isAdScreenActive) {
        adScreenActive.put(packageName, isAdScreenActive);
    }

    public synchronized int downloadCount(String packageName) {
        Integer count = downloads.get(packageName);
        return count == null ? 0 : count;
    }

    /**
     * Starts serving on a free loopback port and gives the base address.
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/getalladswithadid.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, ads(packageName(exchange)));
            }
        });
        server.createContext("/updatedownloadcount.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, countDownload(packageName(exchange)));
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized String ads(String packageName) {
        try {
            JSONObject answer = new JSONObject();
            if (!adScreenActive.containsKey(packageName)) {
                return answer.put("success", 0).toString();
            }
            JSONObject adData = new JSONObject();
            for (String key : AD_KEYS) {
                adData.put(key, key + ":" + packageName);
            }
            return answer.put("success", 1).put("ad_data", adData)
                    .put("is_ad_screen_active", adScreenActive.get(packageName)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized String countDownload(String packageName) {
        downloads.put(packageName, downloadCount(packageName) + 1);
        return "{\"success\":1}";
    }

    private static String packageName(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        for (String pair : body.toString("UTF-8").split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2 && parts[0].equals("packagename")) {
                return URLDecoder.decode(parts[1], "UTF-8");
            }
        }
        return "";
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
