// Stand-in for the company's API server (not available): the staff service — open token, staff
// accounts (login, verification codes, register, reset/modify password, unlock, my info, logout)
// and the app version check. State is in memory, loaded from seed-staff.json on each reset().
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class StaffRoutes {
    public static final String OPEN_TOKEN_PATH = "api/Open/GetOpenToken";
    private static final String STAFF = "api/v1/Staff/";

    /** Envelope codes of failures. */
    public static final int NOT_LOGGED_IN = 401;
    public static final int BAD_INPUT = 1001;
    public static final int NO_ACCOUNT = 1002;
    public static final int WRONG_PASSWORD = 1003;
    public static final int WRONG_CODE = 1004;
    public static final int ALREADY_REGISTERED = 1005;

    private static final SecureRandom RANDOM = new SecureRandom();

    /** State of the current reset(); replaced on every register. */
    private static volatile State state;

    private static final class State {
        final Map<String, JsonObject> staffByMobile = new LinkedHashMap<>();
        final Map<String, String> codes = new HashMap<>();
        final Map<String, String> tokens = new HashMap<>();
        int nextId = 1;
        String version;
        String description;
        String appUrl;
    }

    private StaffRoutes() {
    }

    static void register(ApiServer s) {
        State st = new State();
        JsonObject seed = ApiServer.seed("seed-staff.json");
        for (JsonElement e : seed.getAsJsonArray("staff")) {
            JsonObject staff = e.getAsJsonObject().deepCopy();
            st.staffByMobile.put(staff.get("mobile").getAsString(), staff);
            st.nextId = Math.max(st.nextId, staff.get("id").getAsInt() + 1);
        }
        JsonObject app = seed.getAsJsonObject("appVersion");
        st.version = app.get("version").getAsString();
        st.description = app.get("description").getAsString();
        st.appUrl = s.file("download/" + app.get("fileName").getAsString(), apkBytes());
        state = st;

        s.route(OPEN_TOKEN_PATH, req -> {
            String token = newToken();
            s.addOpenToken(token);
            JsonObject o = new JsonObject();
            o.addProperty("token_type", "Bearer");
            o.addProperty("access_token", token);
            o.addProperty("expires_in", 7200);
            return o;
        });

        s.route(STAFF + "Login", req -> {
            JsonObject staff = st.staffByMobile.get(req.str("mobile"));
            if (staff == null) {
                return ApiServer.fail(NO_ACCOUNT, "账号不存在");
            }
            if (!staff.get("password").getAsString().equals(req.str("passWord"))) {
                return ApiServer.fail(WRONG_PASSWORD, "密码错误");
            }
            String token = newToken();
            st.tokens.put(token, staff.get("mobile").getAsString());
            JsonObject o = new JsonObject();
            o.addProperty("access_token", token);
            o.addProperty("expires_in", 7200);
            return ApiServer.ok(o);
        });

        s.route(STAFF + "GetYzm", req -> {
            String mobile = req.str("mobile");
            if (isBlank(mobile) || isBlank(req.str("identityCard"))) {
                return ApiServer.fail(BAD_INPUT, "请输入身份证号和手机号码");
            }
            st.codes.put(mobile, String.format("%06d", RANDOM.nextInt(1000000)));
            return ApiServer.ok("验证码已发送");
        });

        s.route(STAFF + "RegisterNext", req -> {
            JsonObject error = checkRegister(st, req);
            return error != null ? error : ApiServer.ok("验证通过");
        });

        s.route(STAFF + "RegisterEnd", req -> {
            JsonObject error = checkRegister(st, req);
            if (error != null) {
                return error;
            }
            String password = req.str("password");
            if (isBlank(password)) {
                return ApiServer.fail(BAD_INPUT, "请设置密码");
            }
            JsonObject staff = new JsonObject();
            staff.addProperty("id", st.nextId++);
            staff.addProperty("name", "");
            staff.addProperty("mobile", req.str("mobile"));
            staff.addProperty("identityCard", req.str("identityCard"));
            staff.addProperty("password", password);
            st.staffByMobile.put(req.str("mobile"), staff);
            st.codes.remove(req.str("mobile"));
            return ApiServer.ok("注册成功");
        });

        s.route(STAFF + "ResetPasswordNext", req -> {
            JsonObject error = checkReset(st, req);
            return error != null ? error : ApiServer.ok("验证通过");
        });

        s.route(STAFF + "ResetPassword", req -> {
            JsonObject error = checkReset(st, req);
            if (error != null) {
                return error;
            }
            String password = req.str("password");
            if (isBlank(password)) {
                return ApiServer.fail(BAD_INPUT, "请设置密码");
            }
            st.staffByMobile.get(req.str("mobile")).addProperty("password", password);
            st.codes.remove(req.str("mobile"));
            return ApiServer.ok("密码已重置");
        });

        s.route(STAFF + "Unlock", req -> {
            JsonObject staff = user(req);
            if (staff == null) {
                return needLogin();
            }
            if (!staff.get("password").getAsString().equals(req.str("password"))) {
                return ApiServer.fail(WRONG_PASSWORD, "密码错误");
            }
            return ApiServer.ok("解锁成功");
        });

        s.route(STAFF + "MyInfo", req -> {
            JsonObject staff = user(req);
            if (staff == null) {
                return needLogin();
            }
            JsonObject info = staff.deepCopy();
            info.remove("password");
            return ApiServer.ok(info);
        });

        s.route(STAFF + "Logout", req -> {
            if (user(req) == null) {
                return needLogin();
            }
            st.tokens.remove(req.header("u-token"));
            return ApiServer.ok("已退出登录");
        });

        s.route(STAFF + "ModifyPassword", req -> {
            JsonObject staff = user(req);
            if (staff == null) {
                return needLogin();
            }
            if (!staff.get("password").getAsString().equals(req.str("oldPassword"))) {
                return ApiServer.fail(WRONG_PASSWORD, "原密码错误");
            }
            String password = req.str("password");
            if (isBlank(password)) {
                return ApiServer.fail(BAD_INPUT, "请输入新密码");
            }
            staff.addProperty("password", password);
            return ApiServer.ok("密码修改成功");
        });

        s.route("api/SystemVersion/GetAppVersion", req -> {
            JsonObject o = new JsonObject();
            o.addProperty("version", st.version);
            o.addProperty("description", st.description);
            o.addProperty("appUrl", st.appUrl);
            return ApiServer.ok(o);
        });
    }

    /** The staff account (mobile, name, identityCard, id, password) of the request's u-token, or null. */
    public static JsonObject user(ApiServer.Request req) {
        String mobile = state.tokens.get(req.header("u-token"));
        return mobile == null ? null : state.staffByMobile.get(mobile);
    }

    /** The failure answered to a call that needs a logged-in staff member. */
    public static JsonObject needLogin() {
        return ApiServer.fail(NOT_LOGGED_IN, "登录已失效，请重新登录");
    }

    /** The verification code last issued for mobile (GetYzm), or null. */
    public static String lastCode(String mobile) {
        return state.codes.get(mobile);
    }

    /** The staff account with this mobile (live object), or null. */
    public static JsonObject staff(String mobile) {
        return state.staffByMobile.get(mobile);
    }

    /** Sets what GetAppVersion answers until the next reset(). */
    public static void setVersion(String version, String description) {
        state.version = version;
        state.description = description;
    }

    public static void setVersion(String version) {
        state.version = version;
    }

    private static JsonObject checkCode(State st, ApiServer.Request req) {
        String mobile = req.str("mobile");
        if (isBlank(mobile) || isBlank(req.str("identityCard"))) {
            return ApiServer.fail(BAD_INPUT, "请输入身份证号和手机号码");
        }
        String code = st.codes.get(mobile);
        if (code == null || !code.equals(req.str("yzm"))) {
            return ApiServer.fail(WRONG_CODE, "验证码错误");
        }
        return null;
    }

    private static JsonObject checkRegister(State st, ApiServer.Request req) {
        JsonObject error = checkCode(st, req);
        if (error != null) {
            return error;
        }
        String idCard = req.str("identityCard");
        if (st.staffByMobile.containsKey(req.str("mobile"))) {
            return ApiServer.fail(ALREADY_REGISTERED, "该手机号已注册");
        }
        for (JsonObject staff : st.staffByMobile.values()) {
            if (idCard.equalsIgnoreCase(staff.get("identityCard").getAsString())) {
                return ApiServer.fail(ALREADY_REGISTERED, "该身份证号已注册");
            }
        }
        return null;
    }

    private static JsonObject checkReset(State st, ApiServer.Request req) {
        JsonObject error = checkCode(st, req);
        if (error != null) {
            return error;
        }
        JsonObject staff = st.staffByMobile.get(req.str("mobile"));
        if (staff == null || !req.str("identityCard").equalsIgnoreCase(staff.get("identityCard").getAsString())) {
            return ApiServer.fail(NO_ACCOUNT, "身份证号与手机号不匹配或账号不存在");
        }
        return null;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A tiny zip standing for the update package. */
    private static byte[] apkBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write("update package stand-in".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
