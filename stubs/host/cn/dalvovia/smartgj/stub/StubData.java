/*
 * Stand-in for the app server's data and REST paths: the in-memory data loaded from seed.json and
 * one switch over the paths of http/NetWorks.java and InterfaceBean.open. Replies are computed
 * from the data with the JSON keys the app's beans read; writes change the data.
 */
package cn.dalvovia.smartgj.stub;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

class StubData {

    // ---- the data (field names = seed.json keys) ----
    static class Role { int id; String code, name; }
    static class District { int id; String name, province; }
    static class Account { int id; String loginId, password, name, tel; List<Integer> roles, districts; Integer mainManagerId; }
    static class Lock { int id; String serialNo, mac, lockType, openStatus, sim, verifyCode, operator; }
    static class Door { int id; String name; Integer lockId; }
    static class Box {
        int id, districtId, alarmDistance; String serialNo, location, openType, installTime; Integer linkmanId, installerId;
        double latitude, longitude; List<Door> doors = new ArrayList<>();
    }
    static class Perm { int id, boxId, accountId; String type, startTime, endTime; }
    static class Detail { int id; String handleType, workTime, detail; Integer assigneeId, operatorId; List<String> files = new ArrayList<>(); }
    static class Order {
        int id, boxId, districtId, applicantId; String name, orderType, demand, status, createDate, finishDate, startTime, endTime;
        List<Detail> details = new ArrayList<>();
    }
    static class Event { int id; Integer boxId, doorId, lockId, accountId, errorCode; String event, occurTime, note; }
    static class Repair { int id; Integer boxId, lockId, accountId; String type, origin, doorIds, occurTime, detail; List<String> files = new ArrayList<>(); }
    static class OpenRecord { int id; Integer boxId, lockId, accountId; String lockOpenTime, lockCloseTime, boxOpenTime, boxCloseTime; }
    static class Sensor { int doorId; String time; double electric, temperature, humidity; int bat_voltage; }
    static class ErrorCode { int code; String describe; }
    static class Version { String system, version, description; }
    static class Message { int id; Integer fromId, toId; String sendTime, title, content, messageType, messageStatus; }

    List<Role> roles; List<District> districts; List<Account> accounts; List<Lock> locks; List<Box> boxes;
    List<Perm> permissions; List<Order> orders; List<Event> events; List<Repair> repairs; List<OpenRecord> openRecords;
    List<Sensor> sensors; List<ErrorCode> errorCodes; List<Version> versions; List<Message> messages;

    // not in the seed: uploaded files (by stored name), sessions (cookie to account id), next id
    transient StompHub hub;
    transient Map<String, Integer> sessions = new HashMap<>();
    transient Map<String, byte[]> files = new HashMap<>();
    transient int seq = 100000;

    static StubData load(String json) {
        return new Gson().fromJson(json, StubData.class);
    }

    // ---- one request and its reply ----
    static class Part {
        final String field, name; final byte[] bytes;
        Part(String field, String name, byte[] bytes) { this.field = field; this.name = name; this.bytes = bytes; }
    }

    static class Req {
        String method, path, session;
        final Map<String, String> q = new HashMap<>();
        final List<Part> files = new ArrayList<>();

        /** A parameter, or null when it is absent or empty (the app sends "" for "no filter"). */
        String p(String name) {
            String v = q.get(name);
            return v == null || v.isEmpty() ? null : v;
        }

        int num(String name, int otherwise) { return p(name) == null ? otherwise : Integer.parseInt(p(name).trim()); }
    }

    static class Reply {
        final int code; final byte[] body; String type = "application/json;charset=UTF-8", cookie;
        Reply(int code, String json) { this(code, json.getBytes(StandardCharsets.UTF_8)); }
        Reply(int code, byte[] body) { this.code = code; this.body = body; }
    }

    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static final Map<String, Object> OK = m("result", 0);
    private static final Map<String, String> REPAIR_TYPES = new HashMap<>();
    static {
        REPAIR_TYPES.put("LOCK_MISMATCH_OPEN", "智能锁已开启，但应用显示关闭");
        REPAIR_TYPES.put("LOCK_MISMATCH_CLOSE", "智能锁已关闭，但应用显示开启");
        REPAIR_TYPES.put("BOX_MISMATCH_OPEN", "光交箱已开启，但应用显示关闭");
        REPAIR_TYPES.put("BOX_MISMATCH_CLOSE", "光交箱已关闭，但应用显示开启");
    }

    Reply answer(Req r) {
        if (r.path.startsWith("download/")) {
            byte[] file = files.get(r.path.substring("download/".length()));
            if (file == null) throw new Fail(404, "文件不存在");
            Reply reply = new Reply(200, file);
            reply.type = "application/octet-stream";
            return reply;
        }
        if (r.path.equals("login")) return login(r);
        if (r.path.equals("version/latest")) {
            for (Version v : versions) if (v.system.equals(r.p("system"))) return json(m("version", v.version, "description", v.description));
            throw new Fail(404, "没有版本信息");
        }
        Integer me = sessions.get(r.session);
        if (me == null) throw new Fail(401, "登录超时，请重新登录");
        Object out = route(r, account(me));
        if (out instanceof Reply) return (Reply) out;
        return json(out);
    }

    private Reply json(Object o) { return new Reply(200, new Gson().toJson(o)); }

