// Stands in for the brand's backend server (/v1, /v2), its invoice host, the LINE Pay / PI Pay / EasyWallet gateways and the house card (MWD Pay).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Starts with BackendServer.start() on 127.0.0.1 and a free port; state is seeded from stubs/server/seed.json and kept in
 * memory. Tests drive the parts a person or a store would do: lastCode, bindCard, markPaid, setOrderState, setGoodStatus.
 */
public class BackendServer {

    static final String RELOGIN = "無法識別會員身份，需重新登入";
    static final List<String> PAY_TYPES = Arrays.asList("LINE_PAY", "PI_PAY", "CREDIT_CARD", "EASY_CARD", "CASH", "MWD_PAY",
            "Easy_Wallet", "APPLE_PAY", "GOOGLE_PAY", "NCCC_EASY_CARD", "NCCC_IPASS", "NCCC_ICASH", "NCCC_HAPPY_CASH", "CASH_CAR",
            "CHARGE_CARD", "MOTORCADE", "CREDIT_CARD_CAR", "CTBC_CARD", "BARCODE_PAY", "TAIWAN_PAY");
    static final List<String> GATEWAYS = Arrays.asList("LINE_PAY", "PI_PAY", "Easy_Wallet", "MWD_PAY");
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");
    static final DateTimeFormatter SLASH = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    private final HttpServer http;
    private final ExecutorService pool;
    private final String url;
    private final JsonObject seed;
    private final Map<String, JsonObject> members = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, JsonObject> tickets = new LinkedHashMap<>();
    private final Map<String, JsonArray> cards = new HashMap<>();
    private final List<JsonObject> cardPayments = new ArrayList<>();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final List<String> gatewayPaid = new ArrayList<>();
    private final List<JsonObject> logs = new ArrayList<>();
    private final Random random = new Random();
    private int seq, cardSeq;

