// Stand-in for the company's API server (not available): routes of the store/errand area, {resultNo,resultRemark,data} envelope.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

// Store accounts log in with the password encoded as the app's EncryptUtils does (MD5, 32 lower-case
// hex digits) and get a store token, which every other call carries as the body field "token".
// Each account belongs to one store; the store's delivery providers are enabled when their status
// is 0. Calling a courier creates an order (status 1 未接单) of that store; orders are listed by
// status (99 = all), newest first, paged by pageIndex (from 1) and pageSize; orders in status 1, 2
// or 8 can be cancelled (status 5).
public final class StoreRoutes {
    private static final String ACCOUNT = "Pad/v3/Account/";
    private static final String HAPPY_LAND = "backapi/v3/HappyLand/";

    /** resultNo of failures. */
    public static final String NO_ACCOUNT = "10000001";
    public static final String WRONG_PASSWORD = "10000002";
    public static final String NOT_LOGGED_IN = "10000003";
    public static final String BAD_INPUT = "20000001";
    public static final String PROVIDER_OFF = "20000002";
    public static final String NO_ORDER = "20000003";
    public static final String NOT_CANCELLABLE = "20000004";

    /** Order status: 1 未接单, 2/8 已接单, 3 已取货, 4 已完成, 5 已取消 (see ErrandRecordAdapter). */
    public static final int WAITING = 1;
    public static final int CANCELLED = 5;
    public static final int ALL = 99;

    private StoreRoutes() {
    }

    private static final class State {
        final Map<String, JsonObject> accounts = new LinkedHashMap<>();
        final Map<Integer, JsonObject> stores = new HashMap<>();
        /** Newest first. */
        final List<JsonObject> orders = new ArrayList<>();
        /** store token → account userName */
        final Map<String, String> tokens = new HashMap<>();
        int nextOrder = 1;
    }

