// Stand-in for the company's API server (not available): routes of the work table area: customers, addresses, contacts, projects, visits, invoices.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The customers of each staff member (the one of the request's u-token, StaffRoutes.user) with
 * their other contacts, delivery addresses, invoice titles, visit records, projects and project
 * assessments. Lists are paged by pageIndex (from 1) and pageSize, newest first; a project's amount
 * is worked out from its assessments. State is in memory, loaded from seed-customer.json on each
 * reset().
 */
public final class CustomerRoutes {
    private static final String BASE = "api/v1/HappyLand/";

    /** Envelope codes of failures. */
    public static final int BAD_INPUT = 3001;
    public static final int NOT_FOUND = 3002;

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    private static volatile State state;

    private static final class State {
        /** By id; each customer carries "ownerMobile", the staff member it belongs to. */
        final Map<Integer, JsonObject> customers = new LinkedHashMap<>();
        final Map<Integer, JsonObject> contacts = new LinkedHashMap<>();
        final Map<Integer, JsonObject> addresses = new LinkedHashMap<>();
        final Map<Integer, JsonObject> invoices = new LinkedHashMap<>();
        final Map<Integer, JsonObject> visits = new LinkedHashMap<>();
        final Map<Integer, JsonObject> projects = new LinkedHashMap<>();
        /** Every assessment, oldest first; each carries its "projectId". */
        final List<JsonObject> assessments = new ArrayList<>();
        JsonArray purposeOptions = new JsonArray();
        int nextCustomer = 1;
        int nextContact = 1;
        int nextAddress = 1;
        int nextInvoice = 1;
        int nextVisit = 1;
        int nextAssess = 1;
    }

    private CustomerRoutes() {
    }

    static void register(ApiServer s) {
        State st = new State();
        JsonObject seed = ApiServer.seed("seed-customer.json");
        st.nextCustomer = load(seed, "customers", "customerId", st.customers);
        st.nextContact = load(seed, "contacts", "contactsId", st.contacts);
        st.nextAddress = load(seed, "addresses", "addressId", st.addresses);
        st.nextInvoice = load(seed, "invoices", "invoiceId", st.invoices);
        st.nextVisit = load(seed, "visits", "visitId", st.visits);
        load(seed, "projects", "projectId", st.projects);
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("assessments")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("createTime", time(now - o.remove("daysAgo").getAsLong() * 86_400_000L));
            o.addProperty("assessId", st.nextAssess++);
            st.assessments.add(o);
        }
        st.purposeOptions = seed.getAsJsonArray("purposeOptions").deepCopy();
        state = st;