    private BackendServer() throws IOException {
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        String text = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
        seed = JsonParser.parseString(text.replace("{base}", url).replace("{ten_days_ago}", LocalDate.now().minusDays(10).toString())).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            m.addProperty("acckey", UUID.randomUUID().toString());
            members.put(s(m, "id"), m);
        }
        for (JsonElement e : seed.getAsJsonArray("tickets")) {
            tickets.put(s(e.getAsJsonObject(), "id"), e.getAsJsonObject().deepCopy());
        }
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    /** Binds 127.0.0.1 on a free port and starts serving. */
    public static BackendServer start() {
        try {
            BackendServer server = new BackendServer();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:PORT", no trailing slash. */
    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last verification code the server "sent" to this phone, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** Completes the card-binding page for a member (phone or member id); returns the new card's token. */
    public synchronized String bindCard(String phoneOrId) {
        JsonObject m = findMember(phoneOrId);
        if (m == null) throw new IllegalArgumentException("no member " + phoneOrId);
        JsonArray list = cardsOf(m);
        int n = ++cardSeq;
        String token = "tok_" + n;
        list.add(obj("AvailableAmount", "5000", "BankNo", "812", "CardHash", md5(token), "CardName", "示範卡" + n,
                "CardNumber", "4311-****-****-" + (1000 + n), "CardStatus", "1", "CardToken", token, "CardType", "VISA",
                "CoBrandCardEndDate", "", "CoBrandCardEventCode", "", "CoBrandCardStartDate", "", "CoBranded", "N",
                "ExpDate", "2812", "IsDefault", list.size() == 0, "PaymentType", "CREDIT"));
        return token;
    }

    /** The payer completed the gateway payment of this order (LINE Pay, PI Pay, EasyWallet) or approved its house card payment. PI Pay orders are confirmed here. */
    public synchronized void markPaid(String orderId) {
        JsonObject o = orders.get(orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        if (!gatewayPaid.contains(orderId)) gatewayPaid.add(orderId);
        if (!b(o, "paid") && "PI_PAY".equals(s(o, "_pay_type"))) confirmOrder(o, "PI_PAY", "PI" + orderId);
    }

    /** Store side: moves an order to ACCEPTED, COMPLETED, PICKED_UP, CANCELLED or ERROR. */
    public synchronized void setOrderState(String orderId, String state) {
        orders.get(orderId).addProperty("current_state", state);
    }

    /** The order was placed the given number of days ago. */
    public synchronized void setOrderAge(String orderId, int days) {
        orders.get(orderId).addProperty("_create_at", LocalDateTime.now().minusDays(days).format(DT));
    }

    /** Store side: ARRIVED or PICKED_UP for a RETAIL order. */
    public synchronized void setGoodStatus(String orderId, String goodStatus) {
        orders.get(orderId).addProperty("good_status", goodStatus);
    }

    /** A new Android app version is published. */
    public synchronized void setAndroidVersion(String version) {
        o(seed, "version").addProperty("android_version", version);
    }

    /** The time of day that today's pick-up times start from (null: the clock's). */
    public synchronized void setTimeOfDay(LocalTime time) {
        timeOfDay = time;
    }

    private LocalTime timeOfDay;

    /** Store side: today's opening hours (HH:mm). */
    public synchronized void setStoreHours(String storeId, String open, String close) {
        store(storeId).addProperty("open", open);
        store(storeId).addProperty("close", close);
    }

    // ------------------------------------------------------------------ transport

    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static class Req {
        String method, path, token;
        Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();

        String q(String key) {
            String v = query.get(key);
            return v == null ? "" : v;
        }
    }

    static class Resp {
        int status = 200;
        String type = "application/json; charset=utf-8", body = "", location;
        byte[] bytes;
    }

    private final java.util.concurrent.atomic.AtomicInteger served = new java.util.concurrent.atomic.AtomicInteger();

    /** How many requests it has answered so far. */
    public int served() {
        return served.get();
    }

    private void handle(HttpExchange ex) throws IOException {
        served.incrementAndGet();
        Resp resp;
        try {
            Req r = read(ex);
            synchronized (this) {
                resp = route(r);
            }
        } catch (Fail f) {
            resp = json(f.status, obj("message", f.getMessage()));
        } catch (RuntimeException e) {
            resp = json(500, obj("message", "伺服器錯誤: " + e));
        }
        byte[] bytes = resp.bytes != null ? resp.bytes : resp.body.getBytes(StandardCharsets.UTF_8);
        if (resp.location != null) ex.getResponseHeaders().set("Location", resp.location);
        if (resp.status == 204 || resp.status == 302) {
            ex.sendResponseHeaders(resp.status, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", resp.type);
            ex.sendResponseHeaders(resp.status, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
        ex.close();
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        parseForm(ex.getRequestURI().getRawQuery(), r.query);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        r.token = auth == null ? "" : auth.replaceFirst("^Bearer\\s*", "").trim();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        }
        String text = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("x-www-form-urlencoded")) {
            Map<String, String> form = new LinkedHashMap<>();
            parseForm(text, form);
            for (Map.Entry<String, String> e : form.entrySet()) r.body.addProperty(e.getKey(), e.getValue());
        } else if (!text.isEmpty()) {
            try {
                JsonElement e = JsonParser.parseString(text);
                if (e.isJsonObject()) r.body = e.getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Fail(400, "資料格式錯誤");
            }
        }
        return r;
    }

    private static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    static Resp json(int status, JsonElement body) {
        Resp r = new Resp();
        r.status = status;
        r.body = body.toString();
        return r;
    }

    static Resp ok(JsonElement body) {
        return json(200, body);
    }

    static Resp noContent() {
        Resp r = new Resp();
        r.status = 204;
        return r;
    }

    static Resp html(String title, String text) {
        Resp r = new Resp();
        r.type = "text/html; charset=utf-8";
        r.body = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>"
                + text + "</p></body></html>";
        return r;
    }

    /** A placeholder picture for every /img/ URL handed out: a small PNG of one solid square, its colour taken from the name. */
    static Resp picture(String path) {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xFFFF) / 65536f, 0.6f, 0.9f);
        for (int i = 0; i < 96 * 96; i++) image.setRGB(i % 96, i / 96, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Resp r = new Resp();
        r.type = "image/png";
        r.bytes = out.toByteArray();
        return r;
    }

    // ------------------------------------------------------------------ routes

    private Resp route(Req r) {
        String p = r.path;
        switch (r.method + " " + p) {
            case "POST /v2/auth/login": return authLogin(r);
            case "PATCH /v1/user/login": return login(r);
            case "GET /v1/user": return ok(memberJson(member(r)));
            case "PATCH /v1/user": return updateMember(r);
            case "POST /v1/user": return register(r);
            case "PATCH /v1/user_password": return changePassword(r);
            case "GET /v1/member_status": return findMember(phone(r.q("phone_number"))) != null ? noContent() : ok(new JsonObject());
            case "GET /v1/verification": return verification(r);
            case "POST /v1/verification/send": return sendCode(r);
            case "PATCH /v1/verification/confirm": checkCode(s(r.body, "phone_number"), s(r.body, "verification_code")); return noContent();
            case "PATCH /v1/forget_password": return forgetPassword(r);
            case "GET /v1/web_pages": return ok(obj("web_pages", seed.get("web_pages")));
            case "GET /v1/cities": return cities(r);
            case "GET /v2/basic/news": return news(r);
            case "GET /v1/banners": return ok(obj("banners", a(o(seed, "banners"), r.q("app_type"))));
            case "GET /v1/basic/version": return ok(seed.get("version"));
            case "POST /v1/basic/log": logs.add(r.body); return noContent();
            case "GET /v1/stores": return stores(r);
            case "GET /v1/default_store": return defaultStore(r);
            case "POST /v1/default_store": return setDefaultStore(r);
            case "GET /v1/available_time": return availableTimes(r);
            case "GET /v1/sale_method": return saleMethods(r);
            case "GET /v1/basic/settings": if (!r.q("store_id").isEmpty()) store(r.q("store_id")); return ok(seed.get("settings"));
            case "GET /v1/product/category": return categories(r);
            case "GET /v1/products": return products(r);
            case "GET /v1/product/taste": return tastes(r);
            case "GET /v1/packs": return packs(r);
            case "GET /v1/recommend_products": return recommended(r);
            case "POST /v1/order": return upsertOrder(r);
            case "PATCH /v1/order/confirm": return confirm(r);
            case "PATCH /v1/order/cancel": return cancel(r);
            case "PATCH /v1/order/pickup": return pickup(r);
            case "POST /v1/order/good_status": return goodStatus(r);
            case "GET /v1/orders": return orderList(r);
            case "GET /v1/tickets": return ticketList(r);
            case "PATCH /v1/tickets/use": return useTicket(r);
            case "GET /v1/tickets_usage_records": return ticketRecords(r);
            case "GET /v1/points_usage_records": return pointRecords(r);
            case "GET /v1/messages": member(r); return ok(obj("messages", seed.get("messages")));
            case "GET /v1/payments": return ok(obj("payment_methods", seed.get("payment_methods")));
            case "GET /v1/payment/mwd/credit_cards": return cardList(r);
            case "GET /v1/payment/mwd/default_credit_card": return ok(obj("DefaultCreditCardData", defaultCard(member(r))));
            case "PATCH /v1/payment/mwd/default_credit_card": return setDefaultCard(r);
            case "DELETE /v1/payment/mwd/credit_card/auth": return deleteCard(r);
            case "GET /v1/payment/mwd/card_page": return cardPage(r);
            case "GET /v1/payment/mwd/barcode": return payCode(r);
            case "POST /v1/payment/mwd/pay": return cardPay(r);
            case "GET /v1/payment/mwd/order": return cardHistory(r);
            case "GET /v1/payment_password": return ok(obj("payment_password", s(member(r), "payment_password")));
            case "PATCH /v1/payment_password": return setPayPassword(r);
            case "POST /v1/payment/online/easy/pay": return easyWallet(r);
            case "GET /v1/phone_carrier/check": return phoneCarrier(r);
            case "POST /line/reserve.php": return lineReserve(r);
            case "POST /line/confirm.php": return lineConfirm(r);
            case "POST /pi/pay.php": return piPay(r);
            case "GET /line/pay":
            case "GET /pi/pay":
            case "GET /easy/pay": return payPage(r);
            case "GET /mwd/bind": return html("示範Pay 綁定信用卡", "綁卡處理中，完成後請按返回。");
            case "GET /pages": return html(r.q("pg"), "本頁為 " + r.q("pg") + " 條款內容。");
        }
        if (r.method.equals("GET")) {
            if (p.startsWith("/img/")) return picture(p);
            if (p.startsWith("/v1/store/")) return ok(array(storeJson(store(p.substring(10)))));
            if (p.startsWith("/v1/order/standard/")) return ok(orderJson(myOrder(member(r), p.substring(19))));
            if (p.startsWith("/v1/order/")) return ok(orderJson(myOrder(member(r), p.substring(10))));
            if (p.startsWith("/v1/payment/mwd/order/")) return cardHistoryDetail(r, p.substring(22));
            if (p.startsWith("/v1/receipt/donor_organization/")) return donor(p.substring(31));
        }
        throw new Fail(404, "找不到 " + r.method + " " + p);
    }

    // ------------------------------------------------------------------ members

    private Resp authLogin(Req r) {
        if (!s(r.body, "authkey").equals(s(seed, "app_key"))) throw new Fail(401, "authkey 錯誤");
        String member = "";
        for (JsonObject m : members.values()) {
            if (!s(r.body, "acckey").isEmpty() && s(m, "acckey").equals(s(r.body, "acckey"))) member = s(m, "id");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, member);
        return ok(obj("token", token));
    }

    private JsonObject member(Req r) {
        String id = tokens.get(r.token);
        if (id == null || id.isEmpty()) throw new Fail(401, RELOGIN);
        return members.get(id);
    }

    private JsonObject findMember(String phoneOrId) {
        for (JsonObject m : members.values()) {
            if (s(m, "mobile").equals(phoneOrId) || s(m, "id").equals(phoneOrId)) return m;
        }
        return null;
    }

    private static String phone(String phone) {
        if (!phone.matches("09\\d{8}")) throw new Fail(400, "手機號碼格式錯誤");
        return phone;
    }

    private JsonObject memberJson(JsonObject m) {
        int points = m.get("points").getAsInt();
        return obj("id", s(m, "id"), "name", s(m, "name"), "mobile", s(m, "mobile"), "email", s(m, "email"),
                "birthday", s(m, "birthday"), "sex", s(m, "sex"), "zip", s(m, "zip"), "address", s(m, "address"),
                "telephone", s(m, "telephone"), "group_id", s(m, "group_id"), "group_name", s(m, "group_name"),
                "card_no", s(m, "card_no"), "points", String.valueOf(points),
                "points_exchanged_amount", points / pointSetting("exchange_rate"), "seal_quantity", 0,
                "phone_carrier", s(m, "phone_carrier"), "Invitation_code", s(m, "invitation_code"), "extension_number", "");
    }

    private Resp login(Req r) {
        JsonObject m = findMember(s(r.body, "phone_number"));
        if (m == null || !s(m, "password").equals(s(r.body, "password"))) throw new Fail(400, "手機號碼或密碼錯誤");
        m.addProperty("device_token", s(r.body, "device_token"));
        return ok(obj("acckey", s(m, "acckey")));
    }

    private Resp register(Req r) {
        String phone = phone(s(r.body, "id"));
        if (findMember(phone) != null) throw new Fail(409, "此手機號碼已註冊");
        if (codes.get(phone) == null) throw new Fail(400, "請先取得驗證碼");
        if (!s(r.body, "verification_code").isEmpty() && !codes.get(phone).equals(s(r.body, "verification_code"))) {
            throw new Fail(400, "驗證碼錯誤");
        }
        if (s(r.body, "password").length() < 6) throw new Fail(400, "密碼長度至少6碼");
        String invite = s(r.body, "Invitation_code").isEmpty() ? s(r.body, "invitation_code") : s(r.body, "Invitation_code");
        if (!invite.isEmpty() && members.values().stream().noneMatch(m -> s(m, "invitation_code").equals(invite))) {
            throw new Fail(400, "邀請碼錯誤");
        }
        int n = members.size() + 1;
        String id = String.format("M%04d", n);
        JsonObject m = obj("id", id, "mobile", phone, "password", s(r.body, "password"), "name", s(r.body, "name"),
                "email", s(r.body, "email"), "birthday", birthday(s(r.body, "birthday")), "sex", s(r.body, "sex"),
                "card_no", String.format("2000000%06d", n), "group_id", "G1", "group_name", "一般會員", "points", 0,
                "phone_carrier", "", "invitation_code", UUID.randomUUID().toString().substring(0, 6).toUpperCase(),
                "default_store", "", "payment_password", "", "point_logs", new JsonArray(), "acckey", UUID.randomUUID().toString());
        members.put(id, m);
        codes.remove(phone);
        return noContent();
    }

    /** yyyy-MM-dd, or none: "" or the profile screen's "empty". */
    private static String birthday(String v) {
        v = v.equals("empty") ? "" : v.replace('/', '-');
        if (!v.isEmpty() && !v.matches("\\d{4}-\\d{2}-\\d{2}")) throw new Fail(400, "生日格式錯誤");
        return v;
    }

    private Resp updateMember(Req r) {
        JsonObject m = member(r), b = r.body;
        if (b.has("phone_carrier") && !s(b, "phone_carrier").isEmpty() && !s(b, "phone_carrier").matches("/[0-9A-Z.+-]{7}")) {
            throw new Fail(400, "手機載具格式錯誤");
        }
        if (b.has("birthday")) m.addProperty("birthday", birthday(s(b, "birthday")));
        for (String k : new String[]{"name", "email", "sex", "zip", "address", "phone_carrier"}) {
            if (b.has(k)) m.addProperty(k, s(b, k));
        }
        if (b.has("tel")) m.addProperty("telephone", s(b, "tel"));
        return ok(obj("message", "更新成功"));
    }

    private Resp changePassword(Req r) {
        JsonObject m = member(r);
        if (!s(m, "password").equals(s(r.body, "old_password"))) throw new Fail(400, "舊密碼錯誤");
        if (!s(r.body, "new_password").equals(s(r.body, "confirm_new_password"))) throw new Fail(400, "新密碼與確認密碼不一致");
        if (s(r.body, "new_password").length() < 6) throw new Fail(400, "密碼長度至少6碼");
        m.addProperty("password", s(r.body, "new_password"));
        return noContent();
    }

    private String newCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        return code;
    }

    private Resp verification(Req r) {
        String phone = phone(r.q("phone_number"));
        if (findMember(phone) != null) throw new Fail(409, "此手機號碼已註冊");
        return ok(obj("verify_code", newCode(phone)));
    }

    private Resp sendCode(Req r) {
        String phone = phone(s(r.body, "phone_number"));
        if (findMember(phone) == null) throw new Fail(404, "此手機號碼尚未註冊");
        newCode(phone);
        return noContent();
    }

    private void checkCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone))) throw new Fail(400, "驗證碼錯誤");
    }

    private Resp forgetPassword(Req r) {
        String phone = s(r.body, "phone_number");
        checkCode(phone, s(r.body, "verification_code"));
        JsonObject m = findMember(phone);
        if (m == null) throw new Fail(404, "此手機號碼尚未註冊");
        if (s(r.body, "new_password").length() < 6) throw new Fail(400, "密碼長度至少6碼");
        m.addProperty("password", s(r.body, "new_password"));
        codes.remove(phone);
        return noContent();
    }

    // ------------------------------------------------------------------ start-up data, stores, menu

    private Resp cities(Req r) {
        JsonArray out = new JsonArray();
        String area = r.q("area");
        for (JsonElement e : seed.getAsJsonArray("cities")) {
            JsonObject c = e.getAsJsonObject();
            if (!s(c, "area_id").equals(area)) continue;
            out.add(obj("id", s(c, "id"), "name", s(c, "name"), "area_id", area, "area_name", s(o(seed, "areas"), area),
                    "position", out.size() + 1));
        }
        return ok(obj("cities", out));
    }

    private Resp news(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("news")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            if (!r.q("category_id").isEmpty() && !s(c, "category_id").equals(r.q("category_id"))) continue;
            JsonArray info = new JsonArray();
            for (JsonElement i : a(c, "info")) {
                if (s(i.getAsJsonObject(), "subject").contains(r.q("keyword"))) info.add(i);
            }
            c.add("info", info);
            out.add(c);
        }
        return ok(obj("news", out));
    }

    private JsonObject store(String id) {
        for (JsonElement e : seed.getAsJsonArray("stores")) {
            if (s(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        throw new Fail(404, "沒有門市資料");
    }

    private static JsonObject storeJson(JsonObject st) {
        return obj("id", s(st, "id"), "name", s(st, "name"), "phone", s(st, "phone"), "profile", s(st, "profile"),
                "location", st.get("location"), "purchase_type", st.get("purchase_type"), "can_use_receipt", st.get("can_use_receipt"));
    }

    private Resp stores(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("stores")) {
            JsonObject st = e.getAsJsonObject();
            if ((r.q("area").isEmpty() || s(st, "area").equals(r.q("area"))) && (r.q("city").isEmpty() || s(st, "city").equals(r.q("city")))
                    && (r.q("purchase_type").isEmpty() || st.get("purchase_type").toString().contains(r.q("purchase_type")))) {
                out.add(storeJson(st));
            }
        }
        return ok(out);
    }

    private Resp defaultStore(Req r) {
        JsonObject m = member(r);
        return ok(s(m, "default_store").isEmpty() ? new JsonArray() : array(storeJson(store(s(m, "default_store")))));
    }

    private Resp setDefaultStore(Req r) {
        JsonObject m = member(r);
        m.addProperty("default_store", s(store(s(r.body, "id")), "id"));
        return noContent();
    }

    private int setting(String key) {
        return o(seed, "settings").get(key).getAsInt();
    }

    private int pointSetting(String key) {
        return o(seed, "points").get(key).getAsInt();
    }

    private Resp availableTimes(Req r) {
        JsonObject st = store(r.q("store_id"));
        LocalDate today = LocalDate.now(), date;
        try {
            date = r.q("pickup_date").isEmpty() ? today : LocalDate.parse(r.q("pickup_date"));
        } catch (RuntimeException e) {
            throw new Fail(400, "日期格式錯誤");
        }
        JsonArray out = new JsonArray();
        boolean closed = a(st, "closed_days").contains(new JsonPrimitive(date.getDayOfWeek().getValue()));
        if (date.isBefore(today) || date.isAfter(today.plusDays(setting("available_days"))) || closed) {
            return ok(obj("available_times", out));
        }
        int step = setting("time_interval");
        LocalTime close = LocalTime.parse(s(st, "close")), t = LocalTime.parse(s(st, "open"));
        if (date.equals(today)) {
            LocalTime now = timeOfDay != null ? timeOfDay : LocalTime.now();
            LocalTime ready = now.plusMinutes(setting("preparation_time"));
            if (ready.isBefore(now)) return ok(obj("available_times", out));
            if (ready.isAfter(t)) t = ready;
        }
        int minutes = t.getHour() * 60 + t.getMinute() + (t.getSecond() > 0 ? 1 : 0);
        for (int m = (minutes + step - 1) / step * step; m <= close.getHour() * 60 + close.getMinute() && m < 24 * 60; m += step) {
            out.add(obj("time", String.format("%02d:%02d", m / 60, m % 60)));
        }
        return ok(obj("available_times", out));
    }

    private Resp saleMethods(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : a(store(r.q("store_id")), "sale_methods")) {
            out.add(obj("type", e.getAsString(), "name", s(o(seed, "sale_method_names"), e.getAsString())));
        }
        return ok(obj("sale_methods", out));
    }

    private Resp categories(Req r) {
        JsonObject st = store(r.q("store_id"));
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            String type = s(c, "purchase_type");
            if ((r.q("purchase_type").isEmpty() || type.equals(r.q("purchase_type"))) && st.get("purchase_type").toString().contains(type)) {
                out.add(obj("id", s(c, "id"), "name", s(c, "name"), "title", s(c, "name")));
            }
        }
        return ok(obj("category", out));
    }

    private JsonObject product(String id) {
        for (JsonElement e : seed.getAsJsonArray("products")) {
            if (s(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        throw new Fail(404, "查無商品 " + id);
    }

    private static boolean onSale(JsonObject p, String time) {
        return time.isEmpty() || ((s(p, "sale_start").isEmpty() || s(p, "sale_start").compareTo(time) <= 0)
                && (s(p, "sale_end").isEmpty() || s(p, "sale_end").compareTo(time) >= 0));
    }

    private JsonObject productJson(JsonObject p) {
        JsonArray cats = new JsonArray();
        for (JsonElement c : a(p, "categories")) {
            for (JsonElement e : seed.getAsJsonArray("categories")) {
                if (s(e.getAsJsonObject(), "id").equals(c.getAsString())) cats.add(obj("id", c.getAsString(), "title", s(e.getAsJsonObject(), "name")));
            }
        }
        return obj("id", s(p, "id"), "title", s(p, "title"), "second_title", "", "description", s(p, "description"),
                "introduction", s(p, "introduction"), "memo", "", "brand", "", "origin", "", "spec", "", "tags", "", "element", "",
                "img", url + "/img/" + s(p, "id") + ".png", "price", p.get("price"), "special_price", "", "enable", true,
                "spend_points", 0, "spec_url", "", "EC_url", "", "sale_start", s(p, "sale_start"), "sale_end", s(p, "sale_end"),
                "barcode", "", "abbreviated_title", "", "app_product_name", "", "unit", "", "spec_html", "", "tax_sign", "",
                "tax", 0.0, "can_redeemed", false, "can_get_points", true, "is_package", b(p, "is_package"), "is_combo", false,
                "is_combo_item", false, "is_stop_sale", b(p, "is_stop_sale"), "is_hidden", false, "caloric", "",
                "categories", cats, "description_url", "", "promotion_content", "", "combo_price", 0);
    }

    private Resp products(Req r) {
        List<String> ids = null;
        if (!r.q("id").isEmpty()) ids = Arrays.asList(r.q("id"));
        if (!r.q("id_list").isEmpty()) {
            ids = new ArrayList<>();
            try {
                String text = new String(Base64.getMimeDecoder().decode(r.q("id_list").replace(' ', '+')), StandardCharsets.UTF_8);
                for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) ids.add(e.getAsString());
            } catch (RuntimeException e) {
                throw new Fail(400, "id_list 格式錯誤");
            }
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            if ((ids == null || ids.contains(s(p, "id"))) && onSale(p, r.q("pickup_time"))
                    && (r.q("category_id").isEmpty() || a(p, "categories").contains(new JsonPrimitive(r.q("category_id"))))) {
                out.add(productJson(p));
            }
        }
        return ok(obj("products", out));
    }

    private JsonObject taste(String id) {
        JsonObject t = o(o(seed, "tastes"), id);
        if (t.size() == 0) throw new Fail(400, "查無口味 " + id);
        return t;
    }

    private Resp tastes(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement id : a(product(r.q("product_id")), "tastes")) out.add(taste(id.getAsString()));
        return ok(obj("tastes", out));
    }

    private Resp packs(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : a(product(r.q("product_id")), "packs")) {
            JsonObject pk = e.getAsJsonObject();
            JsonArray items = new JsonArray();
            for (JsonElement i : a(pk, "items")) {
                JsonObject p = product(s(i.getAsJsonObject(), "product_id"));
                items.add(obj("product_id", s(p, "id"), "title", s(p, "title"), "price", p.get("price"),
                        "plus_price", i.getAsJsonObject().has("plus_price") ? i.getAsJsonObject().get("plus_price") : 0, "image_url", url + "/img/" + s(p, "id") + ".png",
                        "is_stop_sale", b(p, "is_stop_sale") || !onSale(p, r.q("pickup_time"))));
            }
            out.add(obj("pack_suit_id", s(pk, "pack_suit_id"), "title", s(pk, "title"), "quantity", pk.get("quantity").getAsInt(),
                    "price", 0, "pack_price_type", s(pk, "pack_price_type"), "image_url", "", "items", items));
        }
        return ok(obj("packs", out));
    }

    private Resp recommended(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement id : seed.getAsJsonArray("recommend_products")) {
            JsonObject p = product(id.getAsString());
            if (onSale(p, r.q("pickup_time"))) out.add(productJson(p));
        }
        return ok(obj("products", out));
    }

    // ------------------------------------------------------------------ orders

    private static JsonObject money(double v) {
        return obj("amount", v, "currency_code", "TWD", "formatted_amount", fmt(v));
    }

    private static JsonObject item(String id, String title, int quantity, double unit, double total, String ticketNo,
                                   String note, JsonArray groups, int serial) {
        return obj("id", id, "title", title, "quantity", quantity, "special_instructions", note,
                "price", obj("unit_price", money(unit), "total_price", money(total)), "ticket_no", ticketNo,
                "is_hidden", false, "redeem_point", 0, "serial_number", serial, "selected_modifier_groups", groups);
    }

    private JsonObject myOrder(JsonObject m, String id) {
        JsonObject o = orders.get(id);
        if (o == null || !s(o, "_member").equals(s(m, "id"))) throw new Fail(404, "查無訂單");
        return o;
    }

    private static JsonObject orderJson(JsonObject o) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_") && !(e.getKey().equals("good_status") && s(o, "good_status").isEmpty())) {
                out.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return out;
    }

    private boolean usable(JsonObject t) {
        String today = LocalDate.now().format(SLASH);
        return s(t, "use_time").isEmpty() && s(t, "begin_date").compareTo(today) <= 0 && s(t, "end_date").compareTo(today) >= 0;
    }

    private Resp upsertOrder(Req r) {
        JsonObject m = member(r), b = r.body;
        String id = s(b, "id");
        JsonObject o;
        if (id.isEmpty()) {
            int n = ++seq;
            id = "O" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("-%04d", n);
            o = obj("id", id, "display_id", String.format("A%03d", n % 1000), "current_state", "CREATED", "paid", false,
                    "good_status", "", "_member", s(m, "id"), "_create_at", LocalDateTime.now().format(DT));
        } else {
            o = myOrder(m, id);
            if (!s(o, "current_state").equals("CREATED") || b(o, "paid")) throw new Fail(409, "訂單已成立，無法修改");
        }
        JsonObject st = store(s(o(b, "store"), "id"));
        JsonArray items = new JsonArray();
        double total = 0;
        boolean mainItem = false;
        for (JsonElement e : a(o(b, "cart"), "items")) {
            if (!e.isJsonObject() || !s(e.getAsJsonObject(), "ticket_no").isEmpty()) continue;
            JsonObject it = e.getAsJsonObject(), p = product(s(it, "id"));
            int quantity = (int) d(it, "quantity");
            if (quantity <= 0) throw new Fail(400, "商品數量錯誤");
            if (b(p, "is_stop_sale")) throw new Fail(400, s(p, "title") + " 已停售");
            double unit = d(p, "price");
            JsonArray groups = new JsonArray();
            for (JsonElement ge : a(it, "selected_modifier_groups")) {
                JsonObject g = ge.getAsJsonObject(), taste = taste(s(g, "id"));
                if (!a(p, "tastes").contains(new JsonPrimitive(s(g, "id")))) throw new Fail(400, s(p, "title") + " 沒有口味 " + s(g, "id"));
                JsonArray selected = new JsonArray();
                for (JsonElement se : a(g, "selected_items")) {
                    JsonObject choice = null;
                    for (JsonElement ti : a(taste, "items")) {
                        if (s(ti.getAsJsonObject(), "id").equals(s(se.getAsJsonObject(), "id"))) choice = ti.getAsJsonObject();
                    }
                    if (choice == null) throw new Fail(400, "查無口味 " + s(se.getAsJsonObject(), "id"));
                    unit += d(choice, "price");
                    selected.add(item(s(choice, "id"), s(choice, "title"), 1, d(choice, "price"), d(choice, "price"), "", "",
                            new JsonArray(), selected.size() + 1));
                }
                if (b(taste, "is_mutually_exclusive") && selected.size() > 1) throw new Fail(400, s(taste, "title") + " 只能單選");
                groups.add(obj("id", s(taste, "id"), "title", s(taste, "title"), "type", "", "pack_suit_id", "",
                        "combo_taste", false, "selected_items", selected, "removed_items", new JsonArray()));
            }
            mainItem |= !b(it, "is_additional_product");
            items.add(item(s(p, "id"), s(p, "title"), quantity, unit, unit * quantity, "", s(it, "special_instructions"),
                    groups, items.size() + 1));
            total += unit * quantity;
        }
        if (items.size() == 0) throw new Fail(400, "購物車沒有商品");
        if (!mainItem) throw new Fail(400, "購物車已無主項商品，請清空購物車");
        if (total > setting("maximum_order_amount")) throw new Fail(400, "訂單金額超過上限");

        double cash = 0;
        String ticketId = "";
        if (a(b, "tickets").size() > 0) {
            ticketId = s(a(b, "tickets").get(0).getAsJsonObject(), "number");
            JsonObject t = tickets.get(ticketId);
            if (t == null || !s(t, "member_id").equals(s(m, "id")) || !usable(t)) throw new Fail(400, "此票券無法使用");
            if (s(t, "kind").equals("CASH")) {
                cash = d(t, "price");
                if (cash > total) throw new Fail(400, "交易金額不應為負數");
            } else {
                JsonObject p = product(s(t, "product_id"));
                items.add(item(s(p, "id"), s(p, "title"), 1, d(p, "price"), 0, ticketId, "", new JsonArray(), items.size() + 1));
            }
        }
        int balance = m.get("points").getAsInt(), exchange = 0;
        if (b(b, "exchang_points_for_cash")) exchange = (int) Math.min(balance / pointSetting("exchange_rate"), Math.floor(total - cash));
        int use = exchange * pointSetting("exchange_rate");
        double fee = Math.max(0, total - cash - exchange);
        int add = (int) (fee / pointSetting("earn_per"));

        String payType = a(b, "payments").size() > 0 ? s(a(b, "payments").get(0).getAsJsonObject(), "type") : "";
        if (!payType.isEmpty() && !PAY_TYPES.contains(payType)) throw new Fail(400, "不支援的付款方式");
        JsonArray payments = new JsonArray();
        if (!payType.isEmpty() && fee > 0) payments.add(obj("type", payType, "payment_amount", (int) Math.round(fee)));
        if (cash > 0) payments.add(obj("type", "CASH_TICKET", "payment_amount", (int) cash));
        if (exchange > 0) payments.add(obj("type", "POINT_DISCOUNT_AMOUNT", "payment_amount", exchange));

        JsonObject c = o(b, "customer"), rc = o(b, "receipt");
        String device = s(b, "client_device").isEmpty() ? "APP" : s(b, "client_device");
        o.addProperty("client_device", device);
        String type = s(b, "type");
        for (Map.Entry<String, JsonElement> e : o(seed, "sale_method_names").entrySet()) {
            if (e.getValue().getAsString().equals(type)) type = e.getKey();
        }
        o.addProperty("type", type);
        o.addProperty("table_number", s(b, "table_number"));
        o.addProperty("placed_at", s(b, "placed_at").isEmpty() ? LocalDateTime.now().format(DT) : s(b, "placed_at"));
        o.addProperty("pickup_at", s(b, "pickup_at"));
        o.addProperty("special_instructions", s(b, "special_instructions"));
        o.add("store", obj("id", s(st, "id"), "name", s(st, "name")));
        o.add("customer", obj("name", s(c, "name").isEmpty() ? s(m, "name") : s(c, "name"),
                "mobile", s(c, "mobile").isEmpty() ? s(m, "mobile") : s(c, "mobile"), "address", s(c, "address")));
        o.add("cart", obj("items", items));
        o.add("charges", obj("sub_total", money(total), "total", money(total), "discount", money(cash + exchange),
                "total_discharge", money(0 - (cash + exchange)), "total_fee", money(fee),
                "points", obj("before_transaction", balance, "exchange_amount", exchange, "use", use,
                        "after_transaction", balance - use + add, "add", add)));
        o.add("payments", payments);
        o.add("receipt", obj("tax_ID_number", s(rc, "tax_ID_number"), "npoban", s(rc, "npoban"), "carrier_type", s(rc, "carrier_type"),
                "carrier", s(rc, "carrier"), "receipt_number", "", "random_number", "", "title", "", "begin_ym", "", "end_ym", "",
                "AESKey", "", "take_number", false));
        o.addProperty("_ticket", ticketId);
        o.addProperty("_pay_type", payType);
        orders.put(id, o);
        return ok(obj("id", id, "current_state", "CREATED", "create_at", s(o, "_create_at"), "is_get_receipt", false));
    }

    private static double fee(JsonObject o) {
        return o(o(o, "charges"), "total_fee").get("amount").getAsDouble();
    }

    private void pointLog(JsonObject m, JsonObject o, String type, int points) {
        a(m, "point_logs").add(obj("store_name", s(o(o, "store"), "name"), "order_id", s(o, "id"),
                "date_time", LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME).substring(0, 19),
                "order_amount", s(o(o(o, "charges"), "total"), "formatted_amount"), "point_type", type,
                "bonuspt_point", String.valueOf(points)));
    }

    private void confirmOrder(JsonObject o, String payType, String transactionId) {
        double fee = fee(o);
        if (fee > 0) {
            if (payType.isEmpty()) throw new Fail(400, "請選擇付款方式");
            if (!PAY_TYPES.contains(payType)) throw new Fail(400, "不支援的付款方式");
            if (GATEWAYS.contains(payType) && !gatewayPaid.contains(s(o, "id"))) throw new Fail(402, "付款尚未完成");
        }
        JsonObject m = members.get(s(o, "_member")), points = o(o(o, "charges"), "points");
        int use = points.get("use").getAsInt(), add = points.get("add").getAsInt();
        if (m.get("points").getAsInt() < use) throw new Fail(400, "紅利點數不足");
        if (!s(o, "_ticket").isEmpty()) {
            JsonObject t = tickets.get(s(o, "_ticket"));
            if (!usable(t)) throw new Fail(400, "此票券無法使用");
            t.addProperty("use_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss")));
        }
        m.addProperty("points", m.get("points").getAsInt() - use + add);
        if (use > 0) pointLog(m, o, "exchange", use);
        if (add > 0) pointLog(m, o, "new_consumption", add);
        JsonArray payments = new JsonArray();
        if (fee > 0) payments.add(obj("type", payType, "payment_amount", (int) Math.round(fee), "transaction_id", transactionId));
        for (JsonElement e : a(o, "payments")) {
            if (!PAY_TYPES.contains(s(e.getAsJsonObject(), "type"))) payments.add(e);
        }
        o.add("payments", payments);
        o.addProperty("paid", true);
    }

    private Resp confirm(Req r) {
        JsonObject o = myOrder(member(r), s(r.body, "id"));
        if (!s(o, "current_state").equals("CREATED")) throw new Fail(409, "訂單狀態無法付款");
        if (b(o, "paid")) return noContent();
        String payType = s(o, "_pay_type"), tx = "";
        for (JsonElement e : a(r.body, "payments")) {
            JsonObject p = e.getAsJsonObject();
            if (!s(p, "type").equals("CASH_TICKET") && !s(p, "type").equals("POINT_DISCOUNT_AMOUNT")) {
                payType = s(p, "type");
                tx = s(p, "transaction_id");
            }
        }
        confirmOrder(o, payType, tx);
        return noContent();
    }

    private Resp cancel(Req r) {
        JsonObject m = member(r), o = myOrder(m, s(r.body, "order_id"));
        if (!s(o, "current_state").equals("CREATED")) throw new Fail(409, "訂單已由門市處理，無法取消");
        if (b(o, "paid")) {
            JsonObject points = o(o(o, "charges"), "points");
            int use = points.get("use").getAsInt(), add = points.get("add").getAsInt();
            m.addProperty("points", m.get("points").getAsInt() + use - add);
            if (use > 0) pointLog(m, o, "exchange_sell_back", use);
            if (add > 0) pointLog(m, o, "sales_return_reduction", add);
            if (!s(o, "_ticket").isEmpty()) tickets.get(s(o, "_ticket")).remove("use_time");
            for (JsonElement e : cardsOf(m)) {
                JsonObject card = e.getAsJsonObject();
                if (s(card, "CardToken").equals(s(o, "_card"))) {
                    card.addProperty("AvailableAmount", fmt(d(card, "AvailableAmount") + fee(o)));
                }
            }
        }
        o.addProperty("current_state", "CANCELLED");
        return noContent();
    }

    private Resp pickup(Req r) {
        JsonObject o = myOrder(member(r), s(r.body, "order_id"));
        String state = s(o, "current_state");
        if (!b(o, "paid") || !(state.equals("ACCEPTED") || state.equals("COMPLETED"))) throw new Fail(409, "訂單目前無法取餐");
        o.addProperty("current_state", "PICKED_UP");
        return noContent();
    }

    private Resp goodStatus(Req r) {
        JsonObject o = myOrder(member(r), s(r.body, "order_id"));
        if (!s(o(o, "store"), "id").equals(s(r.body, "shop_id"))) throw new Fail(400, "門市與訂單不符");
        if (!s(o, "good_status").equals("ARRIVED") || !s(r.body, "good_status").equals("PICKED_UP")) throw new Fail(409, "商品尚未到貨");
        o.addProperty("good_status", "PICKED_UP");
        return noContent();
    }

    private Resp orderList(Req r) {
        JsonObject m = member(r);
        String devices = r.q("client_device");
        List<String> wanted = new ArrayList<>();
        if (devices.startsWith("[")) {
            for (JsonElement e : JsonParser.parseString(devices).getAsJsonArray()) wanted.add(e.getAsString());
        } else if (!devices.isEmpty()) {
            wanted.add(devices);
        }
        JsonArray out = new JsonArray();
        for (JsonObject o : orders.values()) {
            String at = s(o, "_create_at"), device = s(o, "client_device");
            if (!s(o, "_member").equals(s(m, "id")) || (!r.q("start_date").isEmpty() && at.compareTo(r.q("start_date")) < 0)
                    || (!r.q("end_date").isEmpty() && at.compareTo(r.q("end_date")) > 0)
                    || (!wanted.isEmpty() && !wanted.contains(device.equals("掃碼下單") ? "APP" : device))
                    || (!r.q("status").isEmpty() && !r.q("status").equals("ALL") && !r.q("status").equals(s(o, "current_state")))) {
                continue;
            }
            out.add(obj("id", s(o, "id"), "current_state", s(o, "current_state"), "paid", b(o, "paid"), "store", o.get("store"),
                    "create_at", at, "order_type", s(o, "type"), "pickup_at", s(o, "pickup_at"), "client_device", device,
                    "takeno", s(o, "display_id"), "payments", o.get("payments")));
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = out.size() - 1; i >= 0; i--) newestFirst.add(out.get(i));
        return ok(obj("orders", newestFirst));
    }

    // ------------------------------------------------------------------ tickets, points

    private JsonObject ticketJson(JsonObject t, boolean canUse) {
        boolean cash = s(t, "kind").equals("CASH");
        String product = s(t, "product_id").isEmpty() ? "" : s(product(s(t, "product_id")), "title");
        return obj("id", s(t, "id"), "external_id", "", "name", s(t, "name"), "description", s(t, "description"),
                "desciption", s(t, "description"), "ticket_type", cash ? "折價券" : "兌換券", "ticket_kind", s(t, "kind"),
                "type", cash ? "CASH_TICKET" : "PRODUCT_TICKET", "kind", s(t, "kind"),
                "image_url", s(t, "image_url"), "product_name", product, "begin_date", s(t, "begin_date"),
                "end_date", s(t, "end_date"), "use_time", s(t, "use_time"), "price", (int) d(t, "price"), "points", 0,
                "can_use", canUse, "can_transfer", false, "is_hidden_ticket_no", false);
    }

    private Resp ticketList(Req r) {
        JsonObject m = member(r);
        if (!r.q("type").equals("USABLE") && !r.q("type").equals("APP")) throw new Fail(400, "票券類型錯誤");
        String today = LocalDate.now().format(SLASH);
        JsonArray out = new JsonArray();
        for (JsonObject t : tickets.values()) {
            if (s(t, "member_id").equals(s(m, "id")) && s(t, "use_time").isEmpty() && s(t, "end_date").compareTo(today) >= 0) {
                out.add(ticketJson(t, usable(t)));
            }
        }
        return ok(obj("tickets", out));
    }

    private Resp useTicket(Req r) {
        JsonObject m = member(r), t = tickets.get(s(r.body, "ticket_id"));
        if (t == null || !s(t, "member_id").equals(s(m, "id")) || !usable(t)) throw new Fail(400, "此票券無法使用");
        t.addProperty("use_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss")));
        return noContent();
    }

    private Resp ticketRecords(Req r) {
        JsonObject m = member(r);
        JsonArray out = new JsonArray();
        for (JsonObject t : tickets.values()) {
            if (s(t, "member_id").equals(s(m, "id")) && !s(t, "use_time").isEmpty()) out.add(ticketJson(t, false));
        }
        return ok(obj("tickets", out));
    }

    private Resp pointRecords(Req r) {
        JsonObject m = member(r);
        JsonArray out = new JsonArray();
        for (JsonElement e : a(m, "point_logs")) {
            String at = s(e.getAsJsonObject(), "date_time").replace('T', ' ');
            if ((r.q("start_date").isEmpty() || at.compareTo(r.q("start_date")) >= 0) && (r.q("end_date").isEmpty() || at.compareTo(r.q("end_date")) <= 0)) {
                out.add(e);
            }
        }
        return ok(obj("logs", out, "points_expire", array(obj("dead_line", LocalDate.now().getYear() + "-12-31 23:59:59",
                "expired_point", String.valueOf(m.get("points").getAsInt())))));
    }

    // ------------------------------------------------------------------ house card wallet

    private JsonArray cardsOf(JsonObject m) {
        return cards.computeIfAbsent(s(m, "id"), k -> new JsonArray());
    }

    private JsonObject card(JsonObject m, String token) {
        for (JsonElement e : cardsOf(m)) {
            if (s(e.getAsJsonObject(), "CardToken").equals(token)) return e.getAsJsonObject();
        }
        throw new Fail(404, "查無卡片");
    }

    private JsonObject defaultCard(JsonObject m) {
        for (JsonElement e : cardsOf(m)) {
            if (b(e.getAsJsonObject(), "IsDefault")) return e.getAsJsonObject();
        }
        return new JsonObject();
    }

    private static JsonObject wrap(JsonElement resultData) {
        return obj("RtnCode", "0000", "RtnMessage", "", "TimeStamp", String.valueOf(System.currentTimeMillis() / 1000), "Random", "",
                "CheckSum", "", "ResponseParams", obj("ResultCode", "0000", "ResultMessage", "", "ResultData", resultData));
    }

    private Resp cardList(Req r) {
        JsonObject m = member(r), out = wrap(cardsOf(m));
        out.add("OriRequestParams", obj("ApiVer", "", "ApposId", "", "TransNo", "", "RequestParams", obj("MemberId", s(m, "id")),
                "TimeStamp", "", "Random", "", "CheckSum", ""));
        return ok(out);
    }

    private Resp setDefaultCard(Req r) {
        JsonObject m = member(r), chosen = card(m, s(r.body, "CardToken"));
        for (JsonElement e : cardsOf(m)) e.getAsJsonObject().addProperty("IsDefault", e == chosen);
        return noContent();
    }

    private Resp deleteCard(Req r) {
        JsonObject m = member(r), gone = card(m, s(r.body, "CardToken"));
        JsonArray list = cardsOf(m);
        list.remove(gone);
        if (b(gone, "IsDefault") && list.size() > 0) list.get(0).getAsJsonObject().addProperty("IsDefault", true);
        return ok(new JsonObject());
    }

    private Resp cardPage(Req r) {
        JsonObject m = member(r);
        return ok(wrap(obj("CardAuthUrl", url + "/mwd/bind?member=" + s(m, "id") + "&session=" + UUID.randomUUID())));
    }

    private Resp payCode(Req r) {
        JsonObject m = member(r);
        card(m, r.q("CardToken"));
        String barcode = "PAY" + String.format("%09d", random.nextInt(1000000000));
        return ok(obj("QRCode", obj("Barcode", barcode, "VipId", s(m, "card_no")).toString()));
    }

    private Resp cardPay(Req r) {
        JsonObject m = member(r), b = r.body, o = myOrder(m, s(b, "MerchantTradeNo")), card = card(m, s(b, "CardToken"));
        long cents = Math.round(d(b, "TradeAmount"));
        String retCode = "00", retMsg = "授權成功", auth = "";
        if (b(o, "paid") || o.has("_card")) {
            retCode = "94";
            retMsg = "訂單已付款";
        } else if (cents != Math.round(fee(o) * 100)) {
            retCode = "13";
            retMsg = "交易金額不符";
        } else if (d(card, "AvailableAmount") * 100 < cents) {
            retCode = "51";
            retMsg = "可用餘額不足";
        } else if (!gatewayPaid.contains(s(o, "id"))) {
            retCode = "05";
            retMsg = "交易未經授權";
        } else {
            auth = String.format("A%05d", ++seq);
            card.addProperty("AvailableAmount", fmt(d(card, "AvailableAmount") - cents / 100.0));
            o.addProperty("_card", s(card, "CardToken"));
            cardPayments.add(obj("id", "T" + auth.substring(1), "shop_name", s(o(o, "store"), "name"),
                    "date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")), "price", fmt(cents / 100.0),
                    "credit_card_name", s(card, "CardName"), "credit_card_no", s(card, "CardNumber"), "auth_code", auth,
                    "status", "授權成功", "_member", s(m, "id")));
        }
        return ok(wrap(obj("RetCode", retCode, "RetMsg", retMsg, "AuthIdResp", auth, "CardNumber", s(card, "CardNumber"),
                "CardToken", s(card, "CardToken"), "TradeAmount", String.valueOf(cents), "PayAmount", retCode.equals("00") ? String.valueOf(cents) : "0",
                "MerchantTradeNo", s(o, "id"), "AvailableAmount", s(card, "AvailableAmount"))));
    }

    private Resp cardHistory(Req r) {
        JsonObject m = member(r);
        JsonArray out = new JsonArray();
        for (JsonObject t : cardPayments) {
            String day = s(t, "date").substring(0, 10);
            if (s(t, "_member").equals(s(m, "id")) && (r.q("start_date").isEmpty() || day.compareTo(r.q("start_date")) >= 0)
                    && (r.q("end_date").isEmpty() || day.compareTo(r.q("end_date")) <= 0)) {
                out.add(obj("id", s(t, "id"), "shop_name", s(t, "shop_name"), "date", s(t, "date"), "price", s(t, "price")));
            }
        }
        return ok(obj("orders", out));
    }

    private Resp cardHistoryDetail(Req r, String id) {
        JsonObject m = member(r);
        for (JsonObject t : cardPayments) {
            if (s(t, "id").equals(id) && s(t, "_member").equals(s(m, "id"))) return ok(orderJson(t));
        }
        throw new Fail(404, "查無交易紀錄");
    }

    private Resp setPayPassword(Req r) {
        JsonObject m = member(r);
        if (!s(r.body, "payment_password").matches("\\d{6}")) throw new Fail(400, "支付密碼須為6位數字");
        m.addProperty("payment_password", md5(s(r.body, "payment_password")));
        return noContent();
    }

    // ------------------------------------------------------------------ gateways and invoice host

    private JsonObject payableOrder(String id, double amount) {
        JsonObject o = orders.get(id);
        if (o == null) throw new Fail(404, "查無訂單");
        if (b(o, "paid") || !s(o, "current_state").equals("CREATED")) throw new Fail(409, "此訂單已付款");
        if (Math.round(amount) != Math.round(fee(o))) throw new Fail(400, "付款金額不符");
        return o;
    }

    private Resp easyWallet(Req r) {
        JsonObject m = member(r), order = o(r.body, "order");
        try {
            JsonObject o = payableOrder(s(order, "merchantOrderNo"), d(order, "orderAmount"));
            myOrder(m, s(o, "id"));
            String session = "EW" + (++seq);
            sessions.put(session, obj("order", s(o, "id"), "return", s(r.body, "callBackUrl")));
            int amount = (int) Math.round(fee(o));
            return ok(obj("returnCode", "00000", "returnMsg", "", "data", obj("sellerMemberUid", "", "merchantOrderNo", s(o, "id"),
                    "orderNo", session, "paymentNo", "", "orderStatus", "WAIT_PAY", "orderCreateDateTime", LocalDateTime.now().format(DT),
                    "paymentMethod", "", "currency", "TWD", "orderAmount", amount, "point", 0, "paymentAmount", amount, "eventCode", "",
                    "rebateNotApplicableAmount", 0, "cobrandedCode", "", "redirectPaymentUrl", url + "/easy/pay?session=" + session)));
        } catch (Fail f) {
            return ok(obj("returnCode", "E" + f.status, "returnMsg", f.getMessage()));
        }
    }

    private Resp lineReserve(Req r) {
        try {
            if (!s(r.body, "authkey").equals(s(seed, "app_key"))) throw new Fail(401, "authkey 錯誤");
            JsonObject o = payableOrder(s(r.body, "orderId"), d(r.body, "amount"));
            String tx = String.valueOf(2024000000000L + (++seq));
            sessions.put(tx, obj("order", s(o, "id"), "return", s(r.body, "confirmUrl") + "&transactionId=" + tx));
            return ok(obj("returnCode", "0000", "returnMessage", "Success.", "info", obj("transactionId", tx,
                    "paymentAccessToken", String.valueOf(100000000000L + seq), "paymentUrl",
                    obj("web", url + "/line/pay?session=" + tx, "app", "line://pay/payment/" + tx))));
        } catch (Fail f) {
            return ok(obj("returnCode", "1" + f.status, "returnMessage", f.getMessage()));
        }
    }

    private Resp lineConfirm(Req r) {
        String tx = s(r.body, "transactionId");
        JsonObject session = sessions.get(tx);
        if (session == null || !tx.matches("\\d+")) return ok(obj("returnCode", "1150", "returnMessage", "查無交易"));
        JsonObject o = orders.get(s(session, "order"));
        if (!gatewayPaid.contains(s(o, "id"))) return ok(obj("returnCode", "1151", "returnMessage", "付款尚未完成"));
        if (Math.round(d(r.body, "amount")) != Math.round(fee(o))) return ok(obj("returnCode", "1106", "returnMessage", "付款金額不符"));
        return ok(obj("returnCode", "0000", "returnMessage", "Success.", "info", obj("orderId", s(o, "id"), "transactionId", tx,
                "authorizationExinfo", "", "payInfo", array(obj("method", "CREDIT_CARD", "amount", (int) Math.round(fee(o)),
                        "creditCardNickname", "", "creditCardBrand", "VISA", "regKey", "")))));
    }

    private Resp piPay(Req r) {
        try {
            if (!s(r.body, "authkey").equals(s(seed, "app_key"))) throw new Fail(401, "authkey 錯誤");
            JsonObject o = payableOrder(s(r.body, "worder_id"), d(r.body, "money"));
            o.addProperty("_pay_type", "PI_PAY");
            String session = "PI" + (++seq);
            sessions.put(session, obj("order", s(o, "id"), "return", s(r.body, "return_url")));
            String link = url + "/pi/pay?session=" + session;
            return ok(obj("success", true, "data", obj("url", link, "expired_at", LocalDateTime.now().plusMinutes(15).format(DT),
                    "universal_link", link, "android_scheme", "intent://" + link.substring(7) + "#Intent;scheme=http;end")));
        } catch (Fail f) {
            return json(f.status, obj("success", false, "error_message", f.getMessage()));
        }
    }

    private Resp payPage(Req r) {
        JsonObject session = sessions.get(r.q("session"));
        if (session == null || s(session, "order").isEmpty()) return html("付款", "查無付款資料");
        if (!gatewayPaid.contains(s(session, "order"))) return html("付款", "訂單 " + s(session, "order") + " 尚未付款");
        Resp resp = new Resp();
        resp.status = 302;
        resp.location = s(session, "return");
        return resp;
    }

    private Resp donor(String code) {
        for (JsonElement e : seed.getAsJsonArray("donor_organizations")) {
            if (s(e.getAsJsonObject(), "code").equals(code)) return ok(obj("name", s(e.getAsJsonObject(), "name")));
        }
        throw new Fail(404, "查無此捐贈碼");
    }

    private Resp phoneCarrier(Req r) {
        String code = r.q("code");
        if (!code.matches("/[0-9A-Z.+-]{7}")) return ok(obj("code", "400", "isExist", "N", "msg", "手機載具格式錯誤"));
        return ok(obj("code", "200", "isExist", seed.getAsJsonArray("phone_carriers").contains(new JsonPrimitive(code)) ? "Y" : "N"));
    }

    // ------------------------------------------------------------------ JSON helpers

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double d(JsonObject o, String k) {
        try {
            return Double.parseDouble(s(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean b(JsonObject o, String k) {
        return "true".equals(s(o, k));
    }

    static JsonObject o(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static JsonArray a(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonArray array(JsonElement... items) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) out.add(e);
        return out;
    }

    /** Builds an object from key, value pairs; values are strings, numbers, booleans or JSON. */
    static JsonObject obj(Object... kv) {
        JsonObject out = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) out.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) out.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) out.addProperty((String) kv[i], (Boolean) v);
            else out.addProperty((String) kv[i], v == null ? "" : v.toString());
        }
        return out;
    }

    /** A plain number text: 120.0 gives "120", 12.5 gives "12.5". */
    static String fmt(double v) {
        return new BigDecimal(String.valueOf(v)).stripTrailingZeros().toPlainString();
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