    private Reply login(Req r) {
        Account a = accountByLogin(r.p("loginId"));
        if (a == null || !a.password.equals(r.q.get("password"))) throw new Fail(401, "用户名或密码错误");
        String session = UUID.randomUUID().toString();
        sessions.put(session, a.id);
        List<Object> roleList = new ArrayList<>(), districtList = new ArrayList<>();
        for (int id : a.roles) {
            Role role = role(id);
            roleList.add(m("id", role.id, "roleType", m("code", role.code, "name", role.name)));
        }
        for (int id : a.districts) districtList.add(districtJ(id));
        Reply reply = json(m("id", a.id, "name", a.name, "loginId", a.loginId, "roles", roleList, "districts", districtList));
        reply.cookie = "SESSION=" + session + "; Path=/; HttpOnly";
        return reply;
    }

    private Object route(Req r, Account me) {
        switch (r.path) {
            case "logout":
                sessions.remove(r.session);
                return OK;
            case "errorCodes":
                return errorCodes;
            case "messageInfo/data": {
                List<Object> list = new ArrayList<>();
                for (Message x : messages) if (x.toId != null && x.toId == me.id) list.add(m("id", x.id, "from", accountJ(x.fromId), "to", accountJ(x.toId),
                        "sendTime", x.sendTime, "content", x.content, "title", x.title, "messageType", x.messageType, "messageStatus", x.messageStatus));
                return page(list, r);
            }

            // ---- work orders ----
            case "workOrder/count/todo":
                return m("count", orders("todo", r, me).size());
            case "workOrder/count/started":
                return m("count", orders("started", r, me).size());
            case "workOrder/find/todo":
            case "workOrder/find/started":
            case "workOrder/find/done":
            case "workOrder/find/total": {
                List<Object> list = new ArrayList<>();
                for (Order o : orders(r.path.substring("workOrder/find/".length()), r, me)) list.add(orderJ(o));
                return page(list, r);
            }
            case "workOrder/create": {
                String boxIds = r.p("boxIds") != null ? r.p("boxIds") : r.p("box.id");
                Account handler = r.p("handler") == null ? null : account(r.num("handler", 0));
                if (boxIds == null || handler == null) throw new Fail(500, "请选择光交箱和办理人");
                for (int boxId : ids(boxIds)) {
                    Box b = box(boxId);
                    Order o = new Order();
                    o.id = ++seq;
                    o.name = "GD" + now().replaceAll("\\D", "").substring(0, 8) + o.id;
                    o.boxId = b.id;
                    o.districtId = r.p("district.id") != null ? r.num("district.id", 0) : b.districtId;
                    o.applicantId = me.id;
                    o.orderType = r.p("orderType");
                    o.demand = r.p("demand");
                    o.status = "RUNTIME";
                    o.createDate = now();
                    o.startTime = r.p("startTime") != null ? r.p("startTime") : now();
                    o.endTime = r.p("endTime");
                    o.details.add(detail("CREATE", handler.id, me.id, null));
                    orders.add(o);
                }
                return OK;
            }
            case "workOrder/assign": {
                Order o = order(r.num("workOrderId", 0));
                Account to = accountByLogin(r.p("assigneeLoginId"));
                if (!"RUNTIME".equals(o.status)) return m("result", 1, "msg", "工单已完成");
                if (to == null) return m("result", 1, "msg", "转派人不存在");
                o.details.add(detail("ASSIGN", to.id, me.id, null));
                return m("result", 0, "msg", "转派成功");
            }
            case "workOrder/finish": {
                Order o = order(r.num("orderId", 0));
                if (!"RUNTIME".equals(o.status)) throw new Fail(500, "工单已完成");
                o.status = "FINISHED";
                o.finishDate = now();
                o.details.add(detail("FINISH", null, me.id, null));
                return OK;
            }
            case "workOrder/complete": {
                Order o = order(r.num("workOrder.id", 0));
                if (!"RUNTIME".equals(o.status)) throw new Fail(500, "工单已完成");
                Detail d = detail("HANDLE", assignee(o), me.id, r.p("detail"));
                for (Part part : r.files) d.files.add(store(part));
                o.details.add(d);
                event(box(o.boxId), null, null, me.id, o.orderType, null, r.p("detail"));
                return OK;
            }
            case "workOrder/option/assignee":
                return roleGroups(a -> a.id != me.id && !Collections.disjoint(a.districts, me.districts));

            // ---- repairs, events, warnings ----
            case "box/needRepair": {
                Repair x = new Repair();
                x.id = ++seq;
                x.type = r.p("type");
                x.origin = r.p("origin");
                x.detail = r.p("detail");
                x.accountId = me.id;
                x.occurTime = now();
                if ("LOCK".equals(x.origin)) {
                    Lock l = lockBySerial(r.p("code"));
                    x.lockId = l.id;
                    Box b = boxOfLock(l.id);
                    x.boxId = b == null ? null : b.id;
                } else {
                    x.boxId = box(r.num("boxId", 0)).id;
                    x.doorIds = r.q.get("doorIds");
                }
                for (Part part : r.files) x.files.add(store(part));
                repairs.add(x);
                return OK;
            }
            case "repair/find": {
                List<Object> list = new ArrayList<>();
                for (Repair x : newest(repairs, x -> x.occurTime)) {
                    Lock l = x.lockId == null ? null : lock(x.lockId);
                    Account a = x.accountId == null ? null : account(x.accountId);
                    if (match(x.type, r.p("type")) && match(x.boxId, r.p("box.id")) && match(l == null ? null : l.serialNo, r.p("lock.serialNo"))
                            && match(a == null ? null : a.loginId, r.p("account.loginId")) && within(x.occurTime, r.p("startTime"), r.p("endTime"))) {
                        Box b = x.boxId == null ? null : box(x.boxId);
                        list.add(m("id", x.id, "type", REPAIR_TYPES.getOrDefault(x.type, x.type), "doorIds", x.doorIds,
                                "occurTime", x.occurTime, "detail", x.detail, "fileUrls", String.join("\t", x.files),
                                "box", b == null ? m() : m("id", b.id, "serialNo", b.serialNo, "location", b.location),
                                "lock", l == null ? m() : lockJ(l), "account", orEmpty(accountJ(x.accountId))));
                    }
                }
                return page(list, r);
            }
            case "box/warning": {
                Box b = boxByCode(r.p("code"));
                Integer code = r.p("errorCode") == null ? null : r.num("errorCode", 0);
                String note = null;
                for (ErrorCode c : errorCodes) if (code != null && c.code == code) note = c.describe;
                event(b, null, null, me.id, "WARNING", code, note);
                return OK;
            }
            case "eventLog/find":
            case "eventLog/alarm/latest": {
                String[] range = range(r.p("occur_time"));
                List<Object> list = new ArrayList<>();
                for (Event e : newest(events, e -> e.occurTime)) {
                    Account a = e.accountId == null ? null : account(e.accountId);
                    String event = r.path.endsWith("latest") ? "WARNING" : r.p("event");
                    if (match(e.boxId, r.p("box.id") != null ? r.p("box.id") : r.p("boxId")) && match(e.event, event)
                            && match(a == null ? null : a.loginId, r.p("account.loginId")) && match(e.errorCode, r.p("error_code"))
                            && within(e.occurTime, range[0], range[1])) list.add(eventJ(e));
                }
                return page(list, r);
            }
            case "eventLog/delete": {
                List<Integer> ids = ids(r.p("ids"));
                events.removeIf(e -> ids.contains(e.id));
                return OK;
            }

            // ---- permissions and accounts ----
            case "box/permission/get": {
                List<Integer> roleIds = ids(r.p("roleIds"));
                List<Object> list = new ArrayList<>();
                for (Perm x : permissions) {
                    Account a = account(x.accountId);
                    if (match(x.type, r.p("type")) && match(x.boxId, r.p("box.id")) && match(a.id, r.p("account.id"))
                            && match(a.mainManagerId, r.p("account.mainManager.id")) && (roleIds.isEmpty() || !Collections.disjoint(a.roles, roleIds))) {
                        Box b = box(x.boxId);
                        list.add(m("id", x.id, "type", x.type, "startTime", x.startTime, "endTime", x.endTime,
                                "account", accountJ(a.id), "box", m("id", b.id, "serialNo", b.serialNo)));
                    }
                }
                return page(list, r);
            }
            case "box/permission/give": {
                String type = r.p("type");
                if (!"LONG".equals(type) && (r.p("startTime") == null || r.p("endTime") == null)) throw new Fail(500, "请选择授权时间");
                for (int boxId : ids(r.p("boxIds"))) {
                    box(boxId);
                    for (int accountId : ids(r.p("accountIds"))) {
                        account(accountId);
                        permissions.removeIf(x -> x.boxId == boxId && x.accountId == accountId);
                        Perm x = new Perm();
                        x.id = ++seq;
                        x.boxId = boxId;
                        x.accountId = accountId;
                        x.type = type;
                        x.startTime = "LONG".equals(type) ? null : r.p("startTime");
                        x.endTime = "LONG".equals(type) ? null : r.p("endTime");
                        permissions.add(x);
                    }
                }
                return OK;
            }
            case "box/permission/check": {
                Box b = r.p("boxId") != null ? box(r.num("boxId", 0)) : boxByCode(r.p("code"));
                Account a = r.p("accountId") == null ? me : find(accounts, x -> String.valueOf(x.id).equals(r.p("accountId")));
                return m("result", a != null && allowed(a, b));
            }
            case "box/permission/remove":
            case "box/permission/remove/maintainer":
            case "box/permission/remove/maintainManager": {
                List<Integer> boxIds = ids(r.p("boxIds"));
                List<Integer> accountIds = ids(r.p("accountIds") != null ? r.p("accountIds") : r.p("accountId"));
                permissions.removeIf(x -> boxIds.contains(x.boxId) && accountIds.contains(x.accountId));
                return OK;
            }
            case "account/find": {
                List<Integer> roleIds = ids(r.p("roleIds")), boxIds = ids(r.p("boxIds"));
                List<Object> list = new ArrayList<>();
                for (Account a : accounts) {
                    if ((roleIds.isEmpty() || !Collections.disjoint(a.roles, roleIds)) && match(a.mainManagerId, r.p("mainManager.id"))
                            && match(a.name, r.p("name")) && (boxIds.isEmpty() || boxIds.stream().anyMatch(b -> granted(a.id, b)))) list.add(accountJ(a.id));
                }
                return page(list, r);
            }
            case "account/findEngineer/byBoxes":
            case "account/findManager/byBoxes": {
                String code = r.path.contains("Engineer") ? "Engineer" : "Manager";
                List<Object> list = new ArrayList<>();
                for (Account a : accounts) {
                    boolean hasRole = a.roles.stream().anyMatch(id -> role(id).code.endsWith(code));
                    if (hasRole && ids(r.p("boxIds")).stream().anyMatch(b -> granted(a.id, b))) list.add(accountJ(a.id));
                }
                return list;
            }
            case "account/password/modify": {
                Account a = accountByLogin(r.p("loginId"));
                if (a == null || a.id != me.id) throw new Fail(403, "你没有操作权限");
                if (!a.password.equals(r.q.get("oldPwd"))) return m("status", 1, "msg", "旧密码错误");
                if (r.p("newPwd") == null) return m("status", 1, "msg", "新密码不能为空");
                a.password = r.q.get("newPwd");
                return m("status", 0, "msg", "密码修改成功");
            }
            case "role/find/all": {
                List<Object> list = new ArrayList<>();
                for (Role x : roles) list.add(m("id", x.id, "code", x.code, "name", x.name));
                return list;
            }
            case "district/find/all": {
                List<Object> list = new ArrayList<>();
                Account a = r.p("accounts.id") == null ? null : find(accounts, x -> String.valueOf(x.id).equals(r.p("accounts.id")));
                for (District x : districts) if (r.p("accounts.id") == null || (a != null && a.districts.contains(x.id))) list.add(districtJ(x.id));
                return list;
            }

            // ---- boxes ----
            case "box/find":
            case "box/find/all": {
                List<Object> list = new ArrayList<>();
                for (Box b : boxes) {
                    List<Integer> districtIds = ids(r.p("districtIds"));
                    Account installer = b.installerId == null ? null : account(b.installerId);
                    if (match(b.openType, r.p("openType")) && match(b.districtId, r.p("district.id")) && match(b.serialNo, r.p("serialNo"))
                            && match(lockCount(b) > 0 ? "HAS_LOCK" : "NO_LOCK", r.p("lockStatus"))
                            && (districtIds.isEmpty() || districtIds.contains(b.districtId))
                            && (r.p("accountId") == null || granted(r.num("accountId", 0), b.id))
                            && match(installer == null ? null : installer.loginId, r.p("installer.loginId"))) list.add(boxJ(b));
                }
                return r.path.equals("box/find") ? page(list, r) : list;
            }
            case "box/find/one": {
                Box b = r.p("serialNo") != null ? boxByCode(r.p("serialNo")) : boxOfLock(lockBySerial(r.p("doorList.lock.serialNo")).id);
                if (b == null) throw new Fail(500, "光交箱不存在");
                return boxJ(b);
            }
            case "box/find/all/gps": {
                List<Object> list = new ArrayList<>();
                for (Box b : boxes) if (allowed(me, b)) list.add(gpsJ(b));
                return list;
            }
            case "box/nearest": {
                double lon = Double.parseDouble(r.p("longitude")), lat = Double.parseDouble(r.p("latitude"));
                Box best = null;
                for (Box b : boxes) if (allowed(me, b) && (best == null || meters(b, lat, lon) < meters(best, lat, lon))) best = b;
                if (best == null) throw new Fail(500, "附近没有光交箱");
                Map<String, Object> gps = gpsJ(best);
                gps.put("distance", (int) meters(best, lat, lon));
                return gps;
            }
            case "box/alarm/distance":
                return m("distance", boxByCode(r.p("code")).alarmDistance);
            case "box/exist": {
                Integer except = r.p("boxId") == null ? null : r.num("boxId", 0);
                return m("result", find(boxes, b -> b.serialNo.equals(r.p("serialNo")) && (except == null || b.id != except)) != null);
            }
            case "box/save": {
                Box b = r.p("id") != null ? box(r.num("id", 0)) : null;
                if (find(boxes, x -> x.serialNo.equals(r.p("serialNo"))) != null && (b == null || !b.serialNo.equals(r.p("serialNo"))))
                    throw new Fail(500, "此光交箱已存在");
                if (b == null) b = newBox(r.p("serialNo"), me, "BT");
                b.serialNo = r.p("serialNo");
                if (r.p("district.id") != null) b.districtId = district(r.num("district.id", 0)).id;
                if (r.p("longitude") != null) b.longitude = Double.parseDouble(r.p("longitude"));
                if (r.p("latitude") != null) b.latitude = Double.parseDouble(r.p("latitude"));
                if (r.p("linkman.id") != null) b.linkmanId = account(r.num("linkman.id", 0)).id;
                return OK;
            }
            case "box/location/modify": {
                Box b = box(r.num("boxId", 0));
                mayChange(me, b);
                b.longitude = Double.parseDouble(r.p("longitude"));
                b.latitude = Double.parseDouble(r.p("latitude"));
                return OK;
            }
            case "box/option/linkman":
                return roleGroups(a -> r.p("districtId") == null || a.districts.contains(r.num("districtId", 0)));
            case "box/install": {
                Lock l = lockBySerial(r.p("code"));
                if (boxOfLock(l.id) != null) throw new Fail(500, "智能锁已被绑定");
                Box b = find(boxes, x -> x.serialNo.equals(r.p("serialNo")));
                if (b == null) {
                    b = newBox(r.p("serialNo"), me, r.p("lockType") != null ? r.p("lockType") : l.lockType);
                    if (r.p("districtId") != null) b.districtId = district(r.num("districtId", 0)).id;
                    if (r.p("longitude") != null) b.longitude = Double.parseDouble(r.p("longitude"));
                    if (r.p("latitude") != null) b.latitude = Double.parseDouble(r.p("latitude"));
                } else {
                    mayChange(me, b);
                }
                Door d = new Door();
                d.id = ++seq;
                d.name = r.p("name") != null ? r.p("name") : (b.doors.size() + 1) + "号门";
                d.lockId = l.id;
                l.lockType = b.openType;
                b.doors.add(d);
                event(b, d, l, me.id, "INSTALL", null, null);
                return OK;
            }
            case "box/lock/remove": {
                Box b = box(r.num("boxId", 0));
                mayChange(me, b);
                for (Door d : b.doors) unbind(b, d, me);
                return OK;
            }

            // ---- locks ----
            case "lock/bind": {
                Door d = door(r.num("doorId", 0));
                Box b = boxOfDoor(d.id);
                mayChange(me, b);
                Lock l = lockBySerial(r.p("lockSN"));
                if (d.lockId != null) throw new Fail(500, "该门已绑定智能锁");
                if (boxOfLock(l.id) != null) throw new Fail(500, "智能锁已被绑定");
                d.lockId = l.id;
                l.lockType = b.openType;
                event(b, d, l, me.id, "BINDING", null, null);
                return OK;
            }
            case "lock/unbind": {
                for (int doorId : ids(r.p("doorIds"))) {
                    Door d = door(doorId);
                    Box b = boxOfDoor(doorId);
                    mayChange(me, b);
                    if (d.lockId == null) throw new Fail(500, "该门未绑定智能锁");
                    unbind(b, d, me);
                }
                return OK;
            }
            case "lock/update/lockType": {
                Box b = box(r.num("boxId", 0));
                mayChange(me, b);
                if (!"BT".equals(r.p("openType")) && !"NBIOT".equals(r.p("openType"))) throw new Fail(500, "开锁方式不正确");
                b.openType = r.p("openType");
                for (Door d : b.doors) if (d.lockId != null) lock(d.lockId).lockType = b.openType;
                return OK;
            }
            case "lock/exists":
                return m("exists", find(locks, l -> l.serialNo.equals(r.p("serialNo"))) != null);
            case "lock/init": {
                if (r.p("serialNo") == null) throw new Fail(500, "智能锁编号不能为空");
                if (find(locks, l -> l.serialNo.equals(r.p("serialNo"))) != null) throw new Fail(500, "当前智能锁已被添加");
                Lock l = new Lock();
                l.id = ++seq;
                l.serialNo = r.p("serialNo");
                l.verifyCode = r.p("verifyCode");
                l.sim = r.p("sim");
                l.operator = r.p("operator");
                l.lockType = l.sim != null ? "NBIOT" : "BT";
                l.openStatus = "CLOSE";
                locks.add(l);
                return new Reply(204, new byte[0]);
            }
            case "lock/open":
            case "lock/close": {
                Lock l = lockBySerial(r.p("code"));
                Box b = boxOfLock(l.id);
                if (b == null) throw new Fail(500, "智能锁未绑定光交箱");
                if (!allowed(me, b)) throw new Fail(403, "你没有操作权限");
                boolean open = r.path.equals("lock/open");
                if (open == "OPEN".equals(l.openStatus)) throw new Fail(500, open ? "智能锁已经开启" : "智能锁已经关闭");
                setLock(l, open, me.id);
                return OK;
            }

            // ---- readings and reports ----
            case "sensor/data/latest": {
                List<Object> list = new ArrayList<>();
                for (Door d : box(r.num("id", 0)).doors) {
                    Sensor last = null;
                    for (Sensor s : sensors) if (s.doorId == d.id && (last == null || s.time.compareTo(last.time) > 0)) last = s;
                    if (last != null) list.add(m("doorId", last.doorId, "electric", last.electric, "bat_voltage", last.bat_voltage,
                            "temperature", last.temperature, "humidity", last.humidity, "time", last.time));
                }
                return list;
            }
            case "report/installAmount": {
                String unit = r.p("unit") == null ? "日" : r.p("unit");
                int field = unit.equals("年") ? Calendar.YEAR : unit.equals("月") ? Calendar.MONTH : Calendar.DAY_OF_MONTH;
                String pattern = unit.equals("年") ? "yyyy" : unit.equals("月") ? "yyyy-MM" : "yyyy-MM-dd";
                List<Object> list = new ArrayList<>();
                for (int i = r.num("count", 30) - 1; i >= 0; i--) {
                    Calendar c = Calendar.getInstance();
                    c.add(field, -i);
                    String label = new SimpleDateFormat(pattern).format(c.getTime());
                    list.add(m("field", label, "amount", (int) boxes.stream().filter(b -> b.installTime != null && b.installTime.startsWith(label)).count()));
                }
                return list;
            }
            case "report/province/boxAmount": {
                Map<String, Integer> amounts = new LinkedHashMap<>();
                for (Box b : boxes) amounts.merge(district(b.districtId).province, 1, Integer::sum);
                List<Object> list = new ArrayList<>();
                amounts.forEach((k, v) -> list.add(m("field", k, "amount", v)));
                return list;
            }
            case "openRecord/find": {
                String[] range = range(r.p("time"));
                List<Object> list = new ArrayList<>();
                for (OpenRecord x : newest(openRecords, x -> x.lockOpenTime)) {
                    Box b = x.boxId == null ? null : box(x.boxId);
                    if (match(x.boxId, r.p("door.box.id")) && match(b == null ? null : b.openType, r.p("door.box.openType"))
                            && within(x.lockOpenTime, range[0], range[1])) {
                        list.add(m("id", x.id, "box", b == null ? m() : m("id", b.id, "serialNo", b.serialNo), "lock", lockJ(lock(x.lockId)),
                                "account", orEmpty(accountJ(x.accountId)), "lockOpenTime", x.lockOpenTime, "lockCloseTime", x.lockCloseTime,
                                "boxOpenTime", x.boxOpenTime, "boxCloseTime", x.boxCloseTime));
                    }
                }
                return page(list, r);
            }
            default:
                throw new Fail(404, "没有这个接口: " + r.method + " /" + r.path);
        }
    }