        // ---- customers ----
        staffRoute(s, BASE + "Customer/GetCustomerList", (req, staff) -> {
            String keyWord = req.str("keyWord") == null ? "" : req.str("keyWord").trim();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : newestFirst(st.customers)) {
                if (staff.equals(str(c, "ownerMobile")) && (keyWord.isEmpty() || matches(c, keyWord))) {
                    rows.add(listRow(c));
                }
            }
            return ApiServer.ok(page(rows, req));
        });

        staffRoute(s, BASE + "Customer/GetCustomerDetail", (req, staff) -> {
            JsonObject c = customer(st, staff, intOf(req, "customerId"));
            return c == null ? ApiServer.fail(NOT_FOUND, "客户不存在") : ApiServer.ok(detail(st, c));
        });

        staffRoute(s, BASE + "Customer/SaveCustomer", (req, staff) -> {
            int id = intOf(req, "customerId");
            JsonObject c;
            if (id > 0) {
                c = customer(st, staff, id);
                if (c == null) {
                    return ApiServer.fail(NOT_FOUND, "客户不存在");
                }
            } else {
                c = new JsonObject();
            }
            if (isBlank(req.str("name"))) {
                return ApiServer.fail(BAD_INPUT, "请输入联系人姓名");
            }
            if (isBlank(req.str("companyName")) && isBlank(str(c, "companyName"))) {
                return ApiServer.fail(BAD_INPUT, "请填写公司名称");
            }
            if (id <= 0) {
                id = st.nextCustomer++;
                c.addProperty("customerId", id);
                c.addProperty("code", String.format(Locale.ROOT, "KH%05d", id));
                c.addProperty("ownerMobile", staff);
                st.customers.put(id, c);
            }
            c.addProperty("name", req.str("name"));
            c.addProperty("mobile", orEmpty(req.str("mobile")));
            c.addProperty("telephone", orEmpty(req.str("telephone")));
            c.addProperty("remark", orEmpty(req.str("remark")));
            c.addProperty("address", orEmpty(req.str("cusAddress")));
            c.addProperty("addressDetail", orEmpty(req.str("cusAddressDetail")));
            c.addProperty("cusLatitude", dblOf(req, "cusLatitude"));
            c.addProperty("cusLongitude", dblOf(req, "cusLongitude"));
            if (isBlank(str(c, "companyName"))) {
                // The company name cannot change once set (the app locks the field).
                c.addProperty("companyName", req.str("companyName"));
            }
            c.addProperty("companyAddress", orEmpty(req.str("companyAddress")));
            c.addProperty("companyAddressDetail", orEmpty(req.str("companyAddressDetail")));
            c.addProperty("companyLatitude", dblOf(req, "companyLatitude"));
            c.addProperty("companyLongitude", dblOf(req, "companyLongitude"));
            return ApiServer.ok(detail(st, c));
        });

        // ---- other contacts ----
        staffRoute(s, BASE + "Contacts/GetCustomerContacts", (req, staff) -> list(st, req, staff, st.contacts,
                o -> fields(o, "contactsId", "name", "mobile")));

        staffRoute(s, BASE + "Contacts/GetCustomerContactsById", (req, staff) -> byId(st, req, staff, st.contacts, "contactsId",
                o -> fields(o, "contactsId", "name", "mobile", "telephone", "latitude", "longitude", "address",
                        "addressDetail", "remark")));

        staffRoute(s, BASE + "Contacts/SaveCustomerContacts", (req, staff) -> save(st, req, staff, st.contacts, "contactsId", o -> {
            if (isBlank(req.str("name"))) {
                return "请输入姓名";
            }
            if (isBlank(req.str("mobile"))) {
                return "请输入移动号码";
            }
            for (String key : new String[]{"name", "mobile", "telephone", "address", "addressDetail", "remark"}) {
                o.addProperty(key, orEmpty(req.str(key)));
            }
            o.addProperty("latitude", dblOf(req, "latitude"));
            o.addProperty("longitude", dblOf(req, "longitude"));
            return null;
        }));

        staffRoute(s, BASE + "Contacts/DeleteContacts", (req, staff) -> delete(st, req, staff, st.contacts, "contactsId"));

        // ---- delivery addresses ----
        staffRoute(s, BASE + "CustomerAddress/GetCustomerAddressByCustomerId", (req, staff) -> list(st, req, staff, st.addresses,
                o -> fields(o, "addressId", "name", "mobile", "address", "addressDetail", "provinceId", "cityId",
                        "districtId")));

        staffRoute(s, BASE + "CustomerAddress/GetCustomerAddressById", (req, staff) -> byId(st, req, staff, st.addresses, "addressId",
                o -> fields(o, "addressId", "name", "mobile", "address", "addressDetail", "provinceId", "cityId",
                        "districtId")));

        staffRoute(s, BASE + "CustomerAddress/SaveCustomerAddress", (req, staff) -> save(st, req, staff, st.addresses, "addressId", o -> {
            if (isBlank(req.str("name")) || isBlank(req.str("mobile"))) {
                return "请输入姓名和手机号";
            }
            if (intOf(req, "provinceId") <= 0 || intOf(req, "cityId") <= 0 || intOf(req, "districtId") <= 0) {
                return "请选择地址";
            }
            if (isBlank(req.str("addressDetail"))) {
                return "请输入详细地址";
            }
            for (String key : new String[]{"name", "mobile", "address", "addressDetail"}) {
                o.addProperty(key, orEmpty(req.str(key)));
            }
            for (String key : new String[]{"provinceId", "cityId", "districtId"}) {
                o.addProperty(key, intOf(req, key));
            }
            return null;
        }));

        staffRoute(s, BASE + "CustomerAddress/DeleteAddress", (req, staff) -> delete(st, req, staff, st.addresses, "addressId"));

        // ---- invoice titles ----
        staffRoute(s, BASE + "CustomerInvoice/GetInvoiceList", (req, staff) -> list(st, req, staff, st.invoices,
                o -> fields(o, "invoiceId", "title", "titleType", "taxNo")));

        staffRoute(s, BASE + "CustomerInvoice/GetCustomerInvoiceById", (req, staff) -> byId(st, req, staff, st.invoices, "invoiceId",
                o -> fields(o, "invoiceId", "titleType", "title", "taxNo", "bankAccount", "addressAdnPhone", "email",
                        "mobile")));

        staffRoute(s, BASE + "CustomerInvoice/SaveCustomerInvoice", (req, staff) -> save(st, req, staff, st.invoices, "invoiceId", o -> {
            int titleType = intOf(req, "titleType");
            if (titleType != 1 && titleType != 2) {
                return "请选择抬头类型";
            }
            if (isBlank(req.str("title"))) {
                return "请填写发票抬头";
            }
            if (titleType == 1 && isBlank(req.str("taxNo"))) {
                return "请填写税号";
            }
            if (isBlank(req.str("email"))) {
                return "请填写正确的邮箱";
            }
            o.addProperty("titleType", titleType);
            for (String key : new String[]{"title", "taxNo", "bankAccount", "addressAdnPhone", "email", "mobile"}) {
                o.addProperty(key, orEmpty(req.str(key)));
            }
            return null;
        }));

        staffRoute(s, BASE + "CustomerInvoice/DeleteInvoice", (req, staff) -> delete(st, req, staff, st.invoices, "invoiceId"));

        // ---- visits ----
        staffRoute(s, BASE + "Visit/GetVisitPurposeOption", (req, staff) -> ApiServer.ok(st.purposeOptions));

        staffRoute(s, BASE + "Visit/GetCustomerVisitByPage", (req, staff) -> {
            int customerId = intOf(req, "customerId");
            if (customer(st, staff, customerId) == null) {
                return ApiServer.fail(NOT_FOUND, "客户不存在");
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject v : st.visits.values()) {
                if (intOf(v, "customerId") == customerId) {
                    rows.add(fields(v, "visitId", "visitTime", "purposeDesc", "summary"));
                }
            }
            // Latest visit first; the same day keeps the newer record first.
            rows.sort((a, b) -> {
                int byTime = str(b, "visitTime").compareTo(str(a, "visitTime"));
                return byTime != 0 ? byTime : Integer.compare(intOf(b, "visitId"), intOf(a, "visitId"));
            });
            return ApiServer.ok(page(rows, req));
        });

        staffRoute(s, BASE + "Visit/GetCustomerVisitById", (req, staff) -> {
            JsonObject v = st.visits.get(intOf(req, "visitId"));
            JsonObject c = v == null ? null : customer(st, staff, intOf(v, "customerId"));
            if (c == null) {
                return ApiServer.fail(NOT_FOUND, "拜访记录不存在");
            }
            JsonObject o = fields(v, "visitId", "purpose", "visitYear", "purposeDesc", "visitTime", "summary");
            o.addProperty("customerCode", str(c, "code"));
            o.addProperty("customerName", str(c, "name"));
            o.addProperty("customerCompany", str(c, "companyName"));
            return ApiServer.ok(o);
        });

        staffRoute(s, BASE + "Visit/SaveCustomerVisit", (req, staff) -> {
            int customerId = intOf(req, "customerId");
            if (customer(st, staff, customerId) == null) {
                return ApiServer.fail(NOT_FOUND, "客户不存在");
            }
            JsonObject option = purposeOption(st, intOf(req, "purpose"), intOf(req, "visitYear"));
            if (option == null) {
                return ApiServer.fail(BAD_INPUT, "请选择拜访目的");
            }
            if (isBlank(req.str("visitTime"))) {
                return ApiServer.fail(BAD_INPUT, "请选择拜访时间");
            }
            int visitId = intOf(req, "visitId");
            JsonObject v;
            if (visitId > 0) {
                v = st.visits.get(visitId);
                if (v == null || intOf(v, "customerId") != customerId) {
                    return ApiServer.fail(NOT_FOUND, "拜访记录不存在");
                }
            } else {
                visitId = st.nextVisit++;
                v = new JsonObject();
                v.addProperty("visitId", visitId);
                v.addProperty("customerId", customerId);
                st.visits.put(visitId, v);
            }
            v.addProperty("purpose", intOf(option, "purpose"));
            v.addProperty("visitYear", intOf(option, "visitYear"));
            v.addProperty("purposeDesc", str(option, "purposeDesc"));
            v.addProperty("visitTime", req.str("visitTime"));
            v.addProperty("summary", orEmpty(req.str("summary")));
            return ApiServer.ok("保存成功");
        });

        // ---- projects and assessments ----
        staffRoute(s, BASE + "Project/GetCustomerProject", (req, staff) -> {
            int customerId = intOf(req, "customerId");
            if (customer(st, staff, customerId) == null) {
                return ApiServer.fail(NOT_FOUND, "客户不存在");
            }
            JsonArray rows = new JsonArray();
            for (JsonObject p : st.projects.values()) {
                if (intOf(p, "customerId") == customerId) {
                    JsonObject o = fields(p, "projectId", "name");
                    o.addProperty("amount", amount(st, intOf(p, "projectId")));
                    rows.add(o);
                }
            }
            return ApiServer.ok(rows);
        });

        staffRoute(s, BASE + "Project/GetProjectAssess", (req, staff) -> {
            int projectId = intOf(req, "projectId");
            if (project(st, staff, projectId) == null) {
                return ApiServer.fail(NOT_FOUND, "项目不存在");
            }
            List<JsonObject> rows = new ArrayList<>();
            for (int i = st.assessments.size() - 1; i >= 0; i--) {
                JsonObject a = st.assessments.get(i);
                if (intOf(a, "projectId") == projectId) {
                    rows.add(fields(a, "assessId", "amount", "createTime", "assessType"));
                }
            }
            return ApiServer.ok(page(rows, req));
        });

        staffRoute(s, BASE + "Project/SaveProjectAssess", (req, staff) -> {
            int projectId = intOf(req, "projectId");
            if (project(st, staff, projectId) == null) {
                return ApiServer.fail(NOT_FOUND, "项目不存在");
            }
            BigDecimal amount;
            try {
                amount = new BigDecimal(orEmpty(req.str("amount")).trim());
            } catch (NumberFormatException e) {
                return ApiServer.fail(BAD_INPUT, "请输入正确的预估金额");
            }
            int type = intOf(req, "assessType");
            if (type < 1 || type > 3) {
                return ApiServer.fail(BAD_INPUT, "请选择预估类型");
            }
            if (amount.signum() < 0) {
                return ApiServer.fail(BAD_INPUT, "请输入正确的预估金额");
            }
            JsonObject a = new JsonObject();
            a.addProperty("assessId", st.nextAssess++);
            a.addProperty("projectId", projectId);
            a.addProperty("amount", amount.setScale(2, RoundingMode.HALF_UP));
            a.addProperty("assessType", type);
            a.addProperty("createTime", time(System.currentTimeMillis()));
            st.assessments.add(a);
            return ApiServer.ok("保存成功");
        });
    }

    // ---------------------------------------------------------------- helpers for tests

    /** Adds a customer for the staff member with this mobile; returns its id. */
    public static int addCustomer(String staffMobile, String name, String mobile, String companyName) {
        State st = state;
        int id = st.nextCustomer++;
        JsonObject c = new JsonObject();
        c.addProperty("customerId", id);
        c.addProperty("code", String.format(Locale.ROOT, "KH%05d", id));
        c.addProperty("ownerMobile", staffMobile);
        c.addProperty("name", name);
        c.addProperty("mobile", mobile);
        c.addProperty("telephone", "");
        c.addProperty("remark", "");
        c.addProperty("address", "");
        c.addProperty("addressDetail", "");
        c.addProperty("companyName", companyName);
        c.addProperty("companyAddress", "");
        c.addProperty("companyAddressDetail", "");
        for (String key : new String[]{"cusLatitude", "cusLongitude", "companyLatitude", "companyLongitude"}) {
            c.addProperty(key, 0.0);
        }
        st.customers.put(id, c);
        return id;
    }

    /** The stored customer with this id (live object), or null. */
    public static JsonObject customer(int customerId) {
        return state.customers.get(customerId);
    }

    /** The stored rows of one kind ("contacts", "addresses", "invoices", "visits") of a customer. */
    public static List<JsonObject> rowsOf(String kind, int customerId) {
        State st = state;
        Map<Integer, JsonObject> map = "contacts".equals(kind) ? st.contacts : "addresses".equals(kind) ? st.addresses
                : "invoices".equals(kind) ? st.invoices : st.visits;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : map.values()) {
            if (intOf(o, "customerId") == customerId) {
                rows.add(o);
            }
        }
        return rows;
    }

    /** Empties the visit purpose options until the next reset(). */
    public static void clearPurposeOptions() {
        state.purposeOptions = new JsonArray();
    }

    /** The amount of a project as GetCustomerProject answers it. */
    public static BigDecimal projectAmount(int projectId) {
        return amount(state, projectId);
    }

    // ---------------------------------------------------------------- internals

    private interface Filler {
        /** Fills o from the request; returns an error message, or null when all is well. */
        String fill(JsonObject o);
    }

    private interface View {
        JsonObject of(JsonObject o);
    }

    /** A customer's rows of one kind, newest first, paged. */
    private static Object list(State st, ApiServer.Request req, String staff, Map<Integer, JsonObject> map, View view) {
        int customerId = intOf(req, "customerId");
        if (customer(st, staff, customerId) == null) {
            return ApiServer.fail(NOT_FOUND, "客户不存在");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : newestFirst(map)) {
            if (intOf(o, "customerId") == customerId) {
                rows.add(view.of(o));
            }
        }
        return ApiServer.ok(page(rows, req));
    }

    private static Object byId(State st, ApiServer.Request req, String staff, Map<Integer, JsonObject> map, String idKey, View view) {
        JsonObject o = owned(st, staff, map, intOf(req, idKey));
        return o == null ? ApiServer.fail(NOT_FOUND, "记录不存在") : ApiServer.ok(view.of(o));
    }

    /** Creates (id absent or 0) or updates (id > 0) one row of a customer. */
    private static Object save(State st, ApiServer.Request req, String staff, Map<Integer, JsonObject> map, String idKey, Filler filler) {
        int customerId = intOf(req, "customerId");
        if (customer(st, staff, customerId) == null) {
            return ApiServer.fail(NOT_FOUND, "客户不存在");
        }
        int id = intOf(req, idKey);
        JsonObject o;
        if (id > 0) {
            o = owned(st, staff, map, id);
            if (o == null || intOf(o, "customerId") != customerId) {
                return ApiServer.fail(NOT_FOUND, "记录不存在");
            }
            o = o.deepCopy();
        } else {
            o = new JsonObject();
            o.addProperty("customerId", customerId);
        }
        String error = filler.fill(o);
        if (error != null) {
            return ApiServer.fail(BAD_INPUT, error);
        }
        if (id <= 0) {
            id = nextId(st, idKey);
            o.addProperty(idKey, id);
        }
        map.put(id, o);
        return ApiServer.ok("保存成功");
    }

    private static Object delete(State st, ApiServer.Request req, String staff, Map<Integer, JsonObject> map, String idKey) {
        int id = intOf(req, idKey);
        if (owned(st, staff, map, id) == null) {
            return ApiServer.fail(NOT_FOUND, "记录不存在");
        }
        map.remove(id);
        return ApiServer.ok("删除成功");
    }

    private static int nextId(State st, String idKey) {
        switch (idKey) {
            case "contactsId":
                return st.nextContact++;
            case "addressId":
                return st.nextAddress++;
            default:
                return st.nextInvoice++;
        }
    }

    /** A row whose customer belongs to the staff member, or null. */
    private static JsonObject owned(State st, String staff, Map<Integer, JsonObject> map, int id) {
        JsonObject o = map.get(id);
        return o != null && customer(st, staff, intOf(o, "customerId")) != null ? o : null;
    }

    private static JsonObject customer(State st, String staff, int customerId) {
        JsonObject c = st.customers.get(customerId);
        return c != null && staff.equals(str(c, "ownerMobile")) ? c : null;
    }

    private static JsonObject project(State st, String staff, int projectId) {
        JsonObject p = st.projects.get(projectId);
        return p != null && customer(st, staff, intOf(p, "customerId")) != null ? p : null;
    }

    private static JsonObject purposeOption(State st, int purpose, int visitYear) {
        for (JsonElement e : st.purposeOptions) {
            JsonObject o = e.getAsJsonObject();
            if (intOf(o, "purpose") == purpose && intOf(o, "visitYear") == visitYear) {
                return o;
            }
        }
        return null;
    }

    /**
     * Replays the project's assessments oldest first: type 1 (first or new forecast) sets the
     * amount, type 2 adds to it, type 3 takes from it.
     */
    private static BigDecimal amount(State st, int projectId) {
        BigDecimal amount = BigDecimal.ZERO;
        for (JsonObject a : st.assessments) {
            if (intOf(a, "projectId") != projectId) {
                continue;
            }
            BigDecimal value = a.get("amount").getAsBigDecimal();
            switch (intOf(a, "assessType")) {
                case 1:
                    amount = value;
                    break;
                case 2:
                    amount = amount.add(value);
                    break;
                case 3:
                    amount = amount.subtract(value);
                    break;
                default:
                    break;
            }
        }
        return amount.setScale(2, RoundingMode.HALF_UP);
    }

    private static JsonObject listRow(JsonObject c) {
        return fields(c, "customerId", "code", "name", "mobile", "telephone", "remark", "address", "addressDetail",
                "companyName", "cusLatitude", "cusLongitude", "companyLatitude", "companyLongitude");
    }

    private static JsonObject detail(State st, JsonObject c) {
        JsonObject o = fields(c, "customerId", "code", "name", "mobile", "telephone", "cusLatitude", "cusLongitude",
                "address", "addressDetail", "remark", "companyName", "companyLatitude", "companyLongitude",
                "companyAddress", "companyAddressDetail");
        int id = intOf(c, "customerId");
        o.addProperty("contactsCount", count(st.contacts, id));
        o.addProperty("deliveryCount", count(st.addresses, id));
        o.addProperty("invoiceCount", count(st.invoices, id));
        return o;
    }

    private static int count(Map<Integer, JsonObject> map, int customerId) {
        int n = 0;
        for (JsonObject o : map.values()) {
            if (intOf(o, "customerId") == customerId) {
                n++;
            }
        }
        return n;
    }

    private static boolean matches(JsonObject c, String keyWord) {
        for (String key : new String[]{"name", "mobile", "telephone", "companyName", "code"}) {
            String v = str(c, key);
            if (v != null && v.contains(keyWord)) {
                return true;
            }
        }
        return false;
    }

    /** The rows of a map keyed by id, highest (newest) id first. */
    private static List<JsonObject> newestFirst(Map<Integer, JsonObject> map) {
        List<Integer> ids = new ArrayList<>(map.keySet());
        ids.sort((a, b) -> Integer.compare(b, a));
        List<JsonObject> rows = new ArrayList<>();
        for (Integer id : ids) {
            rows.add(map.get(id));
        }
        return rows;
    }

    /** Page pageIndex (from 1) of pageSize rows; an index past the end gives an empty page. */
    private static JsonArray page(List<JsonObject> rows, ApiServer.Request req) {
        int pageIndex = Math.max(1, intOf(req, "pageIndex"));
        int pageSize = intOf(req, "pageSize") <= 0 ? 20 : intOf(req, "pageSize");
        JsonArray out = new JsonArray();
        for (int i = (pageIndex - 1) * pageSize; i < rows.size() && i < pageIndex * pageSize; i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    private static JsonObject fields(JsonObject o, String... keys) {
        JsonObject out = new JsonObject();
        for (String key : keys) {
            if (o.has(key)) {
                out.add(key, o.get(key).deepCopy());
            }
        }
        return out;
    }

    private static int load(JsonObject seed, String name, String idKey, Map<Integer, JsonObject> into) {
        int next = 1;
        for (JsonElement e : seed.getAsJsonArray(name)) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            int id = o.get(idKey).getAsInt();
            into.put(id, o);
            next = Math.max(next, id + 1);
        }
        return next;
    }

    /** A call that needs a logged-in staff member, named by the u-token header. */
    private interface StaffHandler {
        Object handle(ApiServer.Request req, String staff);
    }

    private static void staffRoute(ApiServer s, String path, StaffHandler handler) {
        s.route(path, req -> {
            String staff = staff(req);
            return staff == null ? StaffRoutes.needLogin() : handler.handle(req, staff);
        });
    }

    private static String staff(ApiServer.Request req) {
        JsonObject staff = StaffRoutes.user(req);
        return staff == null ? null : staff.get("mobile").getAsString();
    }

    private static int intOf(ApiServer.Request req, String key) {
        return intOf(req.body, key);
    }

    private static int intOf(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return 0;
        }
        try {
            return e.getAsBigDecimal().intValue();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    private static double dblOf(ApiServer.Request req, String key) {
        JsonElement e = req.body.get(key);
        if (e == null || e.isJsonNull()) {
            return 0.0;
        }
        try {
            return e.getAsDouble();
        } catch (NumberFormatException ex) {
            return 0.0;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String time(long millis) {
        return new SimpleDateFormat(TIME, Locale.ROOT).format(new Date(millis));
    }
}
