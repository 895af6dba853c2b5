// Stand-in for the app's remote API: answers every request the app makes from
// state held in memory (Store, seeded from stubs/server/data.json), over https :443 on 127.0.0.1 (http :80 serves images alone).
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Maps each API path to a handler in the constructor, where routes registered through open run
 * without a token and all others need one. handle reads parameters from the query string, then
 * from a multipart or form body, serves /file/accessImg.api directly, and answers 404, 500 or 403
 * for unknown paths, paths in failing, and non-standin paths over plain http. Otherwise, while
 * holding the server's lock, it resolves accessToken to a doctor and runs the handler against the
 * shared Store, which /standin/reset.api replaces. Each answer is an envelope with state 1 or 0,
 * message and result.
 */
public class ApiServer {
    private static final String NO_TOKEN = "accessToken不存在";
    private static final Pattern PART_NAME = Pattern.compile("\\bname=\"([^\"]*)\"");

    /** One request: its form, multipart or query parameters, the uploaded file, the doctor its token names. */
    private record Req(JSONObject params, byte[] file, JSONObject doctor) {
        String p(String key) {
            return params.getString(key);
        }

        String me() {
            return doctor.getString("id");
        }
    }

    private record Route(boolean token, Function<Req, JSONObject> handler) {
    }

    private final File dataFile;
    private Store store;
    private final Map<String, Route> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Set<String> failing = ConcurrentHashMap.newKeySet();

    public ApiServer(File dataFile) throws IOException {
        this.dataFile = dataFile;
        this.store = new Store(dataFile);
        open("/api/login.api", this::login);
        open("/message/passwordValidateCode.api", r -> sendCode(r, true));
        open("/api/password.api", this::password);
        open("/message/registerValidateCode.api", r -> sendCode(r, false));
        open("/api/register.api", this::register);
        open("/standin/reset.api", r -> { // for the tests: back to the seeded state
            try {
                store = new Store(dataFile);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            failing.clear();
            return ok("成功", null);
        });
        open("/standin/fail.api", r -> { // for the tests: that path answers 500 until the next reset
            failing.add(r.p("path"));
            return ok("成功", null);
        });
        open("/standin/sms.api", r -> ok("成功", store.codes.get(r.p("phone")))); // for the tests: the phone's last SMS code
        route("/api/context/doctorQuestionList.api", this::doctorQuestionList);
        route("/api/context/doctorStates.api", r -> ok("成功", new JSONObject().fluentPut("state", r.doctor.getString("state"))));
        route("/api/app_banner_config.api", r -> ok("成功", store.banners));
        route("/api/context/responder.api", this::responder);
        route("/api/context/cancelResponder.api", this::cancelResponder);
        route("/api/context/userQuestionView.api", this::userQuestionView);
        route("/api/context/reply.api", this::reply);
        route("/file/context/uploadFile.api", this::uploadFile);
        route("/api/context/searchHotWord.api", r -> ok("成功", list(Store.each(store.hotWords)
                .sorted(Comparator.comparingInt((JSONObject w) -> w.getIntValue("searchCount")).reversed()))));
        route("/api/context/searchConfirm.api", this::searchConfirm);
        route("/api/context/doctorAwardInfo.api", this::doctorAwardInfo);
        route("/api/context/medicineList.api", r -> ok("成功", list(Store.each(store.medicines)
                .filter(m -> "2".equals(m.getString("type")) || r.me().equals(m.getString("doctorId")))
                .map(m -> Store.pick(m, "id", "name", "medicineImage", "content", "type")))));
        route("/api/context/addMedicine.api", this::addMedicine);
        route("/api/context/updateMedicine.api", this::updateMedicine);
        route("/api/context/delMedicine.api", this::delMedicine);
        route("/api/context/notificationUnreadCount.api", r -> ok("成功", new JSONObject().fluentPut("count",
                mine(store.notifications, r).filter(n -> n.getBooleanValue("unread")).count())));
        route("/api/context/notificationList.api", this::notificationList);
        route("/api/context/updateDoctor.api", this::updateDoctor);
        route("/api/context/hospitalList.api", r -> ok("成功", list(Store.each(store.hospitals).map(h -> Store.pick(h, "id", "name")))));
        route("/api/context/hospitalOfficeList.api", this::hospitalOfficeList);
        route("/api/context/articleList.api", this::articleList);
        route("/api/context/feedback.api", this::feedback);
        route("/money/context/balance.api", r -> ok("成功", r.doctor.getString("balance")));
        route("/money/context/fortuneAccountCenter.api", this::fortuneAccountCenter);
        route("/money/context/extract.api", this::extract);
        route("/money/context/extractAccountList.api", r -> ok("成功", list(mine(store.accounts, r)
                .map(a -> Store.pick(a, "accountNo", "organizationCode", "accountType", "accountRealName")))));
        route("/money/context/addExtract.api", this::addExtract);
    }

    public static void main(String[] args) throws Exception {
        ApiServer server = new ApiServer(new File(System.getProperty("standin.data", "stubs/server/data.json")));
        server.start(new File(System.getProperty("standin.keystore", "stubs/server.p12")));
        Thread.currentThread().join();
    }

    /** Starts http on 127.0.0.1:80 and https on 127.0.0.1:443 with the keystore's certificate. */
    public void start(File keystore) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : List.of(HttpServer.create(new InetSocketAddress(loopback, 80), 0), https)) {
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("stand-in API listening on 127.0.0.1:80 and 127.0.0.1:443");
    }