    // ---- lock state, published on the STOMP topics ----

    /** Opens or closes a lock; the box counts as open while any of its locks is open. */
    void setLock(Lock l, boolean open, Integer accountId) {
        Box b = boxOfLock(l.id);
        boolean boxWasOpen = b != null && isOpen(b);
        l.openStatus = open ? "OPEN" : "CLOSE";
        Door d = b == null ? null : find(b.doors, x -> x.lockId != null && x.lockId == l.id);
        event(b, d, l, accountId, open ? "OPENLOCK" : "CLOSELOCK", null, null);
        OpenRecord rec = find(openRecords, x -> x.lockId != null && x.lockId == l.id && x.lockCloseTime == null);
        if (open) {
            rec = new OpenRecord();
            rec.id = ++seq;
            rec.lockId = l.id;
            rec.boxId = b == null ? null : b.id;
            rec.accountId = accountId;
            rec.lockOpenTime = now();
            if (b != null) rec.boxOpenTime = boxWasOpen ? openSince(b) : now();
            openRecords.add(rec);
        } else if (rec != null) {
            rec.lockCloseTime = now();
        }
        if (hub != null) hub.status("lock", l.serialNo, open ? "open" : "close");
        if (b != null && boxWasOpen != isOpen(b)) {
            event(b, null, null, accountId, open ? "OPENBOX" : "CLOSEBOX", null, null);
            if (!open) for (OpenRecord x : openRecords) if (x.boxId != null && x.boxId == b.id && x.boxCloseTime == null) x.boxCloseTime = now();
            if (hub != null) hub.status("box", b.serialNo, open ? "open" : "close");
        }
    }

