// Stand-in for the app's server, which can't be had here: an HTTP server on 127.0.0.1 that answers
// the app's JSON methods (POST <base>/api, {"method":"bsyjh.x","content":{...}}) from the seed data
// in stubs/server/data.json, keeping what the app changes in memory while it runs.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

/**
 * Start with {@code AppServer.start(0)}; point the app at {@link #baseUrl()}; {@link #stop()} after.
 * Every reply is {"method","state":"success"|"fail","message","content"}; numbers go out as strings.
 */
public final class AppServer {

    /** The data file, stubs/server/data.json under the working dir. */
    private static final String DATA_FILE = "stubs/server/data.json";
    static final long DAY_MS = 86_400_000L;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Gson GSON_NULLS = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final DateTimeFormatter TRADE_NO = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS");

    // ---- data.json shapes; the reply shapes follow the app's entity/*Bean classes ----

    static final class Data {
        List<Device> devices = new ArrayList<>();
        List<Combo> timeCombos = new ArrayList<>(), flowCombos = new ArrayList<>();
        List<Province> provinces = new ArrayList<>();
    }

    /** A device; the fields up to isFirstUse are DeviceInfoBean.DeviceInfo. Live object: tests may change it. */
    public static final class Device {
        public String deviceID, productName, deviceModel, serialNumber, CPF, DF, CF, TDS, rawTDS, wifi,
                remainingTime, remainingWater, expirationTime, isFirstUse;
        /** Seed only: remainingTime/expirationTime are computed from it at load time. */
        Double remainingDays;
        /** Null while nobody has registered the device. */
        public PersonalInfo owner;
        public List<Order> orders = new ArrayList<>();
        public List<Question> questions = new ArrayList<>();
    }

    public static final class PersonalInfo {
        public String deviceID, userName, userPhone, address, proCityAreaCode, proCityAreaName, population;
    }

    /** OrderListBean.Order; orderStatus 0 unpaid, 1 (or 3) paid, 2 payment failed, -1 cancelled/expired. */
    public static final class Order {
        public String outTradeNo, createTime, totalFee, subject, orderDescribe, orderStatus, payMode, overtime;
    }

    public static final class Question {
        public String questionDesc, createTime, photoCount;
    }

    public static final class Invoice {
        public String invoiceTitle, invoiceType, mailingAddress, outTradeNo;
    }

    /** Time combos carry comboTime (ms), flow combos comboFlow ("100升"). */
    static final class Combo {
        String comboID, comboName, comboPrice, comboTime, comboFlow, comboDescribe;
    }

    static final class Province { String provinceCode, provinceName; List<City> cities = new ArrayList<>(); }
    static final class City { String cityCode, cityName; List<Area> areas = new ArrayList<>(); }
    static final class Area { String areaCode, areaName; }

    private record Reply(boolean ok, String message, JsonElement content) {}

    // ---- state ----

    private final HttpServer http;
    private final Data data;
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, Order> ordersByNo = new HashMap<>();
    private final List<Invoice> invoices = new ArrayList<>();
    private final List<JsonObject> requests = new ArrayList<>();
    private long lastTradeNo, counter;

    /** Starts on 127.0.0.1:port (0 = any free port) with the data file. */
    public static AppServer start(int port) throws IOException {
        AppServer s = new AppServer(port, Path.of(DATA_FILE));
        s.http.start();
        return s;
    }

