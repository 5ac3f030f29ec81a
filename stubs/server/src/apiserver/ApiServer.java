/*
 * Replacement for the app's API server, which can't be had: a small HTTP server on loopback with
 * real state, loaded from stubs/server/data.json, answering the endpoints the app's service
 * interfaces declare. It decodes the app's request encoding (NetCrypto) and answers in the API's
 * envelope: {"ret": 1, "data": ...} or {"ret": <error code>, "msg": ...}. It also serves the web
 * pages the app opens (see WebRoutes).
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ApiServer {
    /** The port the app's EncryptingInterceptor sends plain HTTP to. */
    public static final int DEFAULT_PORT = 80;
    public static final Path DEFAULT_DATA = Paths.get("stubs", "server", "data.json");

    private static final Gson gson = new Gson();

    /** A request as the app sent it, decoded. */
    public static class Call {
        public final String path;
        public final String host;
        public final long mid;
        public final JsonObject body;

        Call(String path, String host, long mid, JsonObject body) {
            this.path = path;
            this.host = host;
            this.mid = mid;
            this.body = body;
        }
    }

    /** An error answer: the app turns it into a ClientErrorException. */
    public static class ApiError extends Exception {
        final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public interface Handler {
        JsonElement handle(Call call) throws ApiError;
    }

    /** A web page: the HTML answered for its path, outside the API's envelope. */
    public interface PageHandler {
        String handle(Call call) throws ApiError;
    }

    /** A file answered as it is, outside the API's envelope: its content type and bytes. */
    public static class Content {
        final String type;
        final byte[] bytes;

        public Content(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** The files under a path prefix; an ApiError answers 404. */
    public interface FileHandler {
        Content handle(Call call) throws ApiError;
    }

    private final HttpServer server;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, PageHandler> pages = new HashMap<>();
    private final Map<String, FileHandler> files = new HashMap<>();
    private final State state;
    private final Path dataDir;

    private ApiServer(int port, Path data) throws IOException {
        state = new State(JsonParser.parseString(new String(Files.readAllBytes(data), StandardCharsets.UTF_8)).getAsJsonObject());
        dataDir = data.toAbsolutePath().getParent();
        Routes.register(this, state);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts a server with fresh state from the data file. */
    public static ApiServer start(int port, Path data) throws IOException {
        return new ApiServer(port, data);
    }

    public static ApiServer start() throws IOException {
        return start(DEFAULT_PORT, DEFAULT_DATA);
    }

    public void stop() {
        server.stop(0);
    }

    public State state() {
        return state;
    }

    void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    void page(String path, PageHandler handler) {
        pages.put(path, handler);
    }

    /** Files whose paths start with prefix. */
    void files(String prefix, FileHandler handler) {
        files.put(prefix, handler);
    }

    /** The folder of the data file, which also holds the server's other files. */
    Path dataDir() {
        return dataDir;
    }

    private void serve(HttpExchange exchange) throws IOException {
        PageHandler page = pages.get(exchange.getRequestURI().getPath());
        if (page != null) {
            servePage(exchange, page);
            return;
        }
        for (Map.Entry<String, FileHandler> entry : files.entrySet()) {
            if (exchange.getRequestURI().getPath().startsWith(entry.getKey())) {
                serveFile(exchange, entry.getValue());
                return;
            }
        }
        JsonObject answer = new JsonObject();
        try {
            Handler handler = routes.get(exchange.getRequestURI().getPath());
            if (handler == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            Call call = decode(exchange);
            JsonElement data;
            synchronized (state) {
                data = handler.handle(call);
            }
            answer.addProperty("ret", 1);
            if (data != null) {
                answer.add("data", data);
            }
        } catch (ApiError e) {
            answer.addProperty("ret", e.code);
            answer.addProperty("msg", e.getMessage());
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A page's HTML, or 404 when its handler finds nothing to show. */
    private void servePage(HttpExchange exchange, PageHandler page) throws IOException {
        String html;
        try {
            Call call = decode(exchange);
            synchronized (state) {
                html = page.handle(call);
            }
        } catch (ApiError e) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void serveFile(HttpExchange exchange, FileHandler handler) throws IOException {
        Content content;
        try {
            Call call = decode(exchange);
            synchronized (state) {
                content = handler.handle(call);
            }
        } catch (ApiError e) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", content.type);
        exchange.sendResponseHeaders(200, content.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content.bytes);
        }
    }

    /**
     * Checks the "sign" query parameter (the MD5 of the body as sent), decrypts an encrypted body
     * with the key in "X-Xc-Proto-Req", and reads the member id from the "ZYP" header.
     */
    private static Call decode(HttpExchange exchange) throws IOException, ApiError {
        byte[] raw = readAll(exchange.getRequestBody());
        String sign = queryParam(exchange.getRequestURI().getRawQuery(), "sign");
        if (sign != null && !sign.equals(md5Hex(raw))) {
            throw new ApiError(-2, "签名错误");
        }
        byte[] plain = raw;
        String protocol = exchange.getRequestHeaders().getFirst("X-Xc-Proto-Req");
        if (protocol != null) {
            plain = decrypt(protocol, raw);
        }
        String text = new String(plain, StandardCharsets.UTF_8).trim();
        JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        long mid = 0;
        String zyp = exchange.getRequestHeaders().getFirst("ZYP");
        if (zyp != null && zyp.startsWith("mid=")) {
            mid = Long.parseLong(zyp.substring(4));
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        return new Call(exchange.getRequestURI().getPath(), host, mid, body);
    }

    private static byte[] decrypt(String protocol, byte[] data) throws ApiError {
        if (!protocol.startsWith("v1:") || data.length < 16) {
            throw new ApiError(-3, "协议错误");
        }
        try {
            byte[] key = Base64.getUrlDecoder().decode(protocol.substring(3));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(data, 16)));
            return cipher.doFinal(data, 16, data.length - 16);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new ApiError(-3, "协议错误");
        }
    }

    private static String queryParam(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the server until the process ends: [port] [data file]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path data = args.length > 1 ? Paths.get(args[1]) : DEFAULT_DATA;
        start(port, data);
        System.out.println("API server on 127.0.0.1:" + port);
    }
}