    private String openSince(Box b) {
        for (OpenRecord x : newest(openRecords, x -> x.boxOpenTime)) if (x.boxId != null && x.boxId == b.id && x.boxCloseTime == null) return x.boxOpenTime;
        return now();
    }

    // ---- queries ----

    private List<Order> orders(String scope, Req r, Account me) {
        List<Order> out = new ArrayList<>();
        for (Order o : newest(orders, o -> o.createDate)) {
            Box b = box(o.boxId);
            boolean inScope = scope.equals("todo") ? "RUNTIME".equals(o.status) && Integer.valueOf(me.id).equals(assignee(o))
                    : scope.equals("started") ? o.applicantId == me.id
                    : scope.equals("done") ? o.details.stream().anyMatch(d -> !d.handleType.equals("CREATE") && Integer.valueOf(me.id).equals(d.operatorId))
                    : me.districts.contains(o.districtId);
            boolean lockMatch = r.p("box.lock.serialNo") == null || b.doors.stream().anyMatch(d -> d.lockId != null && lock(d.lockId).serialNo.equals(r.p("box.lock.serialNo")));
            if (inScope && lockMatch && match(o.orderType, r.p("orderType")) && match(b.serialNo, r.p("box.serialNo"))) out.add(o);
        }
        return out;
    }

