// Part of the backend stand-in (see StubServer): its state, in memory, seeded from seed.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public class Store {
    JsonObject db;
    final Map<String, Integer> tokens = new HashMap<>();
    /** The last SMS code sent to each phone (the SMS gateway's part). */
    public final Map<String, String> smsCodes = new HashMap<>();
    private int lastId;

    void reset(JsonObject seed) {
        db = seed;
        tokens.clear();
        smsCodes.clear();
        lastId = 1000;
    }

    public JsonArray list(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    public List<JsonObject> where(String list, Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : list(list)) {
            if (test.test(e.getAsJsonObject())) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    public JsonObject find(String list, String key, String value) {
        List<JsonObject> found = where(list, o -> o.has(key) && o.get(key).getAsString().equals(value));
        return found.isEmpty() ? null : found.get(0);
    }

    int nextId() {
        return ++lastId;
    }

    public String login(JsonObject doctor) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, doctor.get("doctorId").getAsInt());
        return token;
    }

    JsonObject doctorByToken(String token) {
        Integer id = tokens.get(token);
        return id == null ? null : find("doctors", "doctorId", String.valueOf(id));
    }

    /** The one-way hash the app applies to passwords (MD5, hex). */
    static String hash(String plain) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
