// A stand-in for the app's REST server, which can't be had here. It answers the same paths and
// JSON shapes as the real one (see the REST contract), keeps its data in memory, and reloads it
// from stubs/data.json (relative to the working directory) on every start(), so each test begins
// from the same state. Seed data has one application: user 3 already applied to job 11 with CV 4.
// Uploaded CV files are written under target/stub-uploads/ and served at /storage/cvs/<file>.
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 8000;
    static final Path DATA_FILE = Paths.get("stubs", "data.json");
    static final Path UPLOAD_DIR = Paths.get("target", "stub-uploads");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    // All in-memory data; every request works on it while holding the lock on this object.
    private final JsonArray jobs;
    private final JsonArray companies;
    private final JsonArray users;
    private final JsonArray cvs;          // internal CV records: candidate_id and file are not sent
    private final JsonArray applications;

    /** Thrown by a handler to answer with an HTTP error code and a JSON message. */
    static class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        HttpError(int status, String message) { super(message); this.status = status; }
    }

    /** One part of a multipart/form-data body. */
    static class Part {
        String name, filename;
        byte[] body;
        String text() { return new String(body, StandardCharsets.UTF_8); }
    }

    private StubServer() throws IOException {
        JsonObject data;
        try (Reader r = Files.newBufferedReader(DATA_FILE, StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(r).getAsJsonObject();
        }
        jobs = data.getAsJsonArray("jobs");
        companies = data.getAsJsonArray("companies");
        users = data.getAsJsonArray("users");
        cvs = data.getAsJsonArray("cvs");
        applications = data.getAsJsonArray("applications");
        Files.createDirectories(UPLOAD_DIR);
        server = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
        baseUrl = "http://" + HOST + ":" + server.getAddress().getPort();
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Loads stubs/data.json afresh, binds 127.0.0.1:8000 and returns the running server. */
    public static StubServer start() {
        try {
            StubServer s = new StubServer();
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("Stub server could not start: " + e.getMessage(), e);
        }
    }

    /** Stops at once, so a next start() can bind the port again. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stub server on http://" + HOST + ":" + PORT + "/api/ (Ctrl+C to stop)");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- dispatch and responses

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if (method.equals("GET") && path.startsWith("/storage/cvs/")) {
                serveFile(ex, path.substring("/storage/cvs/".length()));
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            JsonObject answer;
            synchronized (this) {
                answer = route(method + " " + path, ex, body);
            }
            sendJson(ex, 200, answer);
        } catch (HttpError e) {
            sendJson(ex, e.status, fail(e.getMessage()));
        } catch (RuntimeException e) {
            boolean badJson = e instanceof JsonParseException;
            sendJson(ex, badJson ? 400 : 500, fail((badJson ? "Invalid JSON: " : "Server error: ") + e.getMessage()));
        } finally {
            ex.close();
        }
    }

    private JsonObject route(String route, HttpExchange ex, byte[] body) {
        switch (route) {
            case "GET /api/job-postings": return listJobs(parseForm(ex.getRequestURI().getRawQuery()));
            case "GET /api/companies": return listCompanies(parseForm(ex.getRequestURI().getRawQuery()));
            case "POST /api/job-postings/detail": return jobDetail(jsonBody(body));
            case "POST /api/login": return login(parseForm(new String(body, StandardCharsets.UTF_8)));
            case "POST /api/cvs": return userCvs(jsonBody(body));
            case "POST /api/cvs/upload": return uploadCv(ex.getRequestHeaders().getFirst("Content-Type"), body);
            case "POST /api/cvs/update-status": return updateCvStatus(jsonBody(body));
            case "POST /api/cvs/delete": return deleteCv(jsonBody(body));
            case "POST /api/applications": return apply(jsonBody(body));
            case "POST /api/applications/status": return applicationStatus(jsonBody(body));
            default: throw new HttpError(404, "Not found");
        }
    }

    private static void sendJson(HttpExchange ex, int status, JsonObject answer) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject answer(boolean success, String message, JsonElement data) {
        return obj("success", success, "message", message, "data", data);
    }

    private static JsonObject ok(String message, JsonElement data) { return answer(true, message, data); }

    private static JsonObject fail(String message) { return answer(false, message, null); }

    /** Builds a JSON object from key, value pairs (values: JsonElement, String, Number, Boolean or null). */
    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        return o;
    }

    // ---------------------------------------------------------------- endpoints

    private JsonObject listJobs(Map<String, String> q) {
        String keyword = q.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
        List<String> types = new ArrayList<>();
        for (String t : q.getOrDefault("post_type", "").split(",")) {
            if (!t.trim().isEmpty()) types.add(t.trim());
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : jobs) {
            JsonObject job = e.getAsJsonObject();
            boolean keywordOk = keyword.isEmpty() || contains(job, "title", keyword) || contains(job, "company_name", keyword);
            if (keywordOk && (types.isEmpty() || types.contains(str(job, "post_type")))) found.add(job);
        }
        found.sort(Comparator.comparingInt(job -> job.get("id").getAsInt()));
        int page = positive(q.get("page"), 1), limit = positive(q.get("limit"), 10);
        return ok("Lấy danh sách tin tuyển dụng thành công", obj("jobs", page(found, page, limit), "current_page", page,
                "per_page", limit, "total", found.size(), "last_page", Math.max(1, (found.size() + limit - 1) / limit)));
    }

    private JsonObject listCompanies(Map<String, String> q) {
        String keyword = q.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : companies) {
            if (keyword.isEmpty() || contains(e.getAsJsonObject(), "name", keyword)) found.add(e.getAsJsonObject());
        }
        int page = positive(q.get("page"), 1), limit = positive(q.get("limit"), 10);
        return ok("Lấy danh sách công ty thành công",
                obj("companies", page(found, page, limit), "current_page", page, "total", found.size()));
    }

    private JsonObject jobDetail(JsonObject req) {
        JsonObject job = findById(jobs, intOf(req, "jobId"));
        return job == null ? fail("Job posting not found") : ok("Lấy chi tiết tin tuyển dụng thành công", job);
    }

    private JsonObject login(Map<String, String> form) {
        String email = form.getOrDefault("email", "").trim();
        String password = form.getOrDefault("password", "");
        if (email.isEmpty() || password.isEmpty()) return fail("Email và mật khẩu là bắt buộc");
        for (JsonElement e : users) {
            JsonObject u = e.getAsJsonObject();
            if (email.equalsIgnoreCase(str(u, "email")) && password.equals(str(u, "password"))) {
                JsonObject user = obj("id", u.get("id"), "username", u.get("username"),
                        "full_name", u.get("full_name"), "email", u.get("email"));
                return ok("Đăng nhập thành công", obj("token", UUID.randomUUID().toString().replace("-", ""), "user", user));
            }
        }
        return fail("Email hoặc mật khẩu không đúng");
    }

    private JsonObject userCvs(JsonObject req) {
        int userId = intOf(req, "candidateId");
        JsonArray list = new JsonArray();
        for (JsonElement e : cvs) {
            if (e.getAsJsonObject().get("candidate_id").getAsInt() == userId) list.add(cvJson(e.getAsJsonObject()));
        }
        return ok("Lấy danh sách CV thành công", obj("cvs", list));
    }

    private JsonObject uploadCv(String contentType, byte[] body) {
        Map<String, Part> parts = new HashMap<>();
        for (Part p : parseMultipart(contentType, body)) parts.put(p.name, p);
        int userId = parts.containsKey("candidateId") ? positive(parts.get("candidateId").text(), 0) : 0;
        if (findById(users, userId) == null) return fail("Người dùng không hợp lệ");
        String cvName = parts.containsKey("cvName") ? parts.get("cvName").text().trim() : "";
        if (cvName.isEmpty()) return fail("Tên CV là bắt buộc");
        Part file = parts.get("cvFile");
        if (file == null || file.filename == null || file.filename.isEmpty() || file.body.length == 0) {
            return fail("Vui lòng chọn file CV");
        }
        String ext = extension(file.filename);
        int cvId = nextId(cvs);
        String stored = "cv_" + cvId + "_" + UUID.randomUUID().toString().substring(0, 8) + (ext.isEmpty() ? "" : "." + ext);
        try {
            Files.write(UPLOAD_DIR.resolve(stored), file.body);
        } catch (IOException e) {
            throw new HttpError(500, "Không thể lưu file: " + e.getMessage());
        }
        boolean primary = parts.containsKey("setPrimary") && parts.get("setPrimary").text().trim().equals("1");
        if (primary) clearPrimary(userId);
        String now = LocalDateTime.now().format(TIME);
        cvs.add(obj("id", cvId, "candidate_id", userId, "cv_name", cvName, "file", stored, "file_type", ext,
                "file_size", file.body.length, "is_primary", primary, "is_active", true,
                "uploaded_date", now, "created_at", now, "updated_at", now));
        return ok("Tải lên CV thành công", obj("cvId", cvId, "cv_path", cvUrl(stored)));
    }

    private JsonObject updateCvStatus(JsonObject req) {
        JsonObject cv = findById(cvs, intOf(req, "cvId"));
        if (cv == null) return fail("CV not found");
        JsonElement flag = req.get("isPrimary");
        boolean primary = flag != null && flag.isJsonPrimitive() && flag.getAsString().matches("true|1");
        if (primary) clearPrimary(cv.get("candidate_id").getAsInt());
        cv.addProperty("is_primary", primary);
        cv.addProperty("updated_at", LocalDateTime.now().format(TIME));
        return ok("Cập nhật CV thành công", null);
    }

    private JsonObject deleteCv(JsonObject req) {
        JsonObject cv = findById(cvs, intOf(req, "cvId"));
        if (cv == null) return fail("CV not found");
        cvs.remove(cv);
        try {
            Files.deleteIfExists(UPLOAD_DIR.resolve(str(cv, "file"))); // seed CVs have no file on disk
        } catch (IOException ignored) {
            // the record is gone either way
        }
        return ok("Xóa CV thành công", null);
    }

    private JsonObject apply(JsonObject req) {
        int userId = intOf(req, "candidateId"), jobId = intOf(req, "jobId"), cvId = intOf(req, "cvId");
        if (findById(jobs, jobId) == null) return fail("Job posting not found");
        JsonObject cv = findById(cvs, cvId);
        if (cv == null || cv.get("candidate_id").getAsInt() != userId) return fail("cv not found");
        if (hasApplied(userId, jobId)) return fail("You have already applied for this job");
        int id = nextId(applications);
        applications.add(obj("id", id, "candidateId", userId, "jobId", jobId, "cvId", cvId,
                "coverLetter", str(req, "coverLetter"), "applicationType", str(req, "applicationType"),
                "cvPath", str(req, "cvPath"), "created_at", LocalDateTime.now().format(TIME)));
        return ok("Ứng tuyển thành công", obj("applicationId", id));
    }

    private JsonObject applicationStatus(JsonObject req) {
        boolean applied = hasApplied(intOf(req, "candidateId"), intOf(req, "jobId"));
        return ok("Kiểm tra trạng thái ứng tuyển thành công", obj("hasApplied", applied));
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        Path file = UPLOAD_DIR.resolve(name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !Files.isRegularFile(file)) {
            throw new HttpError(404, "Not found");
        }
        String type = Map.of("pdf", "application/pdf", "doc", "application/msword",
                "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document")
                .getOrDefault(extension(name), "application/octet-stream");
        send(ex, 200, type, Files.readAllBytes(file));
    }

    // ---------------------------------------------------------------- data helpers

    /** The CV as the app sees it: the internal candidate_id and file give way to cv_path. */
    private JsonObject cvJson(JsonObject cv) {
        return obj("id", cv.get("id"), "cv_name", cv.get("cv_name"), "cv_path", cvUrl(str(cv, "file")),
                "file_type", cv.get("file_type"), "file_size", cv.get("file_size"), "is_primary", cv.get("is_primary"),
                "is_active", cv.get("is_active"), "uploaded_date", cv.get("uploaded_date"),
                "created_at", cv.get("created_at"), "updated_at", cv.get("updated_at"));
    }

    private String cvUrl(String storedName) { return baseUrl + "/storage/cvs/" + storedName; }

    private void clearPrimary(int userId) {
        for (JsonElement e : cvs) {
            if (e.getAsJsonObject().get("candidate_id").getAsInt() == userId) e.getAsJsonObject().addProperty("is_primary", false);
        }
    }

    private boolean hasApplied(int userId, int jobId) {
        for (JsonElement e : applications) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("candidateId").getAsInt() == userId && a.get("jobId").getAsInt() == jobId) return true;
        }
        return false;
    }

    private static JsonObject findById(JsonArray list, int id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static int nextId(JsonArray list) {
        int max = 0;
        for (JsonElement e : list) max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        return max + 1;
    }

    private static JsonArray page(List<JsonObject> items, int page, int limit) {
        JsonArray out = new JsonArray();
        long from = (long) (page - 1) * limit;
        for (long i = from; i < Math.min(items.size(), from + limit); i++) out.add(items.get((int) i));
        return out;
    }

    private static boolean contains(JsonObject o, String key, String lowerNeedle) {
        String value = str(o, key);
        return value != null && value.toLowerCase(Locale.ROOT).contains(lowerNeedle);
    }

    /** The string value of a key, or null when it is absent or JSON null. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** An int field (number or numeric string); 0 when absent or not a number. */
    private static int intOf(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonPrimitive()) return 0;
        return positive(e.getAsString(), 0);
    }

    /** Parses a positive int, else the fallback. */
    private static int positive(String s, int fallback) {
        try {
            int n = Integer.parseInt(s == null ? "" : s.trim());
            return n > 0 ? n : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String extension(String filename) {
        int dot = filename.lastIndexOf('.');
        return dot < 0 ? "" : filename.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    // ---------------------------------------------------------------- request parsing

    private static JsonObject jsonBody(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JsonObject();
        JsonElement e = new JsonParser().parse(text);
        if (!e.isJsonObject()) throw new HttpError(400, "Request body must be a JSON object");
        return e.getAsJsonObject();
    }

    /** Decodes a query string or form-urlencoded body (UTF-8). */
    private static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))", Pattern.CASE_INSENSITIVE);
    private static final Pattern DISPOSITION_PARAM = Pattern.compile(";\\s*(name|filename)=(?:\"([^\"]*)\"|([^;\\s]*))", Pattern.CASE_INSENSITIVE);

    /** Splits a multipart/form-data body into parts, working on bytes so binary files survive. */
    static List<Part> parseMultipart(String contentType, byte[] body) {
        Matcher m = contentType == null ? null : BOUNDARY.matcher(contentType);
        if (m == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") || !m.find()) {
            throw new HttpError(400, "Expected multipart/form-data with a boundary");
        }
        String boundary = m.group(1) != null ? m.group(1) : m.group(2);
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            pos += delimiter.length;
            if (pos + 2 > body.length || (body[pos] == '-' && body[pos + 1] == '-')) break; // closing delimiter
            int headersStart = pos + 2; // skip the CRLF after the delimiter
            int headersEnd = indexOf(body, headerEnd, headersStart);
            if (headersEnd < 0) break;
            int contentStart = headersEnd + headerEnd.length;
            int contentEnd = indexOf(body, nextDelimiter, contentStart);
            if (contentEnd < 0) throw new HttpError(400, "Malformed multipart body");
            Part part = new Part();
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            for (String line : headers.split("\r\n")) {
                if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) continue;
                Matcher p = DISPOSITION_PARAM.matcher(line);
                while (p.find()) {
                    String value = p.group(2) != null ? p.group(2) : p.group(3);
                    if (p.group(1).equalsIgnoreCase("name")) part.name = value; else part.filename = value;
                }
            }
            part.body = Arrays.copyOfRange(body, contentStart, contentEnd);
            if (part.name != null) parts.add(part);
            pos = contentEnd + 2; // the delimiter itself, after its leading CRLF
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