    /** The one to handle the order: the assignee of its latest CREATE or ASSIGN step. */
    private static Integer assignee(Order o) {
        Integer who = null;
        for (Detail d : o.details) if (d.handleType.equals("CREATE") || d.handleType.equals("ASSIGN")) who = d.assigneeId;
        return who;
    }

    private Detail detail(String type, Integer assigneeId, Integer operatorId, String text) {
        Detail d = new Detail();
        d.id = ++seq;
        d.handleType = type;
        d.workTime = now();
        d.assigneeId = assigneeId;
        d.operatorId = operatorId;
        d.detail = text;
        return d;
    }

    /** Managers of a district see every box in it; everyone else needs a valid grant on the box. */
    private boolean allowed(Account a, Box b) {
        if (b == null) return false;
        boolean manager = a.roles.stream().anyMatch(id -> role(id).code.equals("superManager") || role(id).code.equals("boxManager"));
        return manager ? a.districts.contains(b.districtId) : granted(a.id, b.id);
    }

    private void mayChange(Account a, Box b) {
        if (!allowed(a, b)) throw new Fail(403, "你没有操作权限");
    }

    private boolean granted(int accountId, int boxId) {
        return permissions.stream().anyMatch(x -> x.accountId == accountId && x.boxId == boxId && valid(x));
    }

