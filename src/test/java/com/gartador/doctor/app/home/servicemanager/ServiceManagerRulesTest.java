package com.gartador.doctor.app.home.servicemanager;

import static org.junit.Assert.assertEquals;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/** The rules the service board rests on, as the server applies them to what the app sends. */
@RunWith(ServerRunner.class)
public class ServiceManagerRulesTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        AppDriver.signedIn();
    }

    /** A record needs advice, an item of the signing not done yet, a signing in force and a batch of the resident's. */
    @Test
    public void recordsAreRefusedWithTheReason() throws Exception {
        assertEquals("请输入指导意见", error(record("108", "93", "2041", "")));
        assertEquals("服务项目不存在", error(record("108", "93", "2021", "上门问诊")));
        assertEquals("该项目已完成", error(record("107", "92", "2022", "继续服药")));
        JsonObject withBatch = record("106", "91", "521", "复测血糖");
        withBatch.addProperty("batchNumber", "B501");
        assertEquals("测量数据不存在", error(withBatch));
        server.store.find("signs", "signId", "93").addProperty("delFlag", 1);
        assertEquals("该服务已解约", error(record("108", "93", "2041", "上门问诊")));
    }

    /** A resident moves from pending to followed up with the first record; today's services and signings are counted by package kind. */
    @Test
    public void countsFollowRecordsAndSignings() throws Exception {
        assertEquals("000", post("doctor/serviceManager/addRecord", record("108", "93", "2041", "上门问诊，血压平稳")).get("code").getAsString());
        JsonObject count = data("doctor/serviceManager/count", new JsonObject()).getAsJsonObject();
        assertEquals("0 1 2 1 1 1 0", counts(count, "pendingNum", "overdueNum", "followUpNum", "completeSignNum",
                "toDayServiceNum", "personaltoDayServiceNum", "familytoDayServiceNum"));
        assertEquals("何军", rows("doctor/serviceManager/countList", 2, 3));

        JsonObject member = new JsonObject();
        member.addProperty("patientId", "101");
        member.addProperty("patientName", "张三");
        member.addProperty("identityCard", "110105196003120017");
        member.addProperty("serviceIds", "201;204");
        JsonObject members = new JsonObject();
        members.addProperty("members", "[" + member + "]");
        JsonObject sign = new JsonObject();
        sign.addProperty("members", members.toString());
        sign.addProperty("imgUrl", server.baseUrl() + "files/house.jpg");
        post("doctor/servicepage/familySign", sign);
        count = data("doctor/serviceManager/count", new JsonObject()).getAsJsonObject();
        assertEquals("1 1 1 5 1", counts(count, "toDaySignNum", "familytoDaySignNum", "personaltoDaySignNum", "totalSignNum", "pendingNum"));
        assertEquals("张三", rows("doctor/serviceManager/countList", 1, 1));
        assertEquals("张三", rows("doctor/serviceManager/patientList", 0, 1));
    }

    /** The board's keyword (name, tag, package), registration, tag and package filters, within one state. */
    @Test
    public void boardFilters() throws Exception {
        assertEquals("孙丽", rows("doctor/serviceManager/patientList", 0, 4, "keyWord", "独居"));
        assertEquals("马兰", rows("doctor/serviceManager/patientList", 0, 2, "keyWord", "基础"));
        assertEquals("", rows("doctor/serviceManager/patientList", 0, 2, "keyWord", "高血压"));
        assertEquals("", rows("doctor/serviceManager/patientList", 0, 1, "isRegist", "0"));
        assertEquals("何军", rows("doctor/serviceManager/patientList", 0, 1, "tagIds", "2,4"));
        assertEquals("", rows("doctor/serviceManager/patientList", 0, 3, "serviceIds", "201,202"));
        assertEquals("刘强", rows("doctor/serviceManager/patientList", 0, 3, "serviceIds", "52"));
    }

    private static JsonObject record(String patientId, String signId, String itemId, String advise) {
        JsonObject body = new JsonObject();
        body.addProperty("patientId", patientId);
        body.addProperty("signId", signId);
        body.addProperty("serviceItemId", itemId);
        body.addProperty("advise", advise);
        return body;
    }

    private String error(JsonObject body) throws Exception {
        JsonObject reply = post("doctor/serviceManager/addRecord", body);
        assertEquals("001", reply.get("code").getAsString());
        return reply.get("errorMessage").getAsString();
    }

    private static String counts(JsonObject count, String... keys) {
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            text.append(text.length() > 0 ? " " : "").append(count.get(key).getAsInt());
        }
        return text.toString();
    }

    /** The names on the list: serviceType (countList) or none, searchType, then extra params as key, value. */
    private String rows(String path, int serviceType, int searchType, String... params) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("serviceType", "" + serviceType);
        body.addProperty("searchType", "" + searchType);
        body.addProperty("pageNo", 1);
        body.addProperty("pageSize", 10);
        for (int i = 0; i < params.length; i += 2) {
            body.addProperty(params[i], params[i + 1]);
        }
        StringBuilder names = new StringBuilder();
        data(path, body).getAsJsonObject().getAsJsonArray("list").forEach(r ->
                names.append(names.length() > 0 ? "," : "").append(r.getAsJsonObject().get("name").getAsString()));
        return names.toString();
    }

    private com.google.gson.JsonElement data(String path, JsonObject body) throws Exception {
        JsonObject reply = post(path, body);
        assertEquals(reply.toString(), "000", reply.get("code").getAsString());
        return reply.get("data");
    }

    /** Posts the body as the app does, with the session and institute. */
    private JsonObject post(String path, JsonObject body) throws Exception {
        body.addProperty("tokenId", "" + SharedPrefsUtils.getSharedValue(RuntimeEnvironment.getApplication(), "tokenId", ""));
        body.addProperty("instituteId", "1");
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseString(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