    static void register(ApiServer s) {
        State st = new State();
        JsonObject seed = ApiServer.seed("seed-store.json");
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            st.accounts.put(a.get("userName").getAsString(), a);
        }
        for (JsonElement e : seed.getAsJsonArray("stores")) {
            JsonObject store = e.getAsJsonObject().deepCopy();
            st.stores.put(store.get("id").getAsInt(), store);
        }
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            st.orders.add(e.getAsJsonObject().deepCopy());
        }
        st.orders.sort((a, b) -> b.get("operateTime").getAsString().compareTo(a.get("operateTime").getAsString()));

        s.route(ACCOUNT + "CheckLoginByPwd", req -> {
            JsonObject account = st.accounts.get(req.str("userName"));
            if (account == null) {
                return ApiServer.storeFail(NO_ACCOUNT, "账号不存在");
            }
            String sent = req.str("password");
            if (sent == null || !sent.equalsIgnoreCase(md5(account.get("password").getAsString()))) {
                return ApiServer.storeFail(WRONG_PASSWORD, "账号或密码错误");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            st.tokens.put(token, account.get("userName").getAsString());
            JsonObject data = new JsonObject();
            data.addProperty("token", token);
            return ApiServer.storeOk(data);
        });

        s.route(ACCOUNT + "LoginOut", req -> {
            if (st.tokens.remove(String.valueOf(req.str("token"))) == null) {
                return notLoggedIn();
            }
            return ApiServer.storeOk(null);
        });

        s.route(HAPPY_LAND + "GetStore", req -> {
            JsonObject store = storeOf(st, req);
            return store == null ? notLoggedIn() : ApiServer.storeOk(store.deepCopy());
        });

        s.route(HAPPY_LAND + "CallDelivery", req -> {
            JsonObject store = storeOf(st, req);
            if (store == null) {
                return notLoggedIn();
            }
            int expressType = intOf(req.body, "expressType", 0);
            String statusKey = providerStatusKey(expressType);
            if (statusKey == null) {
                return ApiServer.storeFail(BAD_INPUT, "请选择服务提供商");
            }
            if (!store.has(statusKey) || store.get(statusKey).getAsInt() != 0) {
                return ApiServer.storeFail(PROVIDER_OFF, "该服务商未开通");
            }
            String name = req.str("buyerFullName");
            String phone = req.str("buyerTelephone");
            String address = req.str("buyerFullAddress");
            if (isBlank(name) || isBlank(phone) || isBlank(address)
                    || !req.body.has("buyerLat") || !req.body.has("buyerLng")) {
                return ApiServer.storeFail(BAD_INPUT, "请完善收货地址");
            }
            int cargoType = intOf(req.body, "cargo_type", 0);
            if (cargoType < 1 || cargoType > 3) {
                return ApiServer.storeFail(BAD_INPUT, "请选择物品类型");
            }
            String price = req.str("cargo_price");
            double value;
            try {
                value = Double.parseDouble(price);
            } catch (RuntimeException e) {
                value = -1;
            }
            if (value < 0) {
                return ApiServer.storeFail(BAD_INPUT, "请填写物品价值");
            }
            Date now = new Date();
            JsonObject order = new JsonObject();
            order.addProperty("orderCode", "DL" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(now)
                    + String.format(Locale.ROOT, "%03d", st.nextOrder++));
            order.addProperty("storeId", store.get("id").getAsInt());
            order.addProperty("expressType", expressType);
            order.addProperty("status", WAITING);
            order.addProperty("buyerFullName", name);
            order.addProperty("buyerTelephone", phone);
            order.addProperty("buyerFullAddress", address);
            order.add("buyerLat", req.body.get("buyerLat"));
            order.add("buyerLng", req.body.get("buyerLng"));
            order.addProperty("cargo_type", cargoType);
            order.addProperty("cargo_price", price);
            order.addProperty("dm_name", "");
            order.addProperty("dm_mobile", "");
            order.addProperty("operateTime", time(now));
            order.addProperty("updateTime", time(now));
            st.orders.add(0, order);
            return ApiServer.storeOk(order.get("orderCode").getAsString());
        });

        s.route(HAPPY_LAND + "GetDeliveryList", req -> {
            JsonObject store = storeOf(st, req);
            if (store == null) {
                return notLoggedIn();
            }
            int status = intOf(req.body, "status", ALL);
            int pageIndex = Math.max(1, intOf(req.body, "pageIndex", 1));
            int pageSize = Math.max(1, intOf(req.body, "pageSize", 20));
            List<JsonObject> matches = new ArrayList<>();
            for (JsonObject order : st.orders) {
                if (order.get("storeId").getAsInt() == store.get("id").getAsInt()
                        && (status == ALL || order.get("status").getAsInt() == status)) {
                    matches.add(order);
                }
            }
            JsonArray page = new JsonArray();
            for (int i = (pageIndex - 1) * pageSize; i < Math.min(matches.size(), pageIndex * pageSize); i++) {
                page.add(matches.get(i).deepCopy());
            }
            return ApiServer.storeOk(page);
        });

        s.route(HAPPY_LAND + "CancelDelivery", req -> {
            JsonObject store = storeOf(st, req);
            if (store == null) {
                return notLoggedIn();
            }
            String code = req.str("orderCode");
            for (JsonObject order : st.orders) {
                if (order.get("orderCode").getAsString().equals(code)
                        && order.get("storeId").getAsInt() == store.get("id").getAsInt()) {
                    int status = order.get("status").getAsInt();
                    if (status != 1 && status != 2 && status != 8) {
                        return ApiServer.storeFail(NOT_CANCELLABLE, "订单当前状态不可取消");
                    }
                    order.addProperty("status", CANCELLED);
                    order.addProperty("updateTime", time(new Date()));
                    return ApiServer.storeOk("取消成功");
                }
            }
            return ApiServer.storeFail(NO_ORDER, "订单不存在");
        });
    }

    /** The store of the account whose token the body carries, or null. */
    private static JsonObject storeOf(State st, ApiServer.Request req) {
        String userName = st.tokens.get(String.valueOf(req.str("token")));
        JsonObject account = userName == null ? null : st.accounts.get(userName);
        return account == null ? null : st.stores.get(account.get("storeId").getAsInt());
    }

    private static JsonObject notLoggedIn() {
        return ApiServer.storeFail(NOT_LOGGED_IN, "门店账号未登录或登录已失效");
    }

    /** expressType 1 达达, 2 顺丰, 3 美团同城送, 4 蜂鸟专送 → the store's status field. */
    private static String providerStatusKey(int expressType) {
        switch (expressType) {
            case 1:
                return "dadaStatus";
            case 2:
                return "sfStatus";
            case 3:
                return "meiTuanStatus";
            case 4:
                return "ftimelyDeliveryStatus";
            default:
                return null;
        }
    }

    private static int intOf(JsonObject body, String key, int fallback) {
        JsonElement e = body.get(key);
        if (e == null || e.isJsonNull()) {
            return fallback;
        }
        try {
            return (int) e.getAsDouble();
        } catch (RuntimeException ex) {
            return fallback;
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String time(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(date);
    }

    /** The password encoding the app's store login uses: MD5, 32 lower-case hex digits. */
    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