    private static boolean valid(Perm x) {
        String now = now();
        return "LONG".equals(x.type) || (x.startTime != null && x.endTime != null && x.startTime.compareTo(now) <= 0 && now.compareTo(x.endTime) <= 0);
    }

    private boolean isOpen(Box b) {
        return b.doors.stream().anyMatch(d -> d.lockId != null && "OPEN".equals(lock(d.lockId).openStatus));
    }

    private static int lockCount(Box b) {
        return (int) b.doors.stream().filter(d -> d.lockId != null).count();
    }

    private Box newBox(String serialNo, Account me, String openType) {
        if (serialNo == null) throw new Fail(500, "序列号不能为空");
        Box b = new Box();
        b.id = ++seq;
        b.serialNo = serialNo;
        b.districtId = me.districts.get(0);
        b.openType = openType;
        b.installTime = now();
        b.installerId = me.id;
        b.linkmanId = me.id;
        b.location = "";
        b.alarmDistance = 200;
        boxes.add(b);
        return b;
    }

    private void unbind(Box b, Door d, Account me) {
        if (d.lockId == null) return;
        Lock l = lock(d.lockId);
        event(b, d, l, me.id, "UNBINDING", null, null);
        d.lockId = null;
    }

    private void event(Box b, Door d, Lock l, Integer accountId, String type, Integer errorCode, String note) {
        Event e = new Event();
        e.id = ++seq;
        e.boxId = b == null ? null : b.id;
        e.doorId = d == null ? null : d.id;
        e.lockId = l == null ? null : l.id;
        e.accountId = accountId;
        e.event = type;
        e.errorCode = errorCode;
        e.note = note;
        e.occurTime = now();
        events.add(e);
    }

