package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

/**
 * STAND-IN for the telemedicine service's backend (the REST API under https://api.example/mobile/...
 * and the websocket wss://api.example/ws/). It is NOT the real service: a small server that keeps
 * all its data in memory, seeded from stubs/backend/seed.json (doctors with schedules relative to
 * today and prices, countries, programs, project info, the working version), and does the work of
 * each endpoint the app calls: it checks what it is sent, keeps sessions by the PHPSESSID cookie,
 * and answers in the JSON shapes the app reads. It listens on 127.0.0.1 only.
 *
 * Outside parts are played by calls a test (or the launcher) makes:
 * - SMS gateway: codes are printed to System.out ("SMS to +7...: 1234") and read with lastSmsCode.
 * - Billing: payment pages it names answer UNPAID; only markPaid(paymentId) pays, which credits the
 *   balance and sends payment_received (refill_received, program_payment_received) to the socket.
 * - The doctor's side: startCall, endCall, doctorMessage, completeRequest, doctorReady,
 *   cancelByDoctor, addConclusion, offerFollowUp, offerCheckup.
 * - The VoxImplant cloud: VoxCloud, a signaling peer beside this server (voxCloudUrl); a call
 *   started with the transport "voximplant" rings the user's VoxImplant account there once taken.
 * - Any other event: pushEvent(userId, name, fields).
 * - The network and the sessions: setReachable, dropSockets (the server closes a user's sockets),
 *   expireSessions (the server ends a user's sessions).
 *
 * Plumbing: okhttp3.mockwebserver.MockWebServer with a Dispatcher; /ws/ is upgraded to a websocket.
 */