    private void open(String path, Function<Req, JSONObject> handler) {
        routes.put(path, new Route(false, handler));
    }

    private void route(String path, Function<Req, JSONObject> handler) {
        routes.put(path, new Route(true, handler));
    }

    // ---- transport ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            JSONObject params = new JSONObject();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            byte[] file = type.startsWith("multipart/form-data") ? parseMultipart(body, type, params) : null;
            if (file == null) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            if (path.equals("/file/accessImg.api")) {
                serveImage(exchange, params.getString("accessName"));
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                send(exchange, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (failing.contains(path)) {
                send(exchange, 500, "text/plain", "failing".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!(exchange instanceof HttpsExchange) && !path.startsWith("/standin/")) { // tokens and passwords only over https
                send(exchange, 403, "text/plain", "https only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject out;
            synchronized (this) {
                JSONObject doctor = store.doctorByToken(params.getString("accessToken"));
                out = route.token && doctor == null
                        ? fail(NO_TOKEN, new JSONObject().fluentPut("state", "").fluentPut("message", NO_TOKEN))
                        : route.handler.apply(new Req(params, file, doctor));
            }
            if (path.endsWith("/reply.api")) { // the app reads statusCode here, not state
                out.put("statusCode", out.get("state"));
            }
            System.out.println(path + " -> " + out.get("state") + " " + out.getString("message"));
            send(exchange, 200, "application/json;charset=UTF-8", JSON.toJSONString(out).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveImage(HttpExchange exchange, String name) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = name == null ? null : store.uploads.get(name);
        }
        File seeded = new File(store.imageDir, String.valueOf(name));
        if (bytes == null && seeded.isFile()) {
            bytes = Files.readAllBytes(seeded.toPath());
        }
        if (bytes == null) {
            send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String text, JSONObject into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Puts the text parts into params and returns the bytes of the file part (empty when there is none). */
    private static byte[] parseMultipart(byte[] body, String contentType, JSONObject params) {
        String boundary = contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] file = new byte[0];
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int headersStart = at + delimiter.length + 2; // past the delimiter and its CRLF
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + 4);
            if (next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2); // minus the CRLF before the delimiter
            Matcher name = PART_NAME.matcher(headers);
            if (headers.contains("filename=")) {
                file = content;
            } else if (name.find()) {
                params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
        return file;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- envelope ----

    private static JSONObject envelope(int state, String message, Object result) {
        JSONObject out = new JSONObject(true);
        out.put("state", state);
        out.put("message", message);
        out.put("result", result);
        return out;
    }

    private static JSONObject ok(String message, Object result) {
        return envelope(1, message, result);
    }

    private static JSONObject fail(String message, Object result) {
        return envelope(0, message, result);
    }

    /** A refusal of responder.api or reply.api: result carries the doctor's state and the message to show. */
    private static JSONObject refuse(JSONObject doctor, String message) {
        return fail(message, new JSONObject(true).fluentPut("state", doctor.getString("state")).fluentPut("message", message));
    }

    private static List<JSONObject> list(Stream<JSONObject> items) {
        return items.collect(Collectors.toList());
    }

    private static Stream<JSONObject> mine(JSONArray items, Req r) {
        return Store.each(items).filter(o -> r.me().equals(o.getString("doctorId")));
    }

    private static Comparator<JSONObject> newestFirst(String dateKey) {
        return Comparator.comparing((JSONObject o) -> o.getString(dateKey)).reversed();
    }

    // ---- accounts ----

    private JSONObject login(Req r) {
        JSONObject d = Store.find(store.doctors, "username", r.p("username"));
        if (d == null || !d.getString("password").equals(r.p("password"))) {
            return fail("用户名或密码错误", null);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        store.tokens.put(token, d.getString("id"));
        JSONObject doctor = Store.pick(d, "id", "nickname", "state");
        JSONObject hospital = Store.find(store.hospitals, "id", d.getString("hospitalId"));
        if (hospital != null) {
            doctor.put("hospital", Store.pick(hospital, "id", "name"));
            doctor.put("hospitalOffice", Store.find(hospital.getJSONArray("offices"), "id", d.getString("hospitalOfficeId")));
        }
        JSONObject result = new JSONObject(true);
        result.put("user", Store.pick(d, "username", "realName", "headImg", "sex"));
        result.put("doctor", doctor);
        result.put("accessToken", new JSONObject().fluentPut("accessToken", token));
        return ok("登录成功", result);
    }

    /**
     * SMS code for a password reset (the phone must be registered) or a registration (it must not be). The code goes
     * to the phone alone; password and register check the one the user typed (validateCode).
     */
    private JSONObject sendCode(Req r, boolean forReset) {
        String phone = r.p("acceptNo");
        boolean registered = Store.find(store.doctors, "username", phone) != null;
        if (registered != forReset) {
            return fail(registered ? "该手机号已注册" : "该手机号未注册", null);
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        store.codes.put(phone, code);
        System.err.println("(SMS to " + phone + ") 验证码 " + code); // the phone's message, to whoever runs the server
        return ok("验证码已发送", null);
    }

    private JSONObject password(Req r) {
        JSONObject d = Store.find(store.doctors, "username", r.p("username"));
        if (d == null) {
            return fail("该手机号未注册", null);
        }
        if (!codeMatches(r, r.p("username"))) {
            return fail("验证码输入不正确", null);
        }
        d.put("password", r.p("password"));
        return ok("密码修改成功", null);
    }

    private JSONObject register(Req r) {
        String phone = r.p("username"), password = r.p("password");
        if (Store.find(store.doctors, "username", phone) != null) {
            return fail("该手机号已注册", null);
        }
        if (password == null || password.length() < 6 || password.length() > 20) {
            return fail("密码长度应为6-20位", null);
        }
        if (!codeMatches(r, phone)) {
            return fail("验证码输入不正确", null);
        }
        JSONObject d = new JSONObject(true);
        d.put("id", Store.nextId(store.doctors, "id"));
        d.put("username", phone);
        d.put("password", password);
        d.put("realName", "");
        d.put("nickname", phone);
        d.put("sex", "1");
        d.put("headImg", "");
        d.put("state", "0");
        d.put("position", "");
        d.put("balance", "0.00");
        store.doctors.add(d);
        return ok("注册成功", null);
    }

    /** Whether validateCode is the last code sent to that phone; a matching code is used up. */
    private boolean codeMatches(Req r, String phone) {
        String code = r.p("validateCode");
        if (code == null || !code.equals(store.codes.get(phone))) {
            return false;
        }
        store.codes.remove(phone);
        return true;
    }

    private JSONObject updateDoctor(Req r) {
        for (String key : new String[]{"hospitalId", "hospitalOfficeId", "sex", "headImg", "realName", "position"}) {
            if (r.p(key) != null) {
                r.doctor.put(key, r.p(key));
            }
        }
        if (!"1".equals(r.doctor.getString("state"))) {
            r.doctor.put("state", "2"); // submitted, waiting for review
        }
        return ok("提交成功", null);
    }

    private JSONObject hospitalOfficeList(Req r) {
        JSONObject hospital = Store.find(store.hospitals, "id", r.p("hospitalId"));
        return ok("成功", hospital == null ? new JSONArray() : hospital.getJSONArray("offices"));
    }

    // ---- questions ----

    private static Stream<JSONObject> replies(JSONObject q) {
        return Store.each(q.getJSONArray("replies"));
    }

    private static boolean repliedBy(JSONObject q, String doctorId) {
        return replies(q).anyMatch(reply -> doctorId.equals(reply.getString("doctorId")));
    }

    /** The askers' replies that carry a reward (thanks), money in rewardLimit, gifts in rewardInfo. */
    private static List<JSONObject> rewards(Stream<JSONObject> questions) {
        return list(questions.flatMap(ApiServer::replies).filter(reply -> "true".equals(reply.getString("isReward"))));
    }

    private static String rewardMoney(List<JSONObject> rewards) {
        return Store.money(rewards.stream().mapToDouble(reply -> reply.getDoubleValue("rewardLimit")).sum());
    }

    private static String rewardGifts(List<JSONObject> rewards, String key) {
        return String.valueOf(rewards.stream().map(reply -> reply.getJSONObject("rewardInfo")).filter(Objects::nonNull)
                .mapToInt(info -> info.getIntValue(key)).sum());
    }

    private JSONObject question(Req r) {
        return Store.find(store.questions, "questionId", r.p("questionId"));
    }

    private JSONObject doctorQuestionList(Req r) {
        String me = r.me(), keyword = r.p("keyword"), answer = r.p("answer");
        Predicate<JSONObject> which;
        if ("true".equals(r.p("isTypical"))) {
            which = q -> q.getBooleanValue("isTypical");
        } else if ("1".equals(answer) || "true".equals(answer)) {
            which = q -> repliedBy(q, me);
        } else { // open: free or held by this doctor (those he answered show as answered)
            which = q -> q.get("responderId") == null || me.equals(q.getString("responderId"));
        }
        List<JSONObject> items = list(Store.each(store.questions).filter(which)
                .filter(q -> keyword == null || Stream.of("sickName", "description", "digest", "mark")
                        .anyMatch(key -> q.getString(key) != null && q.getString(key).contains(keyword)))
                .sorted(newestFirst("createDate"))
                .map(q -> listItem(q, me)));
        return ok("成功", Store.page(items, r.p("index"), r.p("pageSum")));
    }

    private JSONObject listItem(JSONObject q, String me) {
        JSONObject item = Store.pick(q, "questionId", "mark", "sickName", "sex", "age", "digest", "name", "createDate");
        List<JSONObject> rewards = rewards(Stream.of(q));
        JSONObject unread = q.getJSONObject("unread");
        item.put("responderState", repliedBy(q, me) ? "1" : "0");
        item.put("doctorReplySize", String.valueOf(replies(q).filter(reply -> reply.get("doctorId") != null).count()));
        item.put("isAssign", String.valueOf(me.equals(q.getString("assignDoctorId"))));
        item.put("rewardSize", String.valueOf(rewards.size()));
        item.put("remarkLimit", rewardMoney(rewards));
        item.put("doctorUnreadSize", String.valueOf(unread == null ? 0 : unread.getIntValue(me)));
        return item;
    }

    private JSONObject userQuestionView(Req r) {
        JSONObject q = question(r);
        if (q == null) {
            return fail("问题不存在", null);
        }
        JSONObject detail = Store.pick(q, "questionId", "description", "help", "video", "sickName", "sex", "age",
                "userRealName", "createDate", "questionImages");
        List<JSONObject> rewards = rewards(Stream.of(q));
        detail.put("rewardSize", String.valueOf(rewards.size()));
        detail.put("rewardLimit", rewardMoney(rewards));
        detail.put("flowers", rewardGifts(rewards, "flowers"));
        detail.put("pennants", rewardGifts(rewards, "panents"));
        detail.put("isMine", String.valueOf(r.me().equals(q.getString("responderId"))));
        detail.put("replies", list(replies(q).map(this::replyView)));
        if (q.getJSONObject("unread") != null) {
            q.getJSONObject("unread").remove(r.me()); // this doctor has now seen the new replies
        }
        return ok("成功", detail);
    }

    private JSONObject replyView(JSONObject stored) {
        JSONObject author = Store.find(store.doctors, "id", stored.getString("doctorId"));
        JSONObject reply = Store.pick(stored, "content", "replyType", "createDate");
        reply.put("name", author == null ? stored.getString("name") : author.getString("realName"));
        reply.put("headImg", (author == null ? stored : author).getString("headImg"));
        reply.put("isReward", stored.getOrDefault("isReward", "false"));
        reply.put("rewardLimit", stored.getOrDefault("rewardLimit", "0.0"));
        JSONObject out = new JSONObject(true);
        out.put("reply", reply);
        out.put("rewardInfo", stored.get("rewardInfo"));
        out.put("replyImages", stored.getOrDefault("replyImages", new JSONArray()));
        return out;
    }

    /** The refusal for a doctor who may not claim or answer (not approved, or locked), else null. */
    private static JSONObject notApproved(JSONObject doctor) {
        String state = doctor.getString("state");
        return "1".equals(state) ? null : refuse(doctor, "3".equals(state) ? "您的账号已被锁定" : "您的账号还未通过审核");
    }

    private JSONObject responder(Req r) {
        JSONObject q = question(r), refused = notApproved(r.doctor);
        if (refused != null || q == null) {
            return refused != null ? refused : refuse(r.doctor, "问题不存在");
        }
        String holder = q.getString("responderId"), assigned = q.getString("assignDoctorId");
        if (holder != null && !holder.equals(r.me()) || assigned != null && !assigned.equals(r.me())) {
            return refuse(r.doctor, "问题已经被抢答了");
        }
        q.put("responderId", r.me());
        return ok("抢答成功", null);
    }

    private JSONObject cancelResponder(Req r) {
        JSONObject q = question(r);
        if (q == null || !r.me().equals(q.getString("responderId"))) {
            return fail("您没有抢答该问题", null);
        }
        q.remove("responderId");
        return ok("放弃抢答成功", null);
    }

    private JSONObject reply(Req r) {
        JSONObject q = question(r), refused = notApproved(r.doctor);
        if (refused != null || q == null || !r.me().equals(q.getString("responderId"))) {
            return refused != null ? refused : refuse(r.doctor, "请先抢答该问题");
        }
        String[] names = r.p("images") == null ? new String[0] : r.p("images").split(",");
        String[] titles = r.p("titles") == null ? new String[0] : r.p("titles").split(",", -1);
        JSONArray images = new JSONArray();
        for (int i = 0; i < names.length; i++) {
            if (!names[i].isEmpty()) {
                images.add(new JSONObject(true).fluentPut("accessName", names[i]).fluentPut("title", i < titles.length ? titles[i] : ""));
            }
        }
        JSONObject reply = new JSONObject(true);
        reply.put("doctorId", r.me());
        reply.put("replyType", r.params.getOrDefault("replyType", "1"));
        reply.put("content", r.p("content"));
        reply.put("createDate", Store.now());
        reply.put("replyImages", images);
        q.getJSONArray("replies").add(reply);
        return ok("回复成功", null);
    }

    private JSONObject uploadFile(Req r) {
        if (r.file == null || r.file.length == 0) {
            return fail("没有上传文件", null);
        }
        String name = UUID.randomUUID().toString().replace("-", "") + "." + r.params.getOrDefault("fileType", "jpeg");
        store.uploads.put(name, r.file);
        return ok("上传成功", new JSONObject().fluentPut("accessUrl", name));
    }

    private JSONObject doctorAwardInfo(Req r) {
        List<JSONObject> rewards = rewards(Store.each(store.questions).filter(q -> r.me().equals(q.getString("responderId"))));
        return ok("成功", new JSONObject(true).fluentPut("accountLimit", rewardMoney(rewards))
                .fluentPut("pennants", rewardGifts(rewards, "panents")).fluentPut("flowers", rewardGifts(rewards, "flowers")));
    }

    // ---- search ----

    private JSONObject searchConfirm(Req r) {
        String word = r.p("word");
        if (word == null || word.trim().isEmpty()) {
            return fail("搜索词为空", null);
        }
        JSONObject hot = Store.find(store.hotWords, "word", word);
        if (hot == null) {
            store.hotWords.add(hot = new JSONObject(true).fluentPut("word", word).fluentPut("searchCount", 0));
        }
        hot.put("searchCount", hot.getIntValue("searchCount") + 1);
        return ok("成功", null);
    }

    // ---- medicine box ----

    private JSONObject addMedicine(Req r) {
        JSONObject m = new JSONObject(true);
        m.put("id", Store.nextId(store.medicines, "id"));
        m.put("doctorId", r.me());
        m.put("type", "1");
        m.put("name", r.p("medicineName"));
        m.put("medicineImage", r.params.getOrDefault("medicineImage", ""));
        m.put("content", r.params.getOrDefault("content", ""));
        store.medicines.add(m);
        return ok("添加成功", null);
    }

    /** Why this doctor may not change the kit (a system kit, or not its own), else null. */
    private static String notOwn(JSONObject m, Req r) {
        if (m != null && "2".equals(m.getString("type"))) {
            return "系统锦囊不能修改";
        }
        return m == null || !r.me().equals(m.getString("doctorId")) ? "锦囊不存在" : null;
    }

    private JSONObject updateMedicine(Req r) {
        JSONObject m = Store.find(store.medicines, "id", r.p("id"));
        String refused = notOwn(m, r);
        if (refused != null) {
            return fail(refused, null);
        }
        for (String[] names : new String[][]{{"medicineName", "name"}, {"medicineImage", "medicineImage"}, {"content", "content"}}) {
            if (r.p(names[0]) != null) {
                m.put(names[1], r.p(names[0]));
            }
        }
        return ok("修改成功", null);
    }

    private JSONObject delMedicine(Req r) {
        JSONObject m = Store.find(store.medicines, "id", r.p("id"));
        String refused = notOwn(m, r);
        if (refused != null) {
            return fail(refused, null);
        }
        store.medicines.remove(m);
        return ok("删除成功", null);
    }

    // ---- messages, articles, feedback ----

    private JSONObject notificationList(Req r) {
        List<JSONObject> items = list(mine(store.notifications, r).filter(n -> n.getString("type").equals(r.p("type")))
                .sorted(newestFirst("noticeTime"))
                .map(n -> Store.pick(n, "id", "type", "title", "content", "noticeTime", "questionId")));
        return ok("成功", Store.page(items, r.p("index"), r.p("pageSum")));
    }

    private JSONObject articleList(Req r) {
        String type = r.p("type"), title = r.p("title");
        List<JSONObject> items = list(Store.each(store.articles)
                .filter(a -> type == null || "-1".equals(type) || type.equals(a.getString("type")))
                .filter(a -> title == null || a.getString("title").contains(title))
                .sorted(newestFirst("updateDate"))
                .map(a -> Store.pick(a, "id", "type", "title", "digest", "updateDate", "coverImage", "url")));
        return ok("成功", Store.page(items, r.p("index"), r.p("pageSum")));
    }

    private JSONObject feedback(Req r) {
        String content = r.p("content");
        if (content == null || content.trim().isEmpty()) {
            return fail("反馈内容不能为空", null);
        }
        store.feedback.add(new JSONObject(true).fluentPut("doctorId", r.me()).fluentPut("username", r.p("username"))
                .fluentPut("content", content).fluentPut("createDate", Store.now()));
        return ok("感谢您的反馈", null);
    }

    // ---- money ----

    private JSONObject fortuneAccountCenter(Req r) {
        JSONObject result = new JSONObject(true);
        result.put("fortuneAccount", new JSONObject().fluentPut("accountLimit", r.doctor.getString("balance")));
        result.put("fortuneAccountLogs", list(mine(store.accountLogs, r).sorted(newestFirst("createDate"))
                .map(log -> Store.pick(log, "transactionType", "createDate", "balance", "dealLimit", "doctorLimit",
                        "platformLimit", "state", "remark"))));
        return ok("成功", result);
    }

    /** A withdrawal request: lowers the balance now and logs it as pending review. */
    private JSONObject extract(Req r) {
        BigDecimal limit = new BigDecimal(r.p("limit"));
        BigDecimal left = new BigDecimal(r.doctor.getString("balance")).subtract(limit);
        if (left.signum() < 0) {
            return fail("余额不足", null);
        }
        String balance = left.setScale(2, RoundingMode.HALF_UP).toPlainString();
        r.doctor.put("balance", balance);
        JSONObject log = new JSONObject(true);
        log.put("id", Store.nextId(store.accountLogs, "id"));
        log.put("doctorId", r.me());
        log.put("transactionType", "2");
        log.put("dealLimit", limit.setScale(2, RoundingMode.HALF_UP).toPlainString());
        log.put("balance", balance);
        log.put("createDate", Store.now());
        log.put("state", "0");
        log.put("remark", "提现申请");
        log.put("accountNo", r.p("accountNo"));
        log.put("organizationCode", r.p("organizationCode"));
        store.accountLogs.add(log);
        return ok("提现成功，请等待审核！", null);
    }

    private JSONObject addExtract(Req r) {
        JSONObject account = Store.pick(r.params, "accountNo", "organizationCode", "accountRealName", "accountType", "idCard");
        account.put("doctorId", r.me());
        store.accounts.add(account);
        return ok("添加成功", null);
    }
}
