// Stand-in for the app's remote servers: the content server (home feed, video descriptions, articles, language list, splash messages, images, messaging token), the signup service and the referral tracker. Answers are computed from the request and the data files in stubs/data.
package com.ixnonor.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One server for all stand-in hosts, routed by path. HTTP on port 80, HTTPS on 443 with the key
 * store stubs/data/stub-server.p12 (password in stubs/data/stub-server.password). The data
 * directory is "stubs/data" relative to the working directory, or the system property
 * "stubserver.data".
 *
 * /feed.php                 the videos of feed.json without "description"; with rurl=&lt;videoId&gt;
 *                           ["&lt;description&gt;"] of that video, [] for an unknown id
 * /articles.php             articles.json
 * /languages.php?package=p  {"languages": packages[p] of languages.json, or its "default"}
 * /splash.php?apppage=p     {"splashes": splash.json[p]}, [] for an unknown page. A message with
 *                           "firstLaunchOnly": true is included only when pass=1; that field is
 *                           not part of the answer.
 * /images/&lt;name&gt;.png        images/&lt;name&gt;.png
 * /otherapps/videoFeeds/makeup_json.php   records a signup (form fields and the "bolton" header)
 * /referral/referral.php    records a referral (devid, src and every other parameter)
 * /token.php                records a token (token and every other parameter)
 */
public class ContentServer {

    private static final Pattern IMAGE = Pattern.compile("/images/([A-Za-z0-9_-]+)\\.png");

    private final File data;
    private final List<Map<String, String>> signups = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> referrals = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> tokens = new ArrayList<Map<String, String>>();
    private final List<String> requests = new ArrayList<String>();
    private ExecutorService executor;
    private HttpServer http;
    private HttpsServer https;

    private ContentServer(File data) {
        this.data = data;
    }

    public static ContentServer start() {
        ContentServer server = new ContentServer(new File(System.getProperty("stubserver.data", "stubs/data")));
        try {
            server.bind();
        } catch (Exception e) {
            server.stop();
            throw new IllegalStateException("content server could not start", e);
        }
        return server;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("ContentServer listening on 80 and 443");
        Thread.currentThread().join();
    }

