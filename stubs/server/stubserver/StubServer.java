// Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 that answers
// the JSON POSTs the app makes under /api/ with the envelope {code, errorMessage, data}, keeping its
// state in memory (seeded from seed.json beside it) and computing each reply from that state.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;

public class StubServer {

    /** One endpoint: takes the call, returns the reply's data (or throws ApiError). */
    public interface Handler {
        JsonElement handle(Call call);
    }

    /** A reply with a code other than "000". */
    public static class ApiError extends RuntimeException {
        final String code;
        final JsonElement data;

        public ApiError(String code, String message) {
            this(code, message, JsonNull.INSTANCE);
        }

        public ApiError(String code, String message, JsonElement data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    static final Gson GSON = new Gson();

    final Map<String, Handler> routes = new HashMap<>();
    /** Endpoints that the app calls before login: they take no session. */
    final Set<String> open = new HashSet<>();
    final Map<String, byte[]> files = new HashMap<>();
    public final Store store = new Store();
    private final HttpServer http;

    public StubServer(int port) throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        // image/upload: stores the file and answers its URL, which GET serves; an ID-card photo
        // (imageType "1") would be read by OCR, which the stand-in can't do
        open("image/upload", c -> {
            if ("1".equals(c.multipart.fields.get("imageType"))) {
                throw Call.fail("无法识别身份证照片,请手动填写");
            }
            return new JsonPrimitive(saveFile(c.multipart.fileName, c.multipart.file));
        });
        AccountApi.register(this);
        MeasureApi.register(this);
        ReportApi.register(this);
        HomeApi.register(this);
        MessageApi.register(this);
        SignApi.register(this);
        ClinicApi.register(this);
        GardenApi.register(this);
        MallApi.register(this);
        PatientApi.register(this);
        MallPayApi.register(this);
        DeviceApi.register(this);
        MallOrderApi.register(this);
        MineApi.register(this);
        ServiceManagerApi.register(this);
    }

    private static StubServer shared;

    /** One server for the whole run on a free loopback port, with api.base.url pointed at it. */
    public static synchronized StubServer shared() {
        if (shared == null) {
            try {
                shared = new StubServer(0).start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("api.base.url", shared.baseUrl());
        }
        return shared;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("stub server at " + server.baseUrl());
    }

    /** Sets the state back to the seed: the files in seed/ beside it, lists of the same name joined. */
    public void reset() throws IOException {
        JsonObject seed = new JsonObject();
        try (Stream<Path> paths = Files.list(Paths.get("stubs/server/seed"))) {
            for (Path path : (Iterable<Path>) paths.sorted()::iterator) {
                JsonObject part = JsonParser.parseString(new String(Files.readAllBytes(path), StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : part.entrySet()) {
                    if (seed.has(e.getKey()) && e.getValue().isJsonArray()) {
                        seed.getAsJsonArray(e.getKey()).addAll(e.getValue().getAsJsonArray());
                    } else {
                        seed.add(e.getKey(), e.getValue());
                    }
                }
            }
        }
        synchronized (store) {
            store.reset(seed);
        }
    }

    public StubServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The address the app's api.base.url setting takes. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    void route(String path, Handler handler) {
        if (routes.put(path, handler) != null) {
            throw new IllegalStateException("two handlers for " + path);
        }
    }

    void open(String path, Handler handler) {
        route(path, handler);
        open.add(path);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        byte[] body = readAll(ex.getRequestBody());
        if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/files/")) {
            byte[] file = files.get(path.substring("/files/".length()));
            send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file);
            return;
        }
        String name = path.startsWith("/api/") ? path.substring(5) : path.substring(1);
        JsonObject reply = new JsonObject();
        try {
            Handler handler = routes.get(name);
            Call call = "image/upload".equals(name)
                    ? new Call(this, new JsonObject(), Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"), body))
                    : new Call(this, body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject(), null);
            // the sign query the app's interceptor adds must match the body; requests without one pass
            String query = ex.getRequestURI().getQuery();
            String sign = query == null ? "" : query.replaceAll("^(?:.*&)?sign=([^&]*).*$|.*", "$1");
            if (!sign.isEmpty() && !sign.equals(sign(call.body.toString()))) {
                throw new ApiError("002", "签名错误");
            }
            JsonElement data;
            synchronized (store) {
                if (!open.contains(name) && call.body.has("tokenId")) {
                    call.doctor();
                }
                if (handler == null) {
                    throw new ApiError("404", "未知接口 " + name);
                }
                data = handler.handle(call);
            }
            reply.addProperty("code", "000");
            reply.addProperty("errorMessage", "");
            reply.add("data", data == null ? JsonNull.INSTANCE : data);
        } catch (ApiError e) {
            reply.addProperty("code", e.code);
            reply.addProperty("errorMessage", e.getMessage());
            reply.add("data", e.data);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        send(ex, 200, GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** The app's request signature (UrlRedirectIntercepter): the body's params sorted by key, k=v joined, the secret after. */
    @SuppressWarnings("unchecked")
    static String sign(String json) {
        StringBuilder text = new StringBuilder();
        new TreeMap<String, Object>(GSON.fromJson(json, HashMap.class)).forEach((k, v) -> text.append(k).append('=').append(v));
        return Store.hash(text + "YOUR_APP_SECRET");
    }

    /** Stores an uploaded file and returns the URL it is served under. */
    String saveFile(String name, byte[] bytes) {
        String key = files.size() + 1 + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(key, bytes);
        return "http://127.0.0.1:" + port() + "/files/" + key;
    }

    static JsonArray array(Iterable<? extends JsonElement> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        return array;
    }
}
