/* A stand-in for the app's back end (the real server can't be had here): a small HTTP server
   on 127.0.0.1 answering the app's calls from the seed data /seed.json, for the README and tests.
   It makes and checks the verification codes, printing each one instead of texting it. */
package server;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import static java.nio.charset.StandardCharsets.*;

public class BackEnd {
    private static final String AGREEMENT = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>注册协议</title></head>"
        + "<body><h3>注册协议</h3><p>注册即表示您已阅读并同意本协议。</p><p>请提供真实的执业资料，并妥善保管帐号和密码。</p>"
        + "<p>平台依法保护您的个人信息。</p></body></html>";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new java.security.SecureRandom();
    private final JsonObject seed = new JsonParser().parse(new String(resource("/seed.json"), UTF_8)).getAsJsonObject();
    private final JsonArray doctors = seed.getAsJsonArray("doctors");
    private final Path dir = Files.createTempDirectory("backend");
    private HttpServer http;
    private int images;

    private static class Fail extends RuntimeException {
        Fail(String m) { super(m); }
    }

    private BackEnd() throws IOException {}

    public static void main(String[] args) throws IOException {
        String url = System.getProperty("server.url", "http://127.0.0.1:8080/");
        start(URI.create(url).getPort());
        System.out.println("back end on " + url);
    }

    public static BackEnd start(int port) throws IOException {
        BackEnd b = new BackEnd();
        b.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        b.http.createContext("/", b::handle);
        b.http.start();
        return b;
    }

    /** The code last texted to that mobile. */
    public synchronized String sentCode(String mobile) {
        return codes.get(mobile);
    }