    private String store(Part part) {
        String name = (++seq) + "_" + part.name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(name, part.bytes);
        return name;
    }

    // ---- lookups ----

    static <T> T find(List<T> list, Predicate<T> p) {
        for (T t : list) if (p.test(t)) return t;
        return null;
    }

    private static <T> T need(T t, String what) {
        if (t == null) throw new Fail(500, what + "不存在");
        return t;
    }

    Account account(int id) { return need(find(accounts, x -> x.id == id), "账号"); }
    Account accountByLogin(String loginId) { return find(accounts, x -> x.loginId.equals(loginId)); }
    Role role(int id) { return need(find(roles, x -> x.id == id), "角色"); }
    District district(int id) { return need(find(districts, x -> x.id == id), "片区"); }
    Box box(int id) { return need(find(boxes, x -> x.id == id), "光交箱"); }
    Lock lock(int id) { return need(find(locks, x -> x.id == id), "智能锁"); }
    Lock lockBySerial(String serial) { return need(find(locks, x -> x.serialNo.equals(serial)), "智能锁"); }
    Order order(int id) { return need(find(orders, x -> x.id == id), "工单"); }
    Box boxOfLock(int lockId) { return find(boxes, b -> b.doors.stream().anyMatch(d -> d.lockId != null && d.lockId == lockId)); }
    Box boxOfDoor(int doorId) { return find(boxes, b -> b.doors.stream().anyMatch(d -> d.id == doorId)); }
    Door door(int id) { return need(find(need(boxOfDoor(id), "箱门").doors, d -> d.id == id), "箱门"); }

    /** A box by its serial number, or the box a lock with that serial number is bound to. */
    Box boxByCode(String code) {
        Box b = find(boxes, x -> x.serialNo.equals(code));
        Lock l = b == null ? find(locks, x -> x.serialNo.equals(code)) : null;
        return need(b != null ? b : l == null ? null : boxOfLock(l.id), "光交箱");
    }

    // ---- reply shapes (keys = the beans' field names) ----

    private Map<String, Object> accountJ(Integer id) {
        if (id == null) return null;
        Account a = account(id);
        return m("id", a.id, "name", a.name, "loginId", a.loginId, "tel", a.tel);
    }

    private static Map<String, Object> orEmpty(Map<String, Object> map) { return map == null ? m() : map; }

    private Map<String, Object> districtJ(int id) {
        District d = district(id);
        return m("id", d.id, "name", d.name);
    }

    private static Map<String, Object> lockJ(Lock l) {
        return m("id", l.id, "serialNo", l.serialNo, "mac", l.mac, "lockType", l.lockType, "openStatus", "OPEN".equals(l.openStatus) ? "开启" : "关闭");
    }

    private Map<String, Object> boxJ(Box b) {
        List<Object> doors = new ArrayList<>();
        Map<String, Object> first = null;
        for (Door d : b.doors) {
            Map<String, Object> lock = d.lockId == null ? null : lockJ(lock(d.lockId));
            if (first == null) first = lock;
            doors.add(m("id", d.id, "name", d.name, "lock", lock));
        }
        return m("id", b.id, "serialNo", b.serialNo, "openStatus", isOpen(b) ? "开启" : "关闭", "openType", "NBIOT".equals(b.openType) ? "NB-IoT" : "蓝牙",
                "location", b.location, "latitude", b.latitude, "longitude", b.longitude, "lockSize", lockCount(b), "doorList", doors,
                "district", districtJ(b.districtId), "linkman", orEmpty(accountJ(b.linkmanId)), "lock", first);
    }

