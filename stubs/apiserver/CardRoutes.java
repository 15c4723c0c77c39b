// Stand-in for the company's API server (not available): routes of the home/my area: booth list, news, cards, codes, coupons, records.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The staff card ("4") and canteen card ("5") of each staff member, their balances, the consume
 * codes issued for them and what a till does with a code (pay, recharge), the static offline code,
 * refunds, coupons, records, the physical-card switch and binding a staff card with an SMS code.
 * The staff member is the one of the request's u-token (StaffRoutes.user). State is in memory,
 * loaded from seed-card.json on each reset().
 */
public final class CardRoutes {
    private static final String STAFF = "api/v1/Staff/";
    private static final String CANTEEN = "api/v1/HappyLand/CanTeen/";

    /** Envelope codes of the consume-code check (the screens act on these). */
    public static final int CODE_WAITING = 0;
    public static final int CODE_EXPIRED = 300;
    public static final int CODE_PAID = 301;
    public static final int CODE_REPLACED = 302;
    public static final int CODE_UNKNOWN = 303;
    public static final int CODE_RECHARGED = 305;
    public static final int CODE_PAYING = 309;
    /** A new code asked for within TOO_FAST_MS of the last one: try again shortly. */
    public static final int CODE_TOO_FAST = 41;
    public static final int NO_CARD = 2001;
    public static final int BAD_INPUT = 2002;
    public static final int WRONG_CODE = 2003;
    public static final int NOT_ENOUGH = 2004;

    /** A consume code stays valid this long (the app renews every 60 s). */
    public static final long CODE_LIFE_MS = 90_000;
    public static final long TOO_FAST_MS = 3_000;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    private static volatile State state;

    static final class Card {
        String cardno;
        String type;
        String mobile;
        BigDecimal balance;
        boolean enable = true;
        String qrCode;
    }

    static final class Code {
        String code;
        Card card;
        long issuedAt;
        int status = CODE_WAITING;
        BigDecimal money;
    }

    private static final class State {
        final Map<String, Card> cards = new LinkedHashMap<>();
        final Map<String, Code> codes = new HashMap<>();
        final Map<String, String> smsCodes = new HashMap<>();
        /** Staff card records (GetICRecord), newest last. */
        final List<JsonObject> icRecords = new ArrayList<>();
        /** Canteen card records (GetRecordsOfconsumption), newest last. */
        final List<JsonObject> canteenRecords = new ArrayList<>();
        final List<JsonObject> tickets = new ArrayList<>();
        final Map<String, JsonArray> booths = new HashMap<>();
        final Map<Integer, JsonObject> news = new HashMap<>();
        int nextCard = 1;
    }

    private CardRoutes() {
    }

