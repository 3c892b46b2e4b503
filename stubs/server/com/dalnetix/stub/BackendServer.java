/*
 * Stand-in for the app's back-end, which is not to be had here: the endpoints the app calls, over
 * an in-memory state seeded from stubs/server/seed.json, and the push channel its socket client
 * listens on. Start by hand: BackendServer [port] (default: the setting "stub.port", else 18480).
 */
package com.dalnetix.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class BackendServer {
    public final Map<String, JSONObject> providers = new LinkedHashMap<>();
    public final Map<String, JSONObject> drivers = new LinkedHashMap<>();
    public final Map<String, JSONObject> cases = new LinkedHashMap<>();
    /** Every request seen, as "METHOD path". */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, BlockingQueue<String>> channels = new ConcurrentHashMap<>();
    private final HttpServer http;
    private int nextId = 900;
    /** How long a driver may leave a dispatched job unanswered, or a provider an accepted case undispatched. */
    public long timeoutMillis = 5 * 60 * 1000;
    /** The reasons a driver may give for a delay. */
    public JSONArray delayReasons;
    /** How long the push channel takes to answer a connecting socket. */
    public volatile long connectDelayMillis;

    public BackendServer(int port) throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::handle);
        java.util.concurrent.ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "stand-in clock");
            t.setDaemon(true);
            return t;
        });
        clock.scheduleWithFixedDelay(this::timeouts, 10, 10, TimeUnit.SECONDS);
    }

    /** Tells the provider of each job a driver has left unanswered and each case left undispatched too long. */
    public synchronized void timeouts() {
        long now = System.currentTimeMillis();
        for (JSONObject c : cases.values()) {
            String type = null;
            if ("14".equals(c.getString("driver_status")) && now - c.getLongValue("dispatched_at") >= timeoutMillis) type = "driver-outtime-noreceipt";
            else if (c.getIntValue("step") == 20 && c.getString("driver_id").isEmpty() && c.containsKey("accepted_at")
                    && now - c.getLongValue("accepted_at") >= timeoutMillis) type = "dispatch_driver_outtime";
            if (type == null || type.equals(c.getString("told"))) continue;
            c.put("told", type);
            push("p" + c.getString("provider_id"), new JSONObject().fluentPut("RequestBodyJson",
                    new JSONObject().fluentPut("type", type).fluentPut("case_history_id", c.getString("case_history_id"))).toJSONString());
        }
    }

    /** Back to the seed data, as if freshly started. */
    public synchronized void reset() throws IOException {
        for (BlockingQueue<String> q : channels.values()) q.offer("");
        channels.clear();
        providers.clear();
        drivers.clear();
        cases.clear();
        requests.clear();
        nextId = 900;
        timeoutMillis = 5 * 60 * 1000;
        delayReasons = list(new JSONObject().fluentPut("reason_id", "1").fluentPut("reason", "交通拥堵"), new JSONObject().fluentPut("reason_id", "2").fluentPut("reason", "车辆故障"));
        connectDelayMillis = 0;
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        for (Object o : seed.getJSONArray("providers")) providers.put(((JSONObject) o).getString("provider_id"), (JSONObject) o);
        for (Object o : seed.getJSONArray("drivers")) {
            JSONObject d = (JSONObject) o;
            d.put("is_login", "0");
            drivers.put(d.getString("driver_id"), d);
        }
        for (Object o : seed.getJSONArray("cases")) {
            JSONObject c = (JSONObject) o;
            c.putIfAbsent("driver_id", "");
            c.putIfAbsent("driver_status", "");
            c.put("history", new JSONArray());
            c.put("images", new JSONObject());
            c.put("expenses", new JSONArray());
            cases.put(c.getString("case_history_id"), c);
        }
    }

    public BackendServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        for (BlockingQueue<String> q : channels.values()) q.offer("");
    }

    public static void main(String[] args) throws IOException {
        String port = args.length > 0 ? args[0] : System.getProperty("stub.port", "18480");
        new BackendServer(Integer.parseInt(port)).start();
        System.out.println("back-end stand-in on 127.0.0.1:" + port);
    }

    // ---- what happens outside the app ----

    /** A new case comes in for the provider. */
    public synchronized JSONObject newCase(String providerId, String serviceType) {
        JSONObject c = JSON.parseObject(cases.values().iterator().next().toJSONString());
        String id = String.valueOf(nextId++);
        c.put("case_id", "C" + id);
        c.put("case_history_id", id);
        c.put("provider_id", providerId);
        c.put("service_type", serviceType);
        c.put("service_type_zh", serviceType.equals("RSR") ? "现场救援" : "拖车");
        c.put("step", 10);
        c.put("driver_id", "");
        c.put("driver_status", "");
        c.put("created_on", now());
        c.put("history", new JSONArray());
        c.put("images", new JSONObject());
        c.put("expenses", new JSONArray());
        cases.put(id, c);
        push("p" + providerId, new JSONObject().fluentPut("type", "1").fluentPut("datas", new JSONObject().fluentPut("case_history_id", id)).toJSONString());
        return c;
    }

    /** The case goes to the driver, who is offered it. */
    public synchronized boolean dispatch(String caseHistoryId, String driverId) {
        JSONObject c = caseOf(caseHistoryId);
        JSONObject d = drivers.get(driverId);
        if (d == null || busy(driverId, "")) return false;
        c.put("driver_id", driverId);
        c.put("driver_status", "14");
        c.put("dispatched_at", System.currentTimeMillis());
        history(c, "已派遣司机", "服务商", d.getString("driver_name"));
        push("d" + driverId, "1," + c.getString("case_id") + "," + caseHistoryId);
        return true;
    }

    /** The customer paid for the case: its driver is told. */
    public synchronized void pay(String caseHistoryId) {
        JSONObject c = cases.get(caseHistoryId);
        c.put("paid", true);
        push("d" + c.getString("driver_id"), "3," + c.getString("case_id") + "," + caseHistoryId);
    }

    /** The customer called the case off. */
    public synchronized void customerCancels(String caseHistoryId) {
        cancel(cases.get(caseHistoryId), "客户取消");
    }

    /** Whether a socket is registered under this id ("p1", "d7"). */
    public boolean connected(String id) {
        return channels.containsKey(id);
    }

    public void push(String id, String message) {
        BlockingQueue<String> q = channels.get(id);
        if (q != null) q.offer(new JSONObject().fluentPut("H", "s").fluentPut("M", "receive").fluentPut("A", new JSONArray().fluentAdd(message)).toJSONString());
    }

    // ---- plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = read(ex.getRequestBody());
        requests.add(ex.getRequestMethod() + " " + path);
        if (path.endsWith("/signalr/connect")) {
            stream(ex);
            return;
        }
        Object reply;
        int code = 200;
        try {
            synchronized (this) {
                reply = route(path.replaceFirst("^.*/(v1\\.0|mini-app|signalr)/", "/$1/"), body, ex);
            }
        } catch (Refused r) {
            reply = r.body;
            code = 400;
        }
        if (reply == null) {
            reply = new JSONObject().fluentPut("isSuccess", false).fluentPut("message", "not found");
            code = 404;
        }
        byte[] out = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private void stream(HttpExchange ex) throws IOException {
        String id = ex.getRequestHeaders().getFirst("driver_id");
        try {
            Thread.sleep(connectDelayMillis);
        } catch (InterruptedException e) {
            return;
        }
        BlockingQueue<String> q = new LinkedBlockingQueue<>();
        channels.put(id, q);
        ex.getResponseHeaders().set("Content-Type", "text/event-stream");
        ex.sendResponseHeaders(200, 0);
        OutputStream os = ex.getResponseBody();
        try {
            os.write(": connected\n\n".getBytes(StandardCharsets.UTF_8));
            os.flush();
            while (true) {
                String m = q.poll(1, TimeUnit.SECONDS);
                if (m == null) {
                    // keep-alive: the app learns of a stopped socket, this side of a gone app
                    os.write(":\n\n".getBytes(StandardCharsets.UTF_8));
                    os.flush();
                    continue;
                }
                if (m.isEmpty()) break;
                os.write(("data: " + m + "\n\n").getBytes(StandardCharsets.UTF_8));
                os.flush();
            }
        } catch (Exception e) {
            // the app went away
        } finally {
            channels.remove(id, q);
            os.close();
        }
    }

    private static class Refused extends RuntimeException {
        final JSONObject body;

        Refused(int errorCode, String message) {
            body = new JSONObject().fluentPut("isSuccess", false).fluentPut("error_code", errorCode).fluentPut("message", message);
        }
    }

    private static String read(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toString("UTF-8");
    }

    /** Form fields; a key sent several times keeps all its values, in order. */
    private static Map<String, List<String>> form(String body) {
        Map<String, List<String>> f = new LinkedHashMap<>();
        if (body.isEmpty() || body.startsWith("{")) return f;
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                f.computeIfAbsent(URLDecoder.decode(kv[0], "UTF-8"), k -> new ArrayList<>()).add(kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return f;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static JSONObject ok(Object result) {
        return new JSONObject().fluentPut("isSuccess", true).fluentPut("message", "成功").fluentPut("result", result);
    }

    private static JSONObject fail(String message) {
        return new JSONObject().fluentPut("isSuccess", false).fluentPut("message", message);
    }

    private static JSONArray list(Object... items) {
        JSONArray a = new JSONArray();
        for (Object i : items) a.add(i);
        return a;
    }

    private static JSONArray keyVals(String... kv) {
        JSONArray a = new JSONArray();
        for (int i = 0; i < kv.length; i += 2) a.add(new JSONObject().fluentPut("key", kv[i]).fluentPut("val", kv[i + 1]));
        return a;
    }

    private static final JSONArray FEE_TYPES = keyVals("1", "过桥费", "2", "停车费", "3", "其它");

    private JSONObject caseOf(String chid) {
        JSONObject c = cases.get(chid);
        if (c == null) throw new Refused(-2, "案件不存在");
        return c;
    }

    private void history(JSONObject c, String status, String who, String comment) {
        c.getJSONArray("history").add(new JSONObject().fluentPut("status_name", status).fluentPut("operator", who)
                .fluentPut("comment", comment).fluentPut("operator_at", now()));
    }

    private boolean busy(String driverId, String exceptChid) {
        for (JSONObject c : cases.values()) {
            if (driverId.equals(c.getString("driver_id")) && !c.getString("case_history_id").equals(exceptChid)
                    && c.getIntValue("step") == 30 && !"14".equals(c.getString("driver_status"))) return true;
        }
        return false;
    }

    private void cancel(JSONObject c, String reason) {
        c.put("step", 0);
        history(c, "已取消", "", reason);
        String d = c.getString("driver_id");
        if (!d.isEmpty()) push("d" + d, "2," + c.getString("case_id") + "," + c.getString("case_history_id"));
    }

    private String stepName(JSONObject c) {
        switch (c.getIntValue("step")) {
            case 10: return "待接受";
            case 20: return c.getString("driver_id").isEmpty() ? "待派遣" : "已派遣";
            case 30: return "工作中";
            case 40: return "已完成";
            default: return "已取消";
        }
    }

    private JSONObject row(JSONObject c) {
        JSONObject images = c.getJSONObject("images");
        return new JSONObject().fluentPut("case_history_id", c.getString("case_history_id")).fluentPut("case_id", c.getString("case_id"))
                .fluentPut("user_first_name", c.getString("user_first_name")).fluentPut("user_last_name", c.getString("user_last_name"))
                .fluentPut("created_on", c.getString("created_on")).fluentPut("step", String.valueOf(c.getIntValue("step")))
                .fluentPut("case_status_name", stepName(c)).fluentPut("service_type", c.getString("service_type"))
                .fluentPut("sub_service_type_zh", c.getString("sub_service_type_zh"))
                .fluentPut("have_image", images.containsKey("front") ? "1" : "0")
                .fluentPut("have_order_image", images.containsKey("order") ? "1" : "0");
    }

    private JSONObject driverRow(JSONObject d, JSONObject c) {
        double km = c == null ? 0 : Math.hypot(d.getDoubleValue("lat") - c.getDoubleValue("lat"), d.getDoubleValue("lng") - c.getDoubleValue("lng")) * 111;
        return new JSONObject().fluentPut("driver_id", d.getString("driver_id")).fluentPut("driverName", d.getString("driver_name"))
                .fluentPut("driver_phone_number", d.getString("phone_number")).fluentPut("number_plate", d.getString("number_plate"))
                .fluentPut("is_login", d.getString("is_login")).fluentPut("is_on_duty", busy(d.getString("driver_id"), "") ? "1" : "0")
                .fluentPut("is_continue_accept", !busy(d.getString("driver_id"), ""))
                .fluentPut("distance", String.format("%.1f公里", km)).fluentPut("eta", Math.round(km * 2 + 5) + "分钟");
    }

    private JSONObject jobDetails(JSONObject c) {
        return new JSONObject().fluentPut("case_id", c.getString("case_id")).fluentPut("case_history_id", c.getString("case_history_id"))
                .fluentPut("customer_name", c.getString("user_first_name") + c.getString("user_last_name"))
                .fluentPut("customer_phone", c.getString("user_mobile_number")).fluentPut("car_make", c.getString("make_name"))
                .fluentPut("car_model", c.getString("model_name")).fluentPut("car_registeration_number", c.getString("registeration_number"))
                .fluentPut("destination", c.getString("remote_address")).fluentPut("fault_type", c.getString("fault_type"))
                .fluentPut("customer_lat", c.getString("lat")).fluentPut("customer_lon", c.getString("lng"))
                .fluentPut("workstation_lat", c.getString("workstation_lat")).fluentPut("workstation_lon", c.getString("workstation_lon"))
                .fluentPut("dealer_address", c.getString("dealer_address1")).fluentPut("dealer_number", c.getString("dealer_number"))
                .fluentPut("drop_location", c.getString("dealer_address1")).fluentPut("service_type", c.getString("service_type"))
                .fluentPut("service_type_zh", c.getString("service_type_zh")).fluentPut("charges", c.getString("charges"))
                .fluentPut("problem_description", c.getString("fault_type")).fluentPut("p2iDistance", "3.2公里");
    }

    private Object route(String path, String body, HttpExchange ex) {
        Map<String, List<String>> f = form(body);
        java.util.function.Function<String, String> p = k -> f.containsKey(k) ? f.get(k).get(0) : "";
        JSONObject j = body.startsWith("{") ? JSON.parseObject(body) : new JSONObject();
        String[] seg = path.split("/");
        String name = seg.length > 2 ? seg[2] : "";
        switch (path.startsWith("/mini-app/") ? "mini-" + name : path.startsWith("/signalr/") ? "signalr-" + name : name) {
            // ---- push channel ----
            case "signalr-send": {
                String method = j.getString("M");
                JSONArray a = j.getJSONArray("A");
                if (method.startsWith("heartbeat") && a.getString(0).startsWith("d")) {
                    JSONObject d = drivers.get(a.getString(0).substring(1));
                    if (d != null) d.fluentPut("lat", a.getDoubleValue(1)).fluentPut("lng", a.getDoubleValue(2));
                }
                return ok(null);
            }
            // ---- provider ----
            case "provider": return provider(seg[3], p, f);
            case "get-provider": {
                JSONObject pr = providers.get(p.apply("provider_id"));
                return pr == null ? fail("服务商不存在") : ok(new JSONObject().fluentPut("provider_name", pr.getString("provider_name"))
                        .fluentPut("provider_phone", pr.getString("provider_phone")).fluentPut("email", pr.getString("email")));
            }
            case "get-reject-reason":
                return ok(new JSONObject().fluentPut("type_list", "0".equals(p.apply("type"))
                        ? keyVals("1", "客户取消", "2", "无法联系客户", "3", "其他") : keyVals("1", "距离太远", "2", "无车可派", "3", "其他")));
            case "get-service-type": return ok(new JSONObject().fluentPut("type_list", keyVals("1", "拖车", "2", "吊车", "3", "现场救援")));
            case "reset-provider": {
                JSONObject c = caseOf(p.apply("case_history_id"));
                String old = c.getString("driver_id");
                c.put("driver_id", "");
                c.put("driver_status", "");
                c.put("step", 20);
                history(c, "改派司机", "服务商", "");
                if (!old.isEmpty()) push("d" + old, "2," + c.getString("case_id") + "," + c.getString("case_history_id"));
                return ok(null);
            }
            case "cancel-case": {
                cancel(caseOf(p.apply("case_history_id")), p.apply("reasonText"));
                return ok(null);
            }
            // ---- driver ----
            case "truck_driver_login": {
                for (JSONObject d : drivers.values()) {
                    if (d.getString("phone_number").equals(j.getString("phone_number")) && d.getString("password").equals(j.getString("password"))) {
                        d.put("is_login", "1");
                        d.put("imei", j.getString("imei"));
                        return ok(list(new JSONObject().fluentPut("driver_id", d.getString("driver_id")).fluentPut("driver_name", d.getString("driver_name"))
                                .fluentPut("phone_number", d.getString("phone_number")).fluentPut("email", d.getString("email"))
                                .fluentPut("auth_token", "t" + d.getString("driver_id") + "-" + System.nanoTime()).fluentPut("expiry_time", "2099-12-31 23:59")));
                    }
                }
                return fail("手机号或密码错误");
            }
            case "plate_numbers": {
                for (JSONObject d : drivers.values())
                    if (d.getString("phone_number").equals(seg[3])) return ok(list(new JSONObject().fluentPut("number_plate", d.getString("number_plate"))));
                return fail("没有车牌");
            }
            case "driver_logout": {
                JSONObject d = drivers.get(j.getString("driver_id"));
                if (d == null) return fail("司机不存在");
                d.put("is_login", "0");
                return ok(null);
            }
            case "driver_current_location": return ok(null);
            case "checkVersion": return ok(list());
            case "axa_knowledge_base": return ok(list());
            case "truck_driver_profile": {
                JSONObject d = drivers.get(seg[3]);
                return d == null ? fail("司机不存在") : ok(list(new JSONObject().fluentPut("driver_name", d.getString("driver_name"))
                        .fluentPut("phone_number", d.getString("phone_number")).fluentPut("email", d.getString("email"))
                        .fluentPut("truck_plate_no", d.getString("number_plate")).fluentPut("profile_image", "")));
            }
            case "check_new_job_arrived": {
                for (JSONObject c : cases.values()) {
                    if (seg[3].equals(c.getString("driver_id")) && "14".equals(c.getString("driver_status")) && c.getIntValue("step") == 20)
                        return ok(list(new JSONObject().fluentPut("pushType", "1").fluentPut("caseId", c.getString("case_id"))
                                .fluentPut("case_history_id", c.getString("case_history_id")).fluentPut("message", "新任务")));
                }
                return ok(list());
            }
            case "new_job_explain": return ok(list(jobDetails(caseOf(seg[5]))));
            case "checkDriverJobResponse": {
                JSONObject c = caseOf(seg[4]);
                boolean taken = c.getIntValue("step") == 0 || !seg[3].equals(c.getString("driver_id"));
                return new JSONObject().fluentPut("isSuccess", taken).fluentPut("result", taken ? row(c) : null);
            }
            case "new_job_response": {
                JSONObject c = caseOf(j.getString("case_history_id"));
                if (!j.getString("driver_id").equals(c.getString("driver_id"))) return fail("任务已取消");
                if ("2".equals(j.getString("status"))) {
                    c.put("driver_status", "100");
                    c.put("step", 30);
                    history(c, "司机已接单", drivers.get(c.getString("driver_id")).getString("driver_name"), "");
                    push("p" + c.getString("provider_id"), new JSONObject().fluentPut("type", "driver_receipt").fluentPut("datas", new JSONObject().fluentPut("case_history_id", c.getString("case_history_id"))).toJSONString());
                } else {
                    c.put("driver_id", "");
                    c.put("driver_status", "");
                    history(c, "司机已拒单", "", j.getString("reject_reason_id"));
                    push("p" + c.getString("provider_id"), new JSONObject().fluentPut("type", "driver_refuse").fluentPut("datas", new JSONObject().fluentPut("case_history_id", c.getString("case_history_id"))).toJSONString());
                }
                return ok(list(j));
            }
            case "check_job_payment_status": {
                JSONObject c = caseOf(seg[5]);
                return c.getBooleanValue("paid") ? ok(list(new JSONObject().fluentPut("pushType", "2").fluentPut("caseId", c.getString("case_id"))
                        .fluentPut("case_history_id", c.getString("case_history_id")))) : fail("客户尚未付款");
            }
            case "get-driver": {
                JSONObject d = drivers.get(p.apply("pk_driver_id"));
                if (d == null) return fail("司机不存在");
                boolean onDuty = false;
                for (JSONObject c : cases.values())
                    if (d.getString("driver_id").equals(c.getString("driver_id")) && (c.getIntValue("step") == 20 || c.getIntValue("step") == 30)) onDuty = true;
                return ok(new JSONObject().fluentPut("is_on_duty", onDuty ? 1 : 0).fluentPut("is_model_one", false));
            }
            case "get-case-status": {
                JSONObject c = caseOf(p.apply("case_history_id"));
                return ok(new JSONObject().fluentPut("status_id", c.getString("driver_status")).fluentPut("driver_is_working", busy(p.apply("driver_id"), c.getString("case_history_id"))));
            }
            case "get-driver-reject-reason": return ok(new JSONObject().fluentPut("type_list", keyVals("1", "车辆故障", "2", "距离太远", "3", "其他")));
            case "get-extra-fee-type": return ok(new JSONObject().fluentPut("type_list", FEE_TYPES));
            case "delay_reason_list": return ok(delayReasons);
            case "update_delay_reason": {
                history(caseOf(j.getString("case_history_id")), "延误", "司机", j.getString("new_eta"));
                return ok(list(j));
            }
            case "status_list": {
                JSONObject c = caseOf(seg[4]);
                JSONArray statuses = new JSONArray();
                String[][] all = {{"1", "延误"}, {"2", "到达现场"}, {"3", "车辆已装车"}, {"8", "到达修理厂"}, {"9", "吊车作业完成"}, {"4", "完成"}, {"22", "救援成功"}, {"23", "救援失败"}};
                for (String[] s : all) statuses.add(new JSONObject().fluentPut("status_id", s[0]).fluentPut("status", s[1]));
                return ok(statuses).fluentPut("caseStatus", new JSONObject().fluentPut("status_id", c.getString("driver_status")));
            }
            case "update_job_status": {
                JSONObject c = caseOf(j.getString("case_history_id"));
                String s = j.getString("status");
                c.put("driver_status", s);
                if (s.equals("4") || s.equals("22") || s.equals("23")) c.put("step", 40);
                history(c, "状态更新", "司机", s);
                return ok(null);
            }
            case "service_vcrf_entry": {
                JSONObject c = caseOf(j.getString("case_history_id"));
                String s = j.getString("status_id");
                if (s != null && !s.isEmpty()) c.put("driver_status", s);
                if ("22".equals(s) || "23".equals(s)) c.put("step", 40);
                JSONObject images = j.getJSONObject("carImages");
                if (images != null) {
                    c.getJSONObject("images").fluentPut("front", images.getString("image_front")).fluentPut("back", images.getString("image_back"))
                            .fluentPut("left", images.getString("image_left")).fluentPut("right", images.getString("image_right"))
                            .fluentPut("order", images.getString("order_image"))
                            .fluentPut("other", list(images.getString("image_other1"), images.getString("image_other2"), images.getString("image_other3"), images.getString("image_other4")));
                }
                j.put("vcrf_id", "V" + c.getString("case_history_id"));
                c.put("vcrf", j);
                history(c, "车况记录", "司机", s);
                return ok(list(j));
            }
            case "submit_vehicle_to_provider": {
                JSONObject c = caseOf(j.getString("case_history_id"));
                c.put("driver_status", j.getString("status"));
                c.put("step", 40);
                c.getJSONObject("images").fluentPut("work_shop_img1", j.getString("imgWorkShop1")).fluentPut("work_shop_img2", j.getString("imgWorkShop2"))
                        .fluentPut("order", j.getString("order_image"));
                c.put("submitted", j);
                history(c, "到达修理厂", "司机", j.getString("receiver_comment"));
                return ok(null);
            }
            case "driver": return driver(seg[3], p, f);
            case "set_real_drop_dest": {
                JSONObject c = caseOf(p.apply("case_history_id"));
                c.fluentPut("drop_lat", p.apply("lat")).fluentPut("drop_lon", p.apply("lon")).fluentPut("drop_address", p.apply("address"));
                return ok(null);
            }
            // ---- distance ("mini-app") ----
            case "mini-get-distance": {
                JSONObject c = caseOf(p.apply("case_history_id"));
                String[] ll = p.apply("dest_ll").split(",");
                double km = ll.length < 2 ? 0 : Math.hypot(Double.parseDouble(ll[1]) - c.getDoubleValue("lat"), Double.parseDouble(ll[0]) - c.getDoubleValue("lng")) * 111;
                c.put("vehicle_towing_distance", String.format("%.1f公里", km));
                return new JSONObject().fluentPut("isSuccess", true).fluentPut("vehicle_towing_distance", c.getString("vehicle_towing_distance"));
            }
            case "mini-set-distance": {
                caseOf(p.apply("case_history_id")).put("vehicle_towing_distance", p.apply("vehicle_towing_distance"));
                return ok(null);
            }
            case "mini-confirm-distance": {
                caseOf(p.apply("case_history_id")).put("distance_confirmed", p.apply("is_confirm"));
                return ok(null);
            }
            default: return null;
        }
    }

    private Object provider(String action, java.util.function.Function<String, String> p, Map<String, List<String>> f) {
        switch (action) {
            case "login": {
                for (JSONObject pr : providers.values())
                    if (pr.getString("email").equals(p.apply("email")) && pr.getString("password").equals(p.apply("password")))
                        return ok(new JSONObject().fluentPut("id", pr.getString("id")).fluentPut("provider_id", pr.getString("provider_id")));
                return fail("邮箱或密码错误");
            }
            case "set-login":
            case "logout": return ok(null);
            case "case-list": {
                int step = Integer.parseInt(p.apply("step").isEmpty() ? "0" : p.apply("step"));
                JSONArray data = new JSONArray();
                for (JSONObject c : cases.values()) {
                    if (f.containsKey("provider_id") && !p.apply("provider_id").equals(c.getString("provider_id"))) continue;
                    if (f.containsKey("driver_id") && !p.apply("driver_id").equals(c.getString("driver_id"))) continue;
                    if (step != 0 && c.getIntValue("step") != step) continue;
                    if (!p.apply("plate_no").isEmpty() && !c.getString("registeration_number").contains(p.apply("plate_no"))) continue;
                    if (!p.apply("service_id").isEmpty() && !c.getString("case_id").contains(p.apply("service_id"))) continue;
                    if (!p.apply("contact_phone").isEmpty() && !c.getString("user_mobile_number").contains(p.apply("contact_phone"))) continue;
                    String day = c.getString("created_on").substring(0, 10);
                    if (!p.apply("fromDate").isEmpty() && day.compareTo(padDate(p.apply("fromDate"))) < 0) continue;
                    if (!p.apply("toDate").isEmpty() && day.compareTo(padDate(p.apply("toDate"))) > 0) continue;
                    data.add(row(c));
                }
                return ok(new JSONObject().fluentPut("data", data));
            }
            case "case-details": {
                JSONObject c = caseOf(p.apply("case_history_id"));
                if (!p.apply("provider_id").isEmpty() && !p.apply("provider_id").equals(c.getString("provider_id"))) throw new Refused(-2, "无权查看");
                JSONObject r = new JSONObject();
                for (String k : new String[]{"case_id", "case_is_online", "charges", "service_type", "service_type_zh", "sub_service_type_zh", "user_first_name",
                        "user_last_name", "user_mobile_number", "make_name", "model_name", "registeration_number", "remote_address", "dealer_address1", "driver_id"})
                    r.put(k, c.getString(k));
                r.fluentPut("rescue_mode", c.getString("sub_service_type_zh")).fluentPut("free_drag_rule", "免费拖车20公里")
                        .fluentPut("ex_contract_name", "道路救援合同").fluentPut("covered_distance", "3.2公里")
                        .fluentPut("customer_card_type", "身份证").fluentPut("customer_card_no", "1234")
                        .fluentPut("provider_price", c.getString("charges")).fluentPut("equipment_name", "平板拖车")
                        .fluentPut("service_history", c.getJSONArray("history")).fluentPut("service_status_name", stepName(c))
                        .fluentPut("step", c.getIntValue("step"));
                JSONObject d = drivers.get(c.getString("driver_id"));
                if (d != null) r.put("driver_info", new JSONObject().fluentPut("driver_name", d.getString("driver_name")).fluentPut("driver_phone_number", d.getString("phone_number")));
                return ok(r);
            }
            case "accepted-case": {
                JSONObject c = caseOf(p.apply("case_history_id"));
                if (c.getIntValue("step") != 10) return fail("案件已处理");
                c.put("step", 20);
                c.put("accepted_at", System.currentTimeMillis());
                history(c, "服务商已接受", "服务商", "预计" + p.apply("eta_minute") + "分钟");
                return ok(null);
            }
            case "reject-case": {
                JSONObject c = caseOf(p.apply("caseHistoryId"));
                c.put("step", 0);
                history(c, "服务商已拒绝", "服务商", p.apply("reasonText"));
                return ok(null);
            }
            case "driver-list":
            case "get-all-driver": {
                JSONObject c = cases.get(p.apply("case_history_id"));
                JSONArray list = new JSONArray();
                for (JSONObject d : drivers.values())
                    if (d.getString("provider_id").equals(p.apply("provider_id"))) list.add(driverRow(d, c));
                return ok(new JSONObject().fluentPut("driver_list", list));
            }
            case "dispatch-driver": {
                return dispatch(p.apply("case_history_id"), p.apply("driver_id")) ? ok(null) : fail("司机不可派遣");
            }
            case "get-pending-case": {
                int accept = 0, dispatch = 0;
                for (JSONObject c : cases.values()) {
                    if (!c.getString("provider_id").equals(p.apply("provider_id"))) continue;
                    if (c.getIntValue("step") == 10) accept++;
                    if (c.getIntValue("step") == 20 && c.getString("driver_id").isEmpty()) dispatch++;
                }
                return ok(new JSONObject().fluentPut("pending_accept", accept).fluentPut("pending_dispatched", dispatch));
            }
            case "get-case-status-list":
                return ok(new JSONObject().fluentPut("status_list", keyVals("1", "延误", "2", "到达现场", "10", "已派遣", "4", "完成"))
                        .fluentPut("reason_list", keyVals("1", "交通拥堵", "2", "车辆故障")));
            case "update-case-status": {
                JSONObject c = caseOf(p.apply("caseHistoryId"));
                c.put("driver_status", p.apply("actionList"));
                if (p.apply("actionList").equals("4")) c.put("step", 40);
                history(c, "服务商更新状态", "服务商", p.apply("comment"));
                return ok(null);
            }
            default: return null;
        }
    }

    private Object driver(String action, java.util.function.Function<String, String> p, Map<String, List<String>> f) {
        switch (action) {
            case "case-list": {
                JSONArray data = new JSONArray();
                for (JSONObject c : cases.values()) if (p.apply("driver_id").equals(c.getString("driver_id"))) data.add(row(c));
                return ok(new JSONObject().fluentPut("data", data));
            }
            case "start-job": {
                JSONObject c = caseOf(p.apply("case_history_id"));
                c.put("driver_status", "31");
                history(c, "司机已出发", "司机", "");
                return ok(null);
            }
            case "get-case-images": {
                JSONObject images = caseOf(p.apply("case_history_id")).getJSONObject("images");
                JSONObject r = new JSONObject();
                for (String k : new String[]{"front", "back", "left", "right", "order", "work_shop_img1", "work_shop_img2"}) r.put(k, images.getString(k) == null ? "" : images.getString(k));
                r.put("other", images.containsKey("other") ? images.getJSONArray("other") : list("", "", "", ""));
                return ok(r);
            }
            case "save-case-images": {
                JSONObject images = caseOf(p.apply("case_history_id")).getJSONObject("images");
                for (String k : new String[]{"front", "back", "left", "right", "work_shop_img1", "work_shop_img2"}) images.put(k, p.apply(k));
                images.put("order", p.apply("order_image"));
                JSONArray other = new JSONArray();
                for (String k : f.keySet()) if (k.startsWith("other")) other.addAll(f.get(k));
                images.put("other", other);
                images.put("modified", f.getOrDefault("modify_images[]", new ArrayList<>()));
                return ok(null);
            }
            case "get-extra-expenses": return ok(new JSONObject().fluentPut("list", caseOf(p.apply("case_history_id")).getJSONArray("expenses")));
            case "save-extra-expenses": {
                String typeName = "";
                for (Object t : FEE_TYPES) if (((JSONObject) t).getString("key").equals(p.apply("type"))) typeName = ((JSONObject) t).getString("val");
                caseOf(p.apply("case_history_id")).getJSONArray("expenses").add(new JSONObject().fluentPut("type", p.apply("type")).fluentPut("type_cn", typeName)
                        .fluentPut("amount", p.apply("amount")).fluentPut("comment", p.apply("comment")).fluentPut("img_url", p.apply("img_url")));
                return ok(null);
            }
            case "location": {
                JSONObject d = drivers.get(p.apply("driver_id"));
                if (d == null) return fail("司机不存在");
                d.fluentPut("lat", Double.parseDouble(p.apply("lat"))).fluentPut("lng", Double.parseDouble(p.apply("lng")));
                return ok(null);
            }
            case "check-login": {
                JSONObject d = drivers.get(p.apply("driver_id"));
                boolean same = d != null && "1".equals(d.getString("is_login")) && (d.getString("imei") == null || d.getString("imei").equals(p.apply("imei")));
                return ok(new JSONObject().fluentPut("is_continue_login", same));
            }
            default: return null;
        }
    }

    private static String padDate(String ymd) {
        String[] s = ymd.split("-");
        return s.length < 3 ? ymd : String.format("%s-%02d-%02d", s[0], Integer.parseInt(s[1]), Integer.parseInt(s[2]));
    }
}