    private void bind() throws Exception {
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    exchange.sendResponseHeaders(500, -1);
                } finally {
                    exchange.close();
                }
            }
        };
        executor = Executors.newCachedThreadPool();

        http = HttpServer.create(new InetSocketAddress(80), 0);
        http.createContext("/", handler);
        http.setExecutor(executor);

        char[] password = new String(Files.readAllBytes(new File(data, "stub-server.password").toPath()), StandardCharsets.UTF_8).trim().toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(new File(data, "stub-server.p12"));
        try {
            keyStore.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", handler);
        https.setExecutor(executor);

        http.start();
        https.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    public List<Map<String, String>> signups() {
        return copy(signups);
    }

    public List<Map<String, String>> referrals() {
        return copy(referrals);
    }

    public List<Map<String, String>> tokens() {
        return copy(tokens);
    }

    public List<String> requests() {
        return copy(requests);
    }

    private static <T> List<T> copy(List<T> list) {
        synchronized (list) {
            return Collections.unmodifiableList(new ArrayList<T>(list));
        }
    }

    private void record(List<Map<String, String>> list, String kind, Map<String, String> fields) {
        synchronized (list) {
            list.add(Collections.unmodifiableMap(fields));
        }
        System.out.println("ContentServer recorded " + kind + " " + fields);
    }

    @SuppressWarnings("unchecked")
    private void answer(HttpExchange exchange) throws Exception {
        URI uri = exchange.getRequestURI();
        String path = uri.getRawPath();
        String request = exchange.getRequestMethod() + " " + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        synchronized (requests) {
            requests.add(request);
        }
        Map<String, String> params = parseForm(uri.getRawQuery());
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        if (exchange.getRequestMethod().equals("POST")) {
            params.putAll(parseForm(body));
        }
        System.out.println("ContentServer <- " + exchange.getRequestHeaders().getFirst("Host") + " " + request + (body.isEmpty() ? "" : " body " + body));

        Object json;
        Matcher image = IMAGE.matcher(path);
        if (path.equals("/feed.php")) {
            List<Object> answer = new ArrayList<Object>();
            String rurl = params.get("rurl");
            for (Object item : (List<Object>) readJson("feed.json")) {
                Map<String, Object> video = new LinkedHashMap<String, Object>((Map<String, Object>) item);
                Object description = video.remove("description");
                if (rurl == null) {
                    answer.add(video);
                } else if (rurl.equals(video.get("videoId"))) {
                    answer.add(description);
                }
            }
            json = answer;
        } else if (path.equals("/articles.php")) {
            json = readJson("articles.json");
        } else if (path.equals("/languages.php")) {
            Map<String, Object> languages = (Map<String, Object>) readJson("languages.json");
            Object list = ((Map<String, Object>) languages.get("packages")).get(params.get("package"));
            Map<String, Object> answer = new LinkedHashMap<String, Object>();
            answer.put("languages", list != null ? list : languages.get("default"));
            json = answer;
        } else if (path.equals("/splash.php")) {
            List<Object> splashes = new ArrayList<Object>();
            Object page = ((Map<String, Object>) readJson("splash.json")).get(params.get("apppage"));
            if (page != null) {
                for (Object item : (List<Object>) page) {
                    Map<String, Object> splash = new LinkedHashMap<String, Object>((Map<String, Object>) item);
                    if (Boolean.TRUE.equals(splash.remove("firstLaunchOnly")) && !"1".equals(params.get("pass"))) {
                        continue;
                    }
                    splashes.add(splash);
                }
            }
            Map<String, Object> answer = new LinkedHashMap<String, Object>();
            answer.put("splashes", splashes);
            json = answer;
        } else if (image.matches()) {
            File file = new File(new File(data, "images"), image.group(1) + ".png");
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            send(exchange, "image/png", Files.readAllBytes(file.toPath()));
            return;
        } else if (path.equals("/otherapps/videoFeeds/makeup_json.php")) {
            Map<String, String> signup = new LinkedHashMap<String, String>(params);
            signup.put("bolton", exchange.getRequestHeaders().getFirst("bolton"));
            record(signups, "signup", signup);
            json = status();
        } else if (path.equals("/referral/referral.php")) {
            record(referrals, "referral", params);
            json = status();
        } else if (path.equals("/token.php")) {
            record(tokens, "token", params);
            json = status();
        } else {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        StringBuilder out = new StringBuilder();
        Json.write(json, out);
        send(exchange, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> status() {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("status", "ok");
        return answer;
    }

    private Object readJson(String name) throws IOException {
        return Json.parse(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** "a=1&b=x%20y" to {a=1, b=x y}; pieces without "=" get an empty value, empty pieces are skipped. */
    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        if (form == null) {
            return fields;
        }
        for (String piece : form.split("&")) {
            if (piece.isEmpty()) {
                continue;
            }
            int eq = piece.indexOf('=');
            String name = eq < 0 ? piece : piece.substring(0, eq);
            String value = eq < 0 ? "" : piece.substring(eq + 1);
            fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }

    /** Minimal JSON: objects are LinkedHashMaps, arrays ArrayLists, numbers Long or Double. */
    static class Json {
        private final String text;
        private int pos;

        private Json(String text) {
            this.text = text;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.skipSpace();
            if (json.pos != text.length()) {
                throw json.error();
            }
            return value;
        }

        private Object value() {
            skipSpace();
            char c = text.charAt(pos);
            if (c == '{') {
                Map<String, Object> object = new LinkedHashMap<String, Object>();
                pos++;
                skipSpace();
                if (text.charAt(pos) == '}') {
                    pos++;
                    return object;
                }
                do {
                    skipSpace();
                    String key = string();
                    skipSpace();
                    expect(':');
                    object.put(key, value());
                    skipSpace();
                } while (text.charAt(pos++) == ',');
                if (text.charAt(pos - 1) != '}') {
                    throw error();
                }
                return object;
            }
            if (c == '[') {
                List<Object> array = new ArrayList<Object>();
                pos++;
                skipSpace();
                if (text.charAt(pos) == ']') {
                    pos++;
                    return array;
                }
                do {
                    array.add(value());
                    skipSpace();
                } while (text.charAt(pos++) == ',');
                if (text.charAt(pos - 1) != ']') {
                    throw error();
                }
                return array;
            }
            if (c == '"') {
                return string();
            }
            if (text.startsWith("true", pos)) {
                pos += 4;
                return Boolean.TRUE;
            }
            if (text.startsWith("false", pos)) {
                pos += 5;
                return Boolean.FALSE;
            }
            if (text.startsWith("null", pos)) {
                pos += 4;
                return null;
            }
            int start = pos;
            while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
                pos++;
            }
            String number = text.substring(start, pos);
            if (number.isEmpty()) {
                throw error();
            }
            if (number.matches("-?\\d+")) {
                return Long.valueOf(number);
            }
            return Double.valueOf(number);
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            char c;
            while ((c = text.charAt(pos++)) != '"') {
                if (c == '\\') {
                    c = text.charAt(pos++);
                    switch (c) {
                        case 'b': out.append('\b'); break;
                        case 'f': out.append('\f'); break;
                        case 'n': out.append('\n'); break;
                        case 'r': out.append('\r'); break;
                        case 't': out.append('\t'); break;
                        case 'u': out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16)); pos += 4; break;
                        default: out.append(c);
                    }
                } else {
                    out.append(c);
                }
            }
            return out.toString();
        }

        private void expect(char c) {
            if (text.charAt(pos) != c) {
                throw error();
            }
            pos++;
        }

        private void skipSpace() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        private IllegalArgumentException error() {
            return new IllegalArgumentException("bad JSON at " + pos);
        }

        @SuppressWarnings("unchecked")
        static void write(Object value, StringBuilder out) {
            if (value instanceof Map) {
                out.append('{');
                boolean first = true;
                for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                    if (!first) {
                        out.append(',');
                    }
                    first = false;
                    write(entry.getKey(), out);
                    out.append(':');
                    write(entry.getValue(), out);
                }
                out.append('}');
            } else if (value instanceof List) {
                out.append('[');
                boolean first = true;
                for (Object item : (List<Object>) value) {
                    if (!first) {
                        out.append(',');
                    }
                    first = false;
                    write(item, out);
                }
                out.append(']');
            } else if (value instanceof String) {
                out.append('"');
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        out.append('\\').append(c);
                    } else if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
                }
                out.append('"');
            } else {
                out.append(String.valueOf(value));
            }
        }
    }
}