    private AppServer(int port, Path dataFile) throws IOException {
        data = GSON.fromJson(Files.readString(dataFile, StandardCharsets.UTF_8), Data.class);
        long now = System.currentTimeMillis();
        for (Device d : data.devices) {
            if (d.remainingDays != null) {
                long left = (long) (d.remainingDays * DAY_MS);
                d.remainingTime = Long.toString(left);
                d.expirationTime = Long.toString(now + left);
            }
            devices.put(d.deviceID, d);
            for (Order o : d.orders) {
                ordersByNo.put(o.outTradeNo, o);
                try { lastTradeNo = Math.max(lastTradeNo, Long.parseLong(o.outTradeNo)); } catch (NumberFormatException ignored) { }
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/bsyjh/api", this::handleApi);
    }

    /** "http://127.0.0.1:port/bsyjh"; the methods are posted to baseUrl() + "/api". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/bsyjh";
    }

    public void stop() {
        http.stop(0);
    }

    // ---- what tests can inspect (live objects; lists are copies) ----

    public synchronized Device device(String deviceId) { return devices.get(deviceId); }

    /** Newest first, as orderList gives them; empty for an unknown device. */
    public synchronized List<Order> orders(String deviceId) {
        Device d = devices.get(deviceId);
        return d == null ? new ArrayList<>() : newestFirst(d.orders, o -> o.createTime);
    }

    public synchronized Order order(String outTradeNo) { return ordersByNo.get(outTradeNo); }

    /** Newest first; empty for an unknown device. */
    public synchronized List<Question> questions(String deviceId) {
        Device d = devices.get(deviceId);
        return d == null ? new ArrayList<>() : newestFirst(d.questions, q -> q.createTime);
    }

    public synchronized List<Invoice> invoices() { return new ArrayList<>(invoices); }

    /** Every well-formed request body received on /api, oldest first. */
    public synchronized List<JsonObject> requests() { return new ArrayList<>(requests); }

    // ---- HTTP ----

    private synchronized void handleApi(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().equals("/bsyjh/api")) { sendText(ex, 404, "not found"); return; }
        if (!"POST".equals(ex.getRequestMethod())) { sendText(ex, 405, "POST only"); return; }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject req;
        try {
            JsonElement e = JsonParser.parseString(body);
            if (!e.isJsonObject()) throw new JsonParseException("not an object");
            req = e.getAsJsonObject();
        } catch (JsonParseException e) {
            sendText(ex, 400, "bad request: the body is not a JSON object");
            return;
        }
        requests.add(req);
        String method = str(req, "method");
        JsonObject c = req.get("content") instanceof JsonObject o ? o : new JsonObject();
        Reply r;
        try {
            r = call(method == null ? "" : method, c);
        } catch (RuntimeException e) {
            r = fail("服务器错误: " + e);
        }
        JsonObject out = new JsonObject();
        out.addProperty("method", method);
        out.addProperty("state", r.ok ? "success" : "fail");
        out.addProperty("message", r.message);
        out.add("content", r.content == null ? JsonNull.INSTANCE : r.content);
        send(ex, 200, "application/json; charset=utf-8", GSON_NULLS.toJson(out));
    }

    private static void sendText(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, "text/plain; charset=utf-8", text);
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    // ---- methods ----

    private Reply call(String m, JsonObject c) {
        return switch (m) {
            case "bsyjh.deviceStatus" -> withDevice(c, d -> ok(obj("deviceID", d.deviceID, "wifi", d.wifi)));
            case "bsyjh.obtainDeviceInfo" -> withDevice(c, d -> {
                JsonObject info = GSON.toJsonTree(d).getAsJsonObject();
                for (String k : List.of("owner", "orders", "questions", "remainingDays")) info.remove(k);
                return ok(info);
            });
            case "bsyjh.obtainPersonalInfo" -> withDevice(c, d ->
                    ok(d.owner != null ? GSON.toJsonTree(d.owner) : obj("deviceID", d.deviceID)));
            case "bsyjh.updatePersonalInfoAndArea" -> withDevice(c, d -> {
                d.owner = GSON.fromJson(c, PersonalInfo.class);
                d.owner.deviceID = d.deviceID;
                return ok(new JsonPrimitive("success"));
            });
            case "bsyjh.payDeviceList" -> {
                String phone = str(c, "userPhone");
                JsonArray list = new JsonArray();
                for (Device d : data.devices)
                    if (phone != null && d.owner != null && phone.equals(d.owner.userPhone))
                        list.add(obj("deviceID", d.deviceID, "productName", d.productName, "deviceModel", d.deviceModel));
                yield ok(with("deviceList", list));
            }
            case "bsyjh.deviceCombo", "bsyjh.deviceComboOneWeek", "bsyjh.deviceComboFiveYear" ->
                    withDevice(c, d -> ok(with("comboList", GSON.toJsonTree(data.timeCombos))));
            case "bsyjh.deviceComboFlow" -> withDevice(c, d -> ok(with("comboList", GSON.toJsonTree(data.flowCombos))));
            case "bsyjh.createOrder" -> withDevice(c, d -> createOrder(d, str(c, "comboID")));
            case "bsyjh.orderList" -> withDevice(c, d -> orderList(d, str(c, "lastId"), str(c, "orderCount")));
            case "bsyjh.tradeStatus" -> withOrder(str(c, "outTradeNo"), o ->
                    ok(obj("outTradeNo", o.outTradeNo, "orderStatus", o.orderStatus)));
            case "bsyjh.cancelOrder" -> withOrder(str(c, "outTradeNo"), o -> {
                o.orderStatus = "-1";
                return ok(obj("cancelStatus", "success"));
            });
            // The TN is made up locally from the clock and a counter, and respCode is always "00".
            // A real UnionPay TN is issued by UnionPay's backend, and the stub PayActivity never
            // reads this one.
            case "bsyjh.obtainUnionpayTN" -> withOrder(str(c, "orderId"), o ->
                    ok(obj("respCode", "00", "tn", System.currentTimeMillis() + String.format("%06d", ++counter))));
            // The prepay_id, nonce and sign are all invented locally, whereas a real prepay_id
            // comes from WeChat Pay's unified-order call. This sign is an MD5 of only these three
            // fields with no merchant key, unlike WeChat Pay's signature, and the stub IWXAPI
            // never checks it.
            case "bsyjh.weixinpayRequest" -> withOrder(str(c, "orderId"), o -> {
                String prepayId = "wx" + System.currentTimeMillis() + String.format("%06d", ++counter);
                String nonce = UUID.randomUUID().toString().replace("-", "");
                String timestamp = Long.toString(System.currentTimeMillis() / 1000);
                String sign = md5("nonce_str=" + nonce + "&prepay_id=" + prepayId + "&timestamp=" + timestamp);
                return ok(obj("prepay_id", prepayId, "nonce_str", nonce, "sign", sign, "timestamp", timestamp));
            });
            case "bsyjh.issueInvoice" -> withOrder(str(c, "outTradeNo"), o -> {
                invoices.add(GSON.fromJson(c, Invoice.class));
                return ok(new JsonPrimitive("success"));
            });
            case "bsyjh.submitQuestion" -> withDevice(c, d -> {
                String desc = str(c, "questionDesc");
                if (desc == null || desc.isBlank()) return fail("问题描述不能为空");
                Question q = new Question();
                q.questionDesc = desc;
                q.createTime = Long.toString(System.currentTimeMillis());
                q.photoCount = Integer.toString(c.get("images") instanceof JsonArray a ? a.size() : 0);
                d.questions.add(q);
                return ok(new JsonPrimitive("success"));
            });
            case "bsyjh.obtianQuestionHistory" -> withDevice(c, d ->
                    ok(GSON.toJsonTree(newestFirst(d.questions, q -> q.createTime))));
            case "bsyjh.obtainProvince" -> {
                JsonArray list = new JsonArray();
                for (Province p : data.provinces) list.add(obj("provinceCode", p.provinceCode, "provinceName", p.provinceName));
                yield ok(with("provinceList", list));
            }
            case "bsyjh.obtainCity" -> {
                String code = str(c, "provinceCode");
                for (Province p : data.provinces) if (p.provinceCode.equals(code)) {
                    JsonArray list = new JsonArray();
                    for (City ci : p.cities) list.add(obj("cityCode", ci.cityCode, "cityName", ci.cityName));
                    yield ok(with("cityList", list));
                }
                yield fail("省份不存在");
            }
            case "bsyjh.obtainArea" -> {
                String code = str(c, "cityCode");
                for (Province p : data.provinces) for (City ci : p.cities) if (ci.cityCode.equals(code)) {
                    JsonArray list = new JsonArray();
                    for (Area a : ci.areas) list.add(obj("areaCode", a.areaCode, "areaName", a.areaName));
                    yield ok(with("areaList", list));
                }
                yield fail("城市不存在");
            }
            default -> fail("未知的方法: " + m);
        };
    }

    private Reply createOrder(Device d, String comboId) {
        Combo combo = null;
        for (Combo k : data.timeCombos) if (k.comboID.equals(comboId)) combo = k;
        for (Combo k : data.flowCombos) if (k.comboID.equals(comboId)) combo = k;
        if (combo == null) return fail("套餐不存在");
        long now = System.currentTimeMillis();
        lastTradeNo = Math.max(lastTradeNo + 1,
                Long.parseLong(TRADE_NO.format(ZonedDateTime.now(ZoneOffset.ofHours(8)))));
        Order o = new Order();
        o.outTradeNo = Long.toString(lastTradeNo);
        o.createTime = Long.toString(now);
        o.totalFee = combo.comboPrice;
        o.subject = combo.comboName;
        o.orderDescribe = combo.comboDescribe;
        // Nothing in this server ever moves an order from "0" to paid. Only cancelOrder changes
        // orderStatus, so an order reads as paid only after a test sets orderStatus on the live
        // Order it gets from order() or orders().
        o.orderStatus = "0";
        o.payMode = "";
        o.overtime = "30m";
        d.orders.add(o);
        ordersByNo.put(o.outTradeNo, o);
        return ok(obj("outTradeNo", o.outTradeNo, "createTime", o.createTime, "totalFee", o.totalFee,
                "subject", o.subject, "body", o.orderDescribe, "overtime", o.overtime));
    }

    /** lastId "0" (or empty) starts at the newest; otherwise after the order numbered lastId. */
    private Reply orderList(Device d, String lastId, String orderCount) {
        List<Order> all = newestFirst(d.orders, o -> o.createTime);
        int from = 0;
        if (lastId != null && !lastId.isEmpty() && !lastId.equals("0")) {
            from = all.size();
            for (int i = 0; i < all.size(); i++) if (all.get(i).outTradeNo.equals(lastId)) from = i + 1;
        }
        int count;
        try { count = Integer.parseInt(orderCount); } catch (NumberFormatException e) { count = Integer.MAX_VALUE; }
        int to = count <= 0 ? all.size() : (int) Math.min(all.size(), (long) from + count);
        return ok(with("orderList", GSON.toJsonTree(all.subList(from, Math.max(from, to)))));
    }

    // ---- helpers ----

    private Reply withDevice(JsonObject c, Function<Device, Reply> f) {
        Device d = devices.get(str(c, "deviceID"));
        return d == null ? fail("设备不存在") : f.apply(d);
    }

    private Reply withOrder(String outTradeNo, Function<Order, Reply> f) {
        Order o = ordersByNo.get(outTradeNo);
        return o == null ? fail("订单不存在") : f.apply(o);
    }

    private static Reply ok(JsonElement content) { return new Reply(true, "操作成功", content); }

    private static Reply fail(String message) { return new Reply(false, message, null); }

    /** Newest first by the epoch-ms string; ties keep the later-added first. */
    private static <T> List<T> newestFirst(List<T> items, Function<T, String> time) {
        List<T> copy = new ArrayList<>(items);
        Collections.reverse(copy);
        copy.sort(Comparator.comparingLong((T t) -> parseLong(time.apply(t))).reversed());
        return copy;
    }

    private static long parseLong(String s) {
        try { return Long.parseLong(s); } catch (NumberFormatException e) { return 0; }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static JsonObject obj(String... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    private static JsonObject with(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs it by hand: java stubs.server.AppServer [port, default 8080] (the app's default server URL). */
    public static void main(String[] args) throws IOException {
        AppServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("AppServer at " + s.baseUrl());
    }
}