    public void stop() {
        http.stop(0);
        for (File f : dir.toFile().listFiles()) f.delete();
        dir.toFile().delete();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1), type = "image/png";
            byte[] out = null;
            if (path.equals("/hys-mgp/static/hys/html/phone/fd/regist-agreement.jsp")) {
                out = AGREEMENT.getBytes(UTF_8);
                type = "text/html; charset=utf-8";
            } else if (path.equals("/image/" + name) && name.matches("\\w[\\w.-]*")) {
                Path p = dir.resolve(name);
                out = Files.isRegularFile(p) ? Files.readAllBytes(p) : resource("/" + name);
            } else if (ex.getRequestMethod().equals("POST")) try {
                byte[] body = ex.getRequestBody().readAllBytes();
                JsonObject r = new JsonObject();
                r.addProperty("code", 200);
                r.addProperty("message", "ok");
                try {
                    r.add("data", name.equals("uploadImage")
                        ? upload(ex.getRequestHeaders().getFirst("Content-Type"), body) : call(name, form(body)));
                } catch (Fail e) {
                    r.addProperty("code", 500);
                    r.addProperty("message", e.getMessage());
                }
                out = gson.toJson(r).getBytes(UTF_8);
                type = "application/json; charset=utf-8";
            } catch (NoSuchElementException e) {
                out = null; // unknown call
            }
            if (out == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        }
    }

    private JsonElement call(String name, Map<String, String> f) {
        JsonObject d, r = new JsonObject();
        JsonArray list = new JsonArray();
        String mobile = f.get("mobile"), password = f.get("password");
        switch (name) {
            case "login":
                d = find(f.get("account"), "mobile", "idCard");
                if (d == null || !str(d, "password").equals(password)) throw new Fail("帐号或密码错误");
                d = d.deepCopy();
                d.remove("password");
                d.remove("audit");
                return d;
            case "getMobile":
                codes.put(mobile, String.format("%06d", random.nextInt(1000000)));
                System.out.println("verify code for " + mobile + ": " + codes.get(mobile));
                return null;
            case "register":
                checkCode(f);
                d = find(mobile, "mobile");
                if (d == null) d = find(f.get("idCard"), "idCard");
                if (d != null) {
                    r.add("userType", d.get("doctorStatus"));
                    r.add("doctorId", d.get("doctorId"));
                    r.add("noPassReason", d.get("noPassReason"));
                    return r;
                }
                d = copy(f, new JsonObject(), "mobile", "idCard", "password");
                d.addProperty("doctorId", String.valueOf(1001 + doctors.size()));
                d.addProperty("doctorStatus", "2");
                put(d, "doctorName", f.get("name"));
                put(d, "imNo", mobile);
                put(d, "imPass", password);
                doctors.add(d);
                r.addProperty("userType", "0");
                r.add("doctorId", d.get("doctorId"));
                return r;
            case "findPwd":
                checkCode(f);
                d = find(mobile, "mobile");
                if (d == null || !str(d, "doctorName").equals(f.get("name"))) throw new Fail("姓名与手机号不匹配");
                if (!Objects.equals(password, f.get("confirmPassword"))) throw new Fail("两次密码不一致");
                put(d, "password", password);
                return null;
            case "queryHospital":
                int page = num(f.get("page"), 1), size = num(f.get("pageSize"), 10), n = 0;
                for (JsonElement e : seed.getAsJsonArray("hospitals")) {
                    JsonObject h = e.getAsJsonObject().deepCopy();
                    h.remove("departments");
                    if (str(h, "name").contains(f.getOrDefault("word", "")) && n++ / size == page - 1) list.add(h);
                }
                return list;
            case "queryDeptList":
                for (JsonElement e : seed.getAsJsonArray("hospitals"))
                    if (str(e.getAsJsonObject(), "id").equals(f.get("hospitalId"))) return e.getAsJsonObject().get("departments");
                throw new Fail("医院不存在");
            case "queryProfTitle":
                JsonElement t = seed.getAsJsonObject("profTitles").get(String.valueOf(f.get("roleId")));
                return t == null ? list : t;
            case "saveAuditInfo":
                d = doctor(f);
                d.add("auditInfo", copy(f, r, "avatar", "hospitalId", "deptName", "deptId", "type", "profTitle"));
                put(d, "doctorDetail", f.get("shortIntro"));
                return null;
            case "doctorPermission":
                d = doctor(f);
                JsonObject was = d.has("auditInfo") ? d.getAsJsonObject("auditInfo") : d.getAsJsonObject("audit");
                if (was != null) r.add("type", was.get("type")); // type from saveAuditInfo, else the earlier audit
                d.add("audit", copy(f, r, "idCard", "basicdocrType", "qualtCertNo", "qualtCertUrl1", "qualtCertUrl2",
                    "titleCertNo", "titleCertUrl1", "titleCertUrl2"));
                d.remove("noPassReason");
                d.addProperty("doctorStatus", "4");
                return null;
            case "queryPermission":
                d = find(f.get("doctorId"), "doctorId");
                if (d == null || !d.has("audit")) throw new Fail("没有认证资料");
                list.add(d.get("audit"));
                return list;
            case "modifyPersonalInfo":
                copy(f, doctor(f), "doctorDetail", "doctorName", "sex", "hospitalId", "deptId", "profTitle", "avatar");
                return null;
            default:
                throw new NoSuchElementException(name);
        }
    }

    private JsonElement upload(String type, byte[] body) throws IOException {
        int b = type == null ? -1 : type.indexOf("boundary=");
        String s = new String(body, ISO_8859_1), d = b < 0 ? null : "--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim();
        for (int i = d == null ? -1 : s.indexOf(d), h, n; i >= 0; i = n + 2) {
            h = s.indexOf("\r\n\r\n", i);
            n = h < 0 ? -1 : s.indexOf("\r\n" + d, h);
            if (n < 0) break;
            if (s.substring(i, h).contains("filename=")) {
                String name = "img" + ++images + ".png";
                Files.write(dir.resolve(name), Arrays.copyOfRange(body, h + 4, n));
                JsonObject r = new JsonObject();
                r.addProperty("fileUrl", name);
                return r;
            }
        }
        throw new Fail("没有文件");
    }

    private static Map<String, String> form(byte[] body) {
        Map<String, String> m = new HashMap<>();
        for (String kv : new String(body, UTF_8).split("&")) {
            String[] p = kv.split("=", 2);
            if (!kv.isEmpty()) m.put(URLDecoder.decode(p[0], UTF_8), p.length < 2 ? "" : URLDecoder.decode(p[1], UTF_8));
        }
        return m;
    }

    private void checkCode(Map<String, String> f) {
        String code = f.get("code");
        if (code == null || !code.equals(codes.get(f.get("mobile")))) throw new Fail("验证码错误");
    }

    private JsonObject find(String value, String... keys) {
        for (JsonElement e : doctors)
            for (String k : keys)
                if (value != null && value.equals(str(e.getAsJsonObject(), k))) return e.getAsJsonObject();
        return null;
    }

    private JsonObject doctor(Map<String, String> f) {
        JsonObject d = find(f.get("doctorId"), "doctorId");
        if (d == null) throw new Fail("医生不存在");
        return d;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static void put(JsonObject o, String k, String v) {
        if (v != null) o.addProperty(k, v);
    }

    private static JsonObject copy(Map<String, String> f, JsonObject o, String... keys) {
        for (String k : keys) put(o, k, f.get(k));
        return o;
    }

    private static int num(String s, int dflt) {
        return s != null && s.matches("[1-9]\\d{0,5}") ? Integer.parseInt(s) : dflt;
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = BackEnd.class.getResourceAsStream(name)) {
            return in == null ? null : in.readAllBytes();
        }
    }
}