public final class BackendServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final String SEED_PATH = "stubs/backend/seed.json";
    static final String SESSION_COOKIE = "PHPSESSID";

    final MockWebServer server = new MockWebServer();
    final Store store;
    final Routes routes;
    /** the VoxImplant cloud's stand-in, for the calls whose transport is "voximplant" */
    final VoxCloud voxCloud = new VoxCloud();
    final Object lock = new Object();
    final SecureRandom random = new SecureRandom();
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(new java.util.concurrent.ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "backend-timer");
            t.setDaemon(true);
            return t;
        }
    });

    /** session id -> open sockets of that session */
    final Map<String, List<WebSocket>> sockets = new LinkedHashMap<>();
    final Map<WebSocket, String> socketSessions = new LinkedHashMap<>();

    /** MockWebServer logs every request at INFO; kept here so the level set below sticks. */
    private static final java.util.logging.Logger MOCK_LOG = java.util.logging.Logger.getLogger(MockWebServer.class.getName());

    static {
        MOCK_LOG.setLevel(java.util.logging.Level.WARNING);
    }

    private BackendServer(JsonObject seed) {
        this.store = new Store(seed);
        this.routes = new Routes(this);
    }

    // ====================================================================== public API

    /** Starts on a free port of 127.0.0.1. */
    public static BackendServer start() throws IOException {
        return start(0);
    }

    /** Starts on the given port of 127.0.0.1 (0 = any free port). */
    public static BackendServer start(int port) throws IOException {
        // the generated pictures (userpics, certificates, flags) need no display
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        BackendServer b = new BackendServer(loadSeed());
        b.server.setDispatcher(b.new Router());
        b.server.start(InetAddress.getByName("127.0.0.1"), port);
        b.voxCloud.start();
        System.out.println("[backend] stand-in listening on " + b.url());
        return b;
    }

    /** http://127.0.0.1:PORT (no trailing slash). */
    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** The VoxImplant cloud stand-in's signaling URL (ws://127.0.0.1:PORT/platform). */
    public String voxCloudUrl() {
        return voxCloud.url();
    }

    /** Whether the VoxImplant call of the conversation has connected media on the cloud's side. */
    public boolean voxCallConnected(String conversationId) {
        return voxCloud.isConnected(conversationId);
    }

    public void shutdown() {
        timer.shutdownNow();
        voxCloud.shutdown();
        synchronized (lock) {
            for (WebSocket ws : new ArrayList<>(socketSessions.keySet())) {
                ws.close(1001, "server shutdown");
            }
            sockets.clear();
            socketSessions.clear();
        }
        try {
            server.shutdown();
        } catch (IOException e) {
            // already down
        }
    }

    private volatile boolean reachable = true;

    /** While false, every connection is dropped at once, as if the server could not be reached. */
    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    private final java.util.concurrent.atomic.AtomicInteger droppedSockets = new java.util.concurrent.atomic.AtomicInteger();

    /** How many websocket connections were dropped so far because the server was set unreachable. */
    public int droppedSockets() {
        return droppedSockets.get();
    }

    /** The version get_working_version answers from now on (one newer than the app's asks for an update). */
    public void setWorkingVersion(String version) {
        synchronized (lock) {
            store.seed.getAsJsonObject("working_version").addProperty("version", version);
        }
    }

    /** The requests for a doctor without free slots (send_request_for_not_working_doctor) stored for this doctor. */
    public List<JsonObject> pendingDoctorRequests(String doctorId) {
        synchronized (lock) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : store.pendingDoctorRequests) {
                if (doctorId.equals(o.get("doctor_id").getAsString())) out.add(o.deepCopy());
            }
            return out;
        }
    }

    /** The last SMS code sent to this phone (any format: only the digits count), or null. */
    public String lastSmsCode(String phone) {
        synchronized (lock) {
            return store.smsCodes.get(Store.digits(phone));
        }
    }

    /** The id of the user with this phone, or null. */
    public String userIdByPhone(String phone) {
        synchronized (lock) {
            Store.User u = store.userByPhone(phone);
            return u == null ? null : u.id;
        }
    }

    /** The interface language the user last chose on the server ("ru", "kk"), or null. */
    public String locale(String userId) {
        synchronized (lock) {
            Store.User u = store.users.get(userId);
            return u == null ? null : u.locale;
        }
    }

    /** The questionnaire's answer to the question as the server keeps it, or null. */
    public JsonObject surveyAnswer(String requestId, int questionId) {
        synchronized (lock) {
            JsonObject answer = store.requests.get(requestId).surveyAnswers.get(questionId);
            return answer == null ? null : answer.deepCopy();
        }
    }

    /** The user's first name as the server keeps it, or null. */
    public String firstName(String userId) {
        synchronized (lock) {
            Store.User u = store.users.get(userId);
            return u == null ? null : u.firstName;
        }
    }

    public long balance(String userId) {
        synchronized (lock) {
            Store.User u = store.users.get(userId);
            return u == null ? 0 : u.balance;
        }
    }

    /** The newest payment (order) id of the user, or null. */
    public String lastPaymentId(String userId) {
        synchronized (lock) {
            String last = null;
            for (Store.Payment p : store.payments.values()) if (p.userId.equals(userId)) last = p.id;
            return last;
        }
    }

    /**
     * Plays the payment provider confirming a payment: the amount goes to the user's balance (a
     * program is attached for buy_program) and the matching websocket event goes to the user's
     * sockets. False for an unknown or already paid id.
     */
    public boolean markPaid(String paymentId) {
        synchronized (lock) {
            return routes.markPaid(paymentId);
        }
    }

    /**
     * Plays the insurer attaching a policy code (one of seed.json's policy_codes) to the user's
     * account; pushes /mobile/program/attached/. Returns the codeword id, or null for an unknown user.
     */
    public String attachPolicy(String userId, String code) {
        synchronized (lock) {
            return routes.attachPolicy(userId, code);
        }
    }

    /**
     * Plays the doctor calling the user about the user's newest open request: creates the
     * conversation (initiated) and pushes /mobile/conversation/start/. Returns the conversation id.
     */
    public String startCall(String userId, boolean withVideo) {
        return startCall(userId, withVideo, "opentok");
    }

    /** As startCall(userId, withVideo), over the given transport: "opentok" or "voximplant". */
    public String startCall(String userId, boolean withVideo, String transport) {
        synchronized (lock) {
            return routes.startCall(userId, null, withVideo, transport);
        }
    }

    /**
     * Plays the user's earlier paid consultation with the on-duty therapist: an open request
     * (initiated) the doctor can call about. Returns the request id.
     */
    public String openRequest(String userId) {
        synchronized (lock) {
            return routes.openRequest(userId);
        }
    }

    /** As startCall(userId, withVideo), about the given request. */
    public String startCall(String userId, String requestId, boolean withVideo) {
        synchronized (lock) {
            return routes.startCall(userId, requestId, withVideo, "opentok");
        }
    }

    /** Plays the doctor hanging up: taken -> finished, initiated -> missed; pushes /mobile/conversation/drop/. */
    public boolean endCall(String conversationId) {
        synchronized (lock) {
            return routes.endCallByDoctor(conversationId);
        }
    }

    /** "initiated", "taken", "dropped", "finished", "missed" or null. */
    public String conversationStatus(String conversationId) {
        synchronized (lock) {
            Store.Conv c = store.conversations.get(conversationId);
            return c == null ? null : c.status;
        }
    }

    /** Plays the doctor writing in the request's chat; pushes /mobile/conversation/send_message/. Returns the log id. */
    public String doctorMessage(String requestId, String text) {
        synchronized (lock) {
            return routes.doctorMessage(requestId, text);
        }
    }

    /** Plays the doctor closing the consultation (solved); pushes /mobile/request_complete/. */
    public boolean completeRequest(String requestId) {
        synchronized (lock) {
            return routes.completeRequest(requestId);
        }
    }

    /**
     * Plays the doctor writing a conclusion with the given medicines (names) for the request: it
     * shows in the chat (new_conclusion_added) and /mobile/doctor/add_new_conclusion/ is pushed.
     * Returns the conclusion id (also the prescription id).
     */
    public String addConclusion(String requestId, String text, List<String> medicines) {
        synchronized (lock) {
            return routes.addConclusion(requestId, text, medicines);
        }
    }

    /** Plays the doctor offering a follow-up consultation in the request's chat; returns the offer id. */
    public String offerFollowUp(String requestId) {
        synchronized (lock) {
            return routes.offerFollowUp(requestId);
        }
    }

    /** Plays the on-duty doctor taking the request (serving); pushes /mobile/conversation/reserve-next-duty/. */
    public boolean doctorReady(String requestId) {
        synchronized (lock) {
            return routes.doctorReady(requestId);
        }
    }

    /** Plays the doctor cancelling the request (refund to the balance); pushes /mobile/doctor/cancel_request/. */
    public boolean cancelByDoctor(String requestId) {
        synchronized (lock) {
            return routes.cancelByDoctor(requestId);
        }
    }

    /** Plays the doctor offering a laboratory check-up in the request's chat; returns the offer id. */
    public String offerCheckup(String requestId) {
        synchronized (lock) {
            return routes.offerCheckup(requestId);
        }
    }

    /** The request's status ("initiated", "serving", "solved", "canceled_by_user", ...) or null. */
    public String requestStatus(String requestId) {
        synchronized (lock) {
            Store.Req r = store.requests.get(requestId);
            return r == null ? null : r.status;
        }
    }

    /** The medical card a request was made for, as "name (birthday)", or null. */
    public String requestMedicalCard(String requestId) {
        synchronized (lock) {
            Store.Req r = store.requests.get(requestId);
            if (r == null || r.medicalCardId == null) return null;
            for (Store.Card c : store.users.get(r.userId).cards) {
                if (c.id.equals(r.medicalCardId)) return c.name + " (" + c.birthday + ")";
            }
            return null;
        }
    }

    /** How many rows of the request's chat written by others the user has not read yet (-1 for an unknown id). */
    public long unreadCount(String requestId) {
        synchronized (lock) {
            Store.Req r = store.requests.get(requestId);
            return r == null ? -1 : store.unreadCount(r);
        }
    }

    /** The stars the user gave the doctor for the request ("1".."5"), or null. */
    public String resolution(String requestId) {
        synchronized (lock) {
            Store.Req r = store.requests.get(requestId);
            return r == null ? null : r.resolution;
        }
    }

    /** The user's answer to the after-consultation survey of the request (answer_type), or null. */
    public String mineTraAnswer(String requestId) {
        synchronized (lock) {
            Store.Req r = store.requests.get(requestId);
            return r == null ? null : r.mineTraAnswer;
        }
    }

    /** Plays the doctor opening one more free slot at this time (epoch millis); returns its id. */
    public String addSlot(String doctorId, long time) {
        synchronized (lock) {
            Store.Slot s = new Store.Slot(store.id(), doctorId, time);
            store.slots.put(s.id, s);
            return s.id;
        }
    }

    /** Ids of the user's requests, oldest first. */
    public List<String> requestIds(String userId) {
        synchronized (lock) {
            List<String> ids = new ArrayList<>();
            for (Store.Req r : store.requests.values()) if (r.userId.equals(userId)) ids.add(r.id);
            return ids;
        }
    }

    /**
     * Sends an event to every open socket of the user, shaped as the app parses it:
     * {"type":"event","data":{"name": name, ...fields}}. Returns how many sockets got it.
     */
    public int pushEvent(String userId, String name, JsonObject fields) {
        synchronized (lock) {
            return sendEvent(userId, name, fields, null);
        }
    }

    /** Whether the user has an open socket that introduced itself. */
    public boolean isConnected(String userId) {
        synchronized (lock) {
            return !socketsOfUser(userId).isEmpty();
        }
    }

    /**
     * Closes every open socket of the user from the server's side (1001 "going away", as when
     * the service restarts); the sessions stay valid. Returns how many sockets were closed.
     */
    public int dropSockets(String userId) {
        synchronized (lock) {
            List<WebSocket> l = socketsOfUser(userId);
            for (WebSocket ws : l) {
                String sid = socketSessions.remove(ws);
                if (sockets.get(sid) != null) sockets.get(sid).remove(ws);
                ws.close(1001, "going away");
            }
            return l.size();
        }
    }

    /**
     * Ends the user's sessions on the server (as when they time out); its open sockets are left as
     * they are, but the ended session ids are refused from now on. Returns how many ended.
     */
    public int expireSessions(String userId) {
        synchronized (lock) {
            int n = 0;
            for (Store.Session s : new ArrayList<>(store.sessions.values())) {
                if (userId.equals(s.userId)) {
                    store.sessions.remove(s.id);
                    n++;
                }
            }
            return n;
        }
    }

    /** The messages sent to support (support_message_from_chat and enquiry), oldest first. */
    public List<JsonObject> supportMessages() {
        synchronized (lock) {
            return new ArrayList<>(store.supportMessages);
        }
    }

    /** Waits until the user has an open socket, up to timeoutMillis. */
    public boolean awaitSocket(String userId, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            if (isConnected(userId)) return true;
            Thread.sleep(20);
        }
        return isConnected(userId);
    }

    /**
     * Plays the service's operator changing a setting of seed.json's "settings" (sms_timeout in
     * seconds, need_attach_policy, ...); returns the previous value (null when unset) for restoring.
     */
    public Object setting(String name, Object value) {
        synchronized (lock) {
            JsonElement old = store.settings.get(name);
            if (value == null) store.settings.remove(name);
            else store.settings.add(name, GSON.toJsonTree(value));
            if (old == null) return null;
            return old.getAsJsonPrimitive().isBoolean() ? (Object) old.getAsBoolean() : (Object) old.getAsLong();
        }
    }

    /**
     * What the service keeps of an account (for a test's checks): phone, email, activated, the
     * codes of its policies, sessions (how many logged-in sessions it has) and documents (how many); null for an unknown id.
     */
    public JsonObject account(String userId) {
        synchronized (lock) {
            Store.User u = store.users.get(userId);
            if (u == null) return null;
            JsonObject o = new JsonObject();
            o.addProperty("phone", u.phone);
            o.addProperty("email", u.email);
            o.addProperty("activated", u.activated);
            com.google.gson.JsonArray codes = new com.google.gson.JsonArray();
            for (Store.Codeword cw : u.codewords) codes.add(cw.code);
            o.add("policies", codes);
            int sessions = 0;
            for (Store.Session s : store.sessions.values()) if (userId.equals(s.userId)) sessions++;
            o.addProperty("sessions", sessions);
            o.addProperty("documents", u.documents.size());
            return o;
        }
    }

    /** For a person trying the app: java backend.BackendServer [port] */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        final BackendServer b = start(port);
        System.out.println(b.url());
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                b.shutdown();
            }
        }));
        Thread.currentThread().join();
    }

    // ====================================================================== seed

    static JsonObject loadSeed() throws IOException {
        File f = new File(SEED_PATH);
        if (!f.isFile()) {
            // a run from inside stubs/backend, or from the project's parent
            File alt = new File("seed.json");
            File alt2 = new File("main/" + SEED_PATH);
            f = alt.isFile() ? alt : alt2;
        }
        if (!f.isFile()) {
            throw new IOException("seed file not found: " + new File(SEED_PATH).getAbsolutePath());
        }
        try (Reader r = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    // ====================================================================== HTTP plumbing

    /** One incoming call: its parameters (query + form/JSON body), cookies, session. */
    static final class Call {
        final RecordedRequest raw;
        final String method;
        final String path;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, String> cookies = new LinkedHashMap<>();
        final Map<String, Part> parts = new LinkedHashMap<>();
        byte[] body = new byte[0];
        Store.Session session;
        final List<String> setCookies = new ArrayList<>();

        Call(RecordedRequest raw) {
            this.raw = raw;
            this.method = raw.getMethod();
            HttpUrl url = raw.getRequestUrl();
            this.path = url.encodedPath();
            for (String name : url.queryParameterNames()) {
                for (String v : url.queryParameterValues(name)) add(name, v);
            }
            Buffer b = raw.getBody();
            if (b != null) body = b.readByteArray();
            String type = raw.getHeader("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            } else if (type != null && type.startsWith("multipart/")) {
                Multipart.parse(this, type);
            } else if (type != null && type.startsWith("application/json") && body.length > 0) {
                try {
                    JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                    if (e.isJsonObject()) {
                        for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                            add(en.getKey(), en.getValue().isJsonPrimitive() ? en.getValue().getAsString() : en.getValue().toString());
                        }
                    } else if (e.isJsonArray()) {
                        add("_json", e.toString());
                    }
                } catch (RuntimeException ignored) {
                    // not JSON after all: no parameters
                }
            }
            String cookieHeader = raw.getHeader("Cookie");
            if (cookieHeader != null) {
                for (String c : cookieHeader.split(";")) {
                    int eq = c.indexOf('=');
                    if (eq > 0) cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
                }
            }
        }

        private void parseForm(String s) {
            if (s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    add(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        void add(String name, String value) {
            List<String> l = params.get(name);
            if (l == null) {
                l = new ArrayList<>();
                params.put(name, l);
            }
            l.add(value);
        }

        /** First value, trimmed; null when absent or empty. */
        String p(String name) {
            List<String> l = params.get(name);
            if (l == null || l.isEmpty() || l.get(0) == null) return null;
            String v = l.get(0).trim();
            return v.isEmpty() ? null : v;
        }

        List<String> all(String name) {
            List<String> l = params.get(name);
            return l == null ? Collections.<String>emptyList() : l;
        }
    }

    /** One part of a multipart body. */
    static final class Part {
        String name;
        String filename;
        String contentType;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** A refusal with an error key the app knows; the router turns it into an error answer. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String key;

        ApiError(String key) {
            super(key);
            this.key = key;
        }
    }

    final class Router extends Dispatcher {
        @Override
        public MockResponse dispatch(RecordedRequest request) {
            if (!reachable) {
                if (String.valueOf(request.getPath()).startsWith("/ws")) droppedSockets.incrementAndGet();
                return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START);
            }
            String path = request.getRequestUrl() == null ? "" : request.getRequestUrl().encodedPath();
            if ("/ws/".equals(path) || "/ws".equals(path)) {
                return new MockResponse().withWebSocketUpgrade(new SocketListener(request.getHeader("Cookie")));
            }
            Call call = new Call(request);
            MockResponse response;
            synchronized (lock) {
                String sid = call.cookies.get(SESSION_COOKIE);
                call.session = sid == null ? null : store.sessions.get(sid);
                try {
                    response = routes.handle(call);
                } catch (ApiError e) {
                    response = json(Routes.error(e.key));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    JsonObject o = Routes.error("server_error");
                    o.addProperty("message", String.valueOf(e));
                    response = json(o).setResponseCode(500);
                }
            }
            for (String c : call.setCookies) response.addHeader("Set-Cookie", c);
            return response;
        }
    }

    static MockResponse json(JsonObject o) {
        return new MockResponse()
                .setResponseCode(200)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(GSON.toJson(o));
    }

    static MockResponse bytes(byte[] data, String contentType) {
        return new MockResponse()
                .setResponseCode(200)
                .setHeader("Content-Type", contentType)
                .setBody(new Buffer().write(data));
    }

    static MockResponse html(int code, String body) {
        return new MockResponse()
                .setResponseCode(code)
                .setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody(body);
    }

    /** A new random session id (hex, so the app's cookie parsing keeps it whole). */
    String newSessionId() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    // ====================================================================== websocket

    final class SocketListener extends WebSocketListener {
        final String cookieHeader;

        SocketListener(String cookieHeader) {
            this.cookieHeader = cookieHeader;
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            JsonObject msg;
            try {
                msg = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                return;
            }
            if (!"command".equals(Store.str(msg, "type"))) return;
            String sid = Store.str(msg, "session_id");
            if (sid == null) sid = Store.str(msg, "session");
            JsonObject data = msg.has("data") && msg.get("data").isJsonObject() ? msg.getAsJsonObject("data") : new JsonObject();
            String name = Store.str(data, "name");
            JsonObject reply = new JsonObject();
            synchronized (lock) {
                Store.Session s = sid == null ? null : store.sessions.get(sid);
                if (s == null) {
                    // an unknown (or logged out) session id
                    reply.addProperty("status", "error");
                    reply.addProperty("error", "invalid_session_id_or_guid____unauthorized_access");
                } else {
                    register(ws, s.id);
                    reply.addProperty("status", "ok");
                    if ("/mobile/user/online_status/".equals(name)) reply.addProperty("online_status", "online");
                }
            }
            reply.addProperty("name", name);
            JsonObject out = new JsonObject();
            out.addProperty("type", "response");
            out.add("data", reply);
            ws.send(GSON.toJson(out));
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(1000, null);
            unregister(ws);
        }

        @Override
        public void onClosed(WebSocket ws, int code, String reason) {
            unregister(ws);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            unregister(ws);
        }
    }

    void register(WebSocket ws, String sessionId) {
        String old = socketSessions.put(ws, sessionId);
        if (old != null && !old.equals(sessionId)) {
            List<WebSocket> l = sockets.get(old);
            if (l != null) l.remove(ws);
        }
        List<WebSocket> l = sockets.get(sessionId);
        if (l == null) {
            l = new ArrayList<>();
            sockets.put(sessionId, l);
        }
        if (!l.contains(ws)) l.add(ws);
    }

    void unregister(WebSocket ws) {
        synchronized (lock) {
            String sid = socketSessions.remove(ws);
            if (sid != null) {
                List<WebSocket> l = sockets.get(sid);
                if (l != null) l.remove(ws);
            }
        }
    }

    /** Closes the sockets of a session (logout). */
    void closeSockets(String sessionId) {
        List<WebSocket> l = sockets.remove(sessionId);
        if (l == null) return;
        for (WebSocket ws : l) {
            socketSessions.remove(ws);
            ws.close(1000, "logout");
        }
    }

    List<WebSocket> socketsOfUser(String userId) {
        List<WebSocket> out = new ArrayList<>();
        for (Map.Entry<String, List<WebSocket>> e : sockets.entrySet()) {
            Store.Session s = store.sessions.get(e.getKey());
            if (s != null && userId.equals(s.userId)) out.addAll(e.getValue());
        }
        return out;
    }

    /** Sends {"type":"event","data":{"name":..., ...fields}} to the user's sockets, but those of exceptSession. */
    int sendEvent(String userId, String name, JsonObject fields, String exceptSession) {
        JsonObject data = new JsonObject();
        data.addProperty("name", name);
        if (fields != null) {
            for (Map.Entry<String, JsonElement> e : fields.entrySet()) data.add(e.getKey(), e.getValue());
        }
        JsonObject out = new JsonObject();
        out.addProperty("type", "event");
        out.add("data", data);
        String text = GSON.toJson(out);
        int n = 0;
        for (Map.Entry<String, List<WebSocket>> e : sockets.entrySet()) {
            if (e.getKey().equals(exceptSession)) continue;
            Store.Session s = store.sessions.get(e.getKey());
            if (s == null || !userId.equals(s.userId)) continue;
            for (WebSocket ws : e.getValue()) {
                if (ws.send(text)) n++;
            }
        }
        System.out.println("[backend] event " + name + " to user " + userId + " (" + n + " socket(s))");
        return n;
    }

    /** Runs the task under the lock after delayMillis. */
    void later(long delayMillis, final Runnable task) {
        if (timer.isShutdown()) return;
        timer.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    try {
                        task.run();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, Math.max(0, delayMillis), TimeUnit.MILLISECONDS);
    }
}