    static void register(ApiServer s) {
        State st = new State();
        JsonObject seed = ApiServer.seed("seed-card.json");
        for (JsonElement e : seed.getAsJsonArray("cards")) {
            JsonObject o = e.getAsJsonObject();
            Card c = new Card();
            c.cardno = o.get("cardno").getAsString();
            c.type = o.get("cardtype").getAsString();
            c.mobile = o.get("mobile").isJsonNull() ? null : o.get("mobile").getAsString();
            c.balance = o.get("balance").getAsBigDecimal();
            c.enable = o.get("enable").getAsBoolean();
            st.cards.put(c.cardno, c);
        }
        for (JsonElement e : seed.getAsJsonArray("records")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            String time = time(System.currentTimeMillis() - o.remove("daysAgo").getAsLong() * 86_400_000L);
            Card c = st.cards.get(o.get("cardno").getAsString());
            if ("4".equals(c.type)) {
                o.addProperty("recdate", time);
                st.icRecords.add(o);
            } else {
                o.addProperty("createTime", time);
                st.canteenRecords.add(o);
            }
        }
        for (JsonElement e : seed.getAsJsonArray("tickets")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            long now = System.currentTimeMillis();
            o.addProperty("makedate", time(now - o.get("startDaysAgo").getAsLong() * 86_400_000L));
            o.addProperty("startdate", time(now - o.remove("startDaysAgo").getAsLong() * 86_400_000L));
            o.addProperty("enddate", time(now + o.remove("endInDays").getAsLong() * 86_400_000L));
            st.tickets.add(o);
        }
        JsonObject booths = seed.getAsJsonObject("booths");
        for (String code : booths.keySet()) {
            JsonArray list = new JsonArray();
            for (JsonElement e : booths.getAsJsonArray(code)) {
                JsonObject b = e.getAsJsonObject().deepCopy();
                b.addProperty("imageUrl", s.file("img/booth/" + b.remove("image").getAsString(), png(b.get("color").getAsInt())));
                b.remove("color");
                list.add(b);
            }
            st.booths.put(code, list);
        }
        for (JsonElement e : seed.getAsJsonArray("news")) {
            st.news.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        state = st;

        // ---- home: banners and news
        s.route("api/v3/Booth/GetList", req -> {
            JsonArray list = st.booths.get(req.str("key"));
            return list == null ? ApiServer.fail(BAD_INPUT, "展位不存在") : ApiServer.ok(list);
        });
        s.route("api/v3/News/GetDetail", req -> {
            JsonObject news = req.body.has("id") ? st.news.get(req.body.get("id").getAsInt()) : null;
            return news == null ? ApiServer.fail(BAD_INPUT, "资讯不存在") : ApiServer.ok(news);
        });

        // ---- the two cards
        s.route(STAFF + "GetMyCard", req -> withUser(req, mobile -> ApiServer.ok(cardJson(find(mobile, "4")))));
        s.route(CANTEEN + "MyCard", req -> withUser(req, mobile -> ApiServer.ok(cardJson(find(mobile, "5")))));
        s.route(CANTEEN + "CreateMealCard", req -> withUser(req, mobile -> {
            if (find(mobile, "5") != null) {
                return ApiServer.fail(BAD_INPUT, "您已申请过饭卡");
            }
            Card c = new Card();
            c.cardno = String.format("5009%08d", st.nextCard++);
            c.type = "5";
            c.mobile = mobile;
            c.balance = BigDecimal.ZERO;
            st.cards.put(c.cardno, c);
            return ApiServer.ok(cardJson(c));
        }));

        // ---- consume codes: issued per card, checked by the app, used by a till (pay/recharge)
        s.route(STAFF + "Getconsumecode", req -> withCard(req, "4", "cardno", card -> issue(card)));
        s.route(CANTEEN + "GetConsumecode", req -> withCard(req, "5", "cardno", card -> issue(card)));
        s.route(STAFF + "Checkconsumecode", req -> withCard(req, "4", "cardno", card -> check(card, req.str("consumecode"))));
        s.route(CANTEEN + "CheckConsumecode", req -> withCard(req, "5", "cardno", card -> check(card, req.str("consumecode"))));
        s.route(CANTEEN + "CreateStaticConsumecode", req -> withCard(req, "5", "cardno", card -> {
            card.qrCode = newCode("6");
            JsonObject o = new JsonObject();
            o.addProperty("consumecode", card.qrCode);
            return ApiServer.ok(o);
        }));

        // ---- canteen balance back to the staff member's account
        s.route(CANTEEN + "RefundBalance", req -> withCard(req, "5", "mealCard", card -> {
            if (isBlank(req.str("refundAccount"))) {
                return ApiServer.fail(BAD_INPUT, "请输入提现账号");
            }
            BigDecimal amount = req.body.has("amount") ? req.body.get("amount").getAsBigDecimal() : BigDecimal.ZERO;
            if (amount.signum() <= 0 || amount.compareTo(card.balance) != 0) {
                return ApiServer.fail(BAD_INPUT, "提现金额须为饭卡全部余额");
            }
            card.balance = BigDecimal.ZERO;
            st.canteenRecords.add(canteenRecord(card, 1, -1, "提现", amount));
            return ApiServer.ok("提现申请已提交");
        }));

        // ---- records and coupons, paged by pageindex (from 1) / pagesize
        s.route(STAFF + "GetICRecord", req -> withCard(req, "4", "cardno", card -> {
            if (!card.mobile.equals(req.str("phoneno"))) {
                return ApiServer.fail(BAD_INPUT, "手机号与卡不符");
            }
            long from = day(req.str("startdate"));
            long to = day(req.str("enddate"));
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject r : newestFirst(st.icRecords)) {
                long d = day(r.get("recdate").getAsString());
                if (r.get("cardno").getAsString().equals(card.cardno) && (from < 0 || d >= from) && (to < 0 || d <= to)) {
                    mine.add(r);
                }
            }
            return ApiServer.ok(page(mine, req));
        }));
        s.route(CANTEEN + "GetRecordsOfconsumption", req -> withUser(req, mobile -> {
            Card card = find(mobile, "5");
            if (card == null) {
                return ApiServer.fail(NO_CARD, "请先申请饭卡");
            }
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject r : newestFirst(st.canteenRecords)) {
                if (r.get("cardno").getAsString().equals(card.cardno)) {
                    mine.add(r);
                }
            }
            return ApiServer.ok(page(mine, req));
        }));
        s.route(STAFF + "GetTicticket", req -> withCard(req, "4", "cardno", card -> {
            int want = req.body.has("state") ? req.body.get("state").getAsInt() : 0;
            String now = time(System.currentTimeMillis());
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject t : st.tickets) {
                if (!t.get("cardno").getAsString().equals(card.cardno)) {
                    continue;
                }
                // 1 used, 3 expired (end date passed), 2 unused
                int ticketState = t.get("used").getAsBoolean() ? 1 : t.get("enddate").getAsString().compareTo(now) < 0 ? 3 : 2;
                if (ticketState == want) {
                    JsonObject o = t.deepCopy();
                    o.remove("used");
                    o.addProperty("state", ticketState);
                    mine.add(o);
                }
            }
            JsonObject all = new JsonObject();
            all.addProperty("cardno", card.cardno);
            all.add("tickets", page(mine, req));
            return ApiServer.ok(all);
        }));

        // ---- physical staff card on/off, binding a staff card with an SMS code
        s.route(STAFF + "ICrealcardadjust", req -> withCard(req, "4", "cardno", card -> {
            String want = req.str("state");
            if (!"0".equals(want) && !"1".equals(want)) {
                return ApiServer.fail(BAD_INPUT, "状态错误");
            }
            card.enable = "1".equals(want);
            return ApiServer.ok(card.enable ? "实体卡已启用" : "实体卡已禁用");
        }));
        s.route("api/v2/Login/GetSmsCode", req -> withUser(req, mobile -> {
            if (!mobile.equals(req.str("mobile"))) {
                return ApiServer.fail(BAD_INPUT, "手机号码不正确");
            }
            st.smsCodes.put(mobile, String.format("%06d", RANDOM.nextInt(1_000_000)));
            return ApiServer.ok("验证码已发送");
        }));
        s.route(STAFF + "BindStaffCard", req -> withUser(req, mobile -> {
            String sms = st.smsCodes.get(mobile);
            if (sms == null || !sms.equals(req.str("yzm"))) {
                return ApiServer.fail(WRONG_CODE, "验证码错误");
            }
            if (find(mobile, "4") != null) {
                return ApiServer.fail(BAD_INPUT, "您已绑定员工卡");
            }
            Card card = st.cards.get(req.str("cardno"));
            if (card == null || !"4".equals(card.type) || card.mobile != null) {
                return ApiServer.fail(NO_CARD, "卡号不存在或已被绑定");
            }
            card.mobile = mobile;
            st.smsCodes.remove(mobile);
            return ApiServer.ok("绑定成功");
        }));
    }

    // ---------------------------------------------------------------- what a till does (tests)

    /** The SMS code last sent to mobile (GetSmsCode), or null. */
    public static synchronized String lastSmsCode(String mobile) {
        return state.smsCodes.get(mobile);
    }

    /** The latest consume code issued for cardno that is still waiting, or null. */
    public static synchronized String lastCode(String cardno) {
        Code last = null;
        for (Code c : state.codes.values()) {
            if (c.card.cardno.equals(cardno) && c.status == CODE_WAITING && (last == null || c.issuedAt >= last.issuedAt)) {
                last = c;
            }
        }
        return last == null ? null : last.code;
    }

    /** A till starts taking payment with code: checks answer 309 until pay/recharge. */
    public static synchronized boolean startPaying(String code) {
        Code c = state.codes.get(code);
        if (c == null || c.status != CODE_WAITING) {
            return false;
        }
        c.status = CODE_PAYING;
        return true;
    }

    /**
     * A till takes amount with a consume code (or a canteen card's static offline code): the card
     * balance goes down and a record is written. False when the code is not usable or the balance
     * is short.
     */
    public static synchronized boolean pay(String code, BigDecimal amount) {
        Card card = state.codes.containsKey(code) ? state.codes.get(code).card : staticCard(code);
        if (card == null || !usable(code) || card.balance.compareTo(amount) < 0) {
            return false;
        }
        card.balance = card.balance.subtract(amount);
        settle(code, CODE_PAID, amount);
        if ("4".equals(card.type)) {
            state.icRecords.add(icRecord(card, "消费", amount));
        } else {
            state.canteenRecords.add(canteenRecord(card, 1, 2, "消费", amount));
        }
        return true;
    }

    /** A till tops up the staff card with amount through its consume code (check answers 305). */
    public static synchronized boolean recharge(String code, BigDecimal amount) {
        Code c = state.codes.get(code);
        if (c == null || !usable(code) || !"4".equals(c.card.type)) {
            return false;
        }
        c.card.balance = c.card.balance.add(amount);
        settle(code, CODE_RECHARGED, amount);
        state.icRecords.add(icRecord(c.card, "充值", amount));
        return true;
    }

    /** Balance of a card, or null. */
    public static synchronized BigDecimal balance(String cardno) {
        Card c = state.cards.get(cardno);
        return c == null ? null : c.balance;
    }

    /** Whether the physical card is enabled. */
    public static synchronized boolean enabled(String cardno) {
        return state.cards.get(cardno).enable;
    }

    /** The card of type ("4" staff, "5" canteen) of the staff member with mobile, or null. */
    public static synchronized String cardOf(String mobile, String type) {
        Card c = find(mobile, type);
        return c == null ? null : c.cardno;
    }

    // ---------------------------------------------------------------- internals

    private interface UserAction {
        Object run(String mobile);
    }

    private interface CardAction {
        Object run(Card card);
    }

    private static Object withUser(ApiServer.Request req, UserAction action) {
        JsonObject staff = StaffRoutes.user(req);
        if (staff == null) {
            return StaffRoutes.needLogin();
        }
        synchronized (CardRoutes.class) {
            return action.run(staff.get("mobile").getAsString());
        }
    }

    /** The request's card (body key) must be the user's card of that type. */
    private static Object withCard(ApiServer.Request req, String type, String key, CardAction action) {
        return withUser(req, mobile -> {
            Card card = state.cards.get(req.str(key));
            if (card == null || !type.equals(card.type) || !mobile.equals(card.mobile)) {
                return ApiServer.fail(NO_CARD, "卡号错误");
            }
            return action.run(card);
        });
    }

    private static Card find(String mobile, String type) {
        for (Card c : state.cards.values()) {
            if (type.equals(c.type) && mobile.equals(c.mobile)) {
                return c;
            }
        }
        return null;
    }

    private static JsonObject cardJson(Card c) {
        JsonObject o = new JsonObject();
        if (c == null) {
            o.addProperty("isEmptyCard", true);
            return o;
        }
        o.addProperty("cardno", c.cardno);
        o.addProperty("totalmoney", c.balance);
        o.addProperty("cardtype", c.type);
        o.addProperty("qrCode", c.qrCode);
        o.addProperty("isEmptyCard", false);
        o.addProperty("isEnable", c.enable);
        return o;
    }

    /** A new code for the card; the card's earlier waiting codes are replaced. */
    private static Object issue(Card card) {
        long now = System.currentTimeMillis();
        for (Code c : state.codes.values()) {
            if (c.card == card && c.status == CODE_PAYING) {
                return ApiServer.fail(CODE_PAYING, "消费码正在使用中");
            }
            if (c.card == card && c.status == CODE_WAITING && now - c.issuedAt < TOO_FAST_MS) {
                return ApiServer.fail(CODE_TOO_FAST, "消费码刷新太频繁，请稍后");
            }
        }
        for (Code c : state.codes.values()) {
            if (c.card == card && c.status == CODE_WAITING) {
                c.status = CODE_REPLACED;
            }
        }
        Code code = new Code();
        code.code = newCode("4".equals(card.type) ? "8" : "7");
        code.card = card;
        code.issuedAt = now;
        state.codes.put(code.code, code);
        JsonObject o = new JsonObject();
        o.addProperty("cardNO", card.cardno);
        o.addProperty("consumecode", code.code);
        return ApiServer.ok(o);
    }

    private static Object check(Card card, String consumecode) {
        Code c = consumecode == null ? null : state.codes.get(consumecode);
        if (c == null || c.card != card) {
            return ApiServer.fail(CODE_UNKNOWN, "消费码不存在");
        }
        if (c.status == CODE_WAITING && System.currentTimeMillis() - c.issuedAt > CODE_LIFE_MS) {
            c.status = CODE_EXPIRED;
        }
        JsonObject o = new JsonObject();
        o.addProperty("consumecode", c.code);
        o.addProperty("money", c.money == null ? BigDecimal.ZERO : c.money);
        switch (c.status) {
            case CODE_WAITING:
                return ApiServer.ok(o);
            case CODE_PAID:
                return envelope(CODE_PAID, "支付成功", o);
            case CODE_RECHARGED:
                return envelope(CODE_RECHARGED, "充值成功", o);
            case CODE_PAYING:
                return envelope(CODE_PAYING, "支付中", o);
            case CODE_EXPIRED:
                return envelope(CODE_EXPIRED, "消费码已过期", o);
            default:
                return envelope(CODE_REPLACED, "消费码已失效", o);
        }
    }

    private static JsonObject envelope(int code, String msg, JsonObject content) {
        JsonObject o = ApiServer.fail(code, msg);
        o.add("content", content);
        return o;
    }

    private static Card staticCard(String code) {
        for (Card c : state.cards.values()) {
            if (code.equals(c.qrCode)) {
                return c;
            }
        }
        return null;
    }

    private static boolean usable(String code) {
        Code c = state.codes.get(code);
        if (c == null) {
            return staticCard(code) != null;
        }
        return (c.status == CODE_WAITING || c.status == CODE_PAYING) && System.currentTimeMillis() - c.issuedAt <= CODE_LIFE_MS;
    }

    private static void settle(String code, int status, BigDecimal amount) {
        Code c = state.codes.get(code);
        if (c != null) {
            c.status = status;
            c.money = amount;
        }
    }

    private static JsonObject icRecord(Card card, String type, BigDecimal amount) {
        JsonObject o = new JsonObject();
        o.addProperty("cardno", card.cardno);
        o.addProperty("consumetype", type);
        o.addProperty("recdate", time(System.currentTimeMillis()));
        o.addProperty("totalmoney", amount);
        return o;
    }

    private static JsonObject canteenRecord(Card card, int type, int evenType, String evenTypeName, BigDecimal amount) {
        JsonObject o = new JsonObject();
        o.addProperty("cardno", card.cardno);
        o.addProperty("type", type);
        o.addProperty("evenType", evenType);
        o.addProperty("typeName", "饭卡");
        o.addProperty("evenTypeName", evenTypeName);
        o.addProperty("createTime", time(System.currentTimeMillis()));
        o.addProperty("balance", card.balance);
        o.addProperty("amount", amount);
        return o;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> records) {
        List<JsonObject> list = new ArrayList<>(records);
        java.util.Collections.reverse(list);
        return list;
    }

    private static JsonArray page(List<JsonObject> items, ApiServer.Request req) {
        int index = req.body.has("pageindex") ? req.body.get("pageindex").getAsInt() : 1;
        int size = req.body.has("pagesize") ? req.body.get("pagesize").getAsInt() : 20;
        JsonArray out = new JsonArray();
        for (int i = Math.max(index - 1, 0) * size; i < items.size() && out.size() < size; i++) {
            out.add(items.get(i));
        }
        return out;
    }

    /** yyyyMMdd of a date text (any separators), or -1 when it has no full date. */
    private static long day(String text) {
        if (text == null) {
            return -1;
        }
        String digits = text.replaceAll("\\D", "");
        return digits.length() < 8 ? -1 : Long.parseLong(digits.substring(0, 8));
    }

    private static String newCode(String prefix) {
        StringBuilder sb = new StringBuilder(prefix);
        while (sb.length() < 18) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    private static String time(long millis) {
        return new SimpleDateFormat(TIME).format(new Date(millis));
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** A small solid PNG standing for a banner picture. */
    private static byte[] png(int rgb) {
        BufferedImage image = new BufferedImage(32, 12, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 12; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