    private Map<String, Object> gpsJ(Box b) {
        return m("id", b.id, "serialNo", b.serialNo, "latitude", b.latitude, "longitude", b.longitude,
                "openStatus", isOpen(b) ? "OPEN" : "CLOSE", "lockStatus", lockCount(b) > 0 ? "HAS_LOCK" : "NO_LOCK");
    }

    private Map<String, Object> orderJ(Order o) {
        Box b = box(o.boxId);
        List<Object> details = new ArrayList<>();
        for (Detail d : o.details) details.add(m("id", d.id, "handleType", d.handleType, "workTime", d.workTime, "detail", d.detail,
                "assignee", accountJ(d.assigneeId), "operator", accountJ(d.operatorId), "files", d.files, "fileUrls", String.join("\t", d.files)));
        return m("id", o.id, "name", o.name, "createDate", o.createDate, "applicant", accountJ(o.applicantId),
                "box", m("id", b.id, "serialNo", b.serialNo, "district", districtJ(b.districtId)), "district", districtJ(o.districtId),
                "orderType", o.orderType, "demand", o.demand, "finishDate", o.finishDate, "status", o.status, "startTime", o.startTime,
                "endTime", o.endTime, "openType", "NBIOT".equals(b.openType) ? "NB-IoT" : "蓝牙", "workDetails", details);
    }

    private Map<String, Object> eventJ(Event e) {
        Box owner = e.doorId == null ? null : boxOfDoor(e.doorId);
        Door d = owner == null ? null : find(owner.doors, x -> x.id == e.doorId);
        Box b = e.boxId == null ? null : find(boxes, x -> x.id == e.boxId);
        Lock l = e.lockId == null ? null : find(locks, x -> x.id == e.lockId);
        return m("id", e.id, "event", e.event, "occurTime", e.occurTime, "note", e.note, "errorCode", e.errorCode,
                "box", b == null ? m() : m("id", b.id, "serialNo", b.serialNo), "door", d == null ? m() : m("id", d.id, "name", d.name),
                "lock", l == null ? m() : lockJ(l), "account", orEmpty(accountJ(e.accountId)));
    }

    /** Groups of accounts by role, as {id, code, name, accounts: [...]}; empty groups are left out. */
    private List<Object> roleGroups(Predicate<Account> which) {
        List<Object> groups = new ArrayList<>();
        for (Role role : roles) {
            List<Object> members = new ArrayList<>();
            for (Account a : accounts) if (a.roles.contains(role.id) && which.test(a)) members.add(accountJ(a.id));
            if (!members.isEmpty()) groups.add(m("id", role.id, "code", role.code, "name", role.name, "accounts", members));
        }
        return groups;
    }

    /** A Spring-style page: page (from 0) and size (default 20) from the request. */
    private static Map<String, Object> page(List<Object> all, Req r) {
        int size = r.num("size", 20), number = r.num("page", 0);
        int from = Math.min(all.size(), number * size), to = Math.min(all.size(), from + size);
        // Only content, totalElements, totalPages, number and size are sent, while a Spring Data
        // Page written out as JSON by Jackson also has fields such as first, last,
        // numberOfElements, sort and empty.
        return m("content", new ArrayList<>(all.subList(from, to)), "totalElements", all.size(),
                "totalPages", (all.size() + size - 1) / size, "number", number, "size", size);
    }

    // ---- filters ----

    /** No filter matches all; "contain$x" matches values containing x; otherwise equal text. */
    static boolean match(Object value, String filter) {
        if (filter == null) return true;
        if (value == null) return false;
        return filter.startsWith("contain$") ? String.valueOf(value).contains(filter.substring(8)) : String.valueOf(value).equals(filter);
    }

    /** "a~b" (either side may be empty) or a single day "yyyy-MM-dd". */
    private static String[] range(String text) {
        if (text == null) return new String[2];
        if (!text.contains("~")) return new String[]{text, text.length() <= 10 ? text + " 23:59:59" : text};
        String[] parts = text.split("~", -1);
        return new String[]{parts[0].trim().isEmpty() ? null : parts[0].trim(), parts[1].trim().isEmpty() ? null : parts[1].trim()};
    }

    private static boolean within(String time, String from, String to) {
        if (from == null && to == null) return true;
        return time != null && (from == null || time.compareTo(from) >= 0) && (to == null || time.compareTo(to) <= 0);
    }

    private static List<Integer> ids(String csv) {
        List<Integer> out = new ArrayList<>();
        if (csv != null) for (String s : csv.split(",")) if (!s.trim().isEmpty()) out.add(Integer.parseInt(s.trim()));
        return out;
    }

    private static <T> List<T> newest(List<T> list, java.util.function.Function<T, String> time) {
        List<T> out = new ArrayList<>(list);
        out.sort(Comparator.comparing(time, Comparator.nullsLast(Comparator.reverseOrder())));
        return out;
    }

    private static double meters(Box b, double lat, double lon) {
        double dy = (b.latitude - lat) * 111320, dx = (b.longitude - lon) * 111320 * Math.cos(Math.toRadians(lat));
        return Math.sqrt(dx * dx + dy * dy);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
