// Stand-in for the mediation server (not part of the SDK): a small HTTP/1.1 server on 127.0.0.1 that
// answers mediation/init, mediation/get/{format} and mediation/rtb/{format} in the formats the SDK's
// parsers read, building each answer from the request and from the configuration set here.
// It writes header names exactly as given (the JDK HttpServer rewrites "Retry-After" to "Retry-after").
package io.bidmachine.plus.stubs.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MediationServerStub {

    /** One request the server got: its path (without the leading slash), headers and JSON body. */
    public static final class Request {
        public final String path;
        public final JSONObject body;
        private final Map<String, String> headers;

        Request(String path, JSONObject body, Map<String, String> headers) {
            this.path = path;
            this.body = body;
            this.headers = headers;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }
    }

    /** An error answer for one path; by default it stays until cleared. */
    public static final class Failure {
        final int status;
        String title;
        String detail;
        Integer retryAfterSeconds;
        int remaining = -1;

        Failure(int status) {
            this.status = status;
        }

        /** Sends an RFC-7807 body {"title", "detail"}. */
        public Failure problem(String title, String detail) {
            this.title = title;
            this.detail = detail;
            return this;
        }

        public Failure retryAfter(int seconds) {
            this.retryAfterSeconds = seconds;
            return this;
        }

        /** Answers the error only for the next {@code count} requests to the path. */
        public Failure times(int count) {
            this.remaining = count;
            return this;
        }
    }

    private static final class Bid {
        final double price;
        final Map<String, ?> extra;
        final long uid;

        Bid(double price, Map<String, ?> extra, long uid) {
            this.price = price;
            this.extra = extra;
            this.uid = uid;
        }
    }

    private static final class Response {
        final int status;
        final String body;
        final Integer retryAfter;

        Response(int status, String body, Integer retryAfter) {
            this.status = status;
            this.body = body;
            this.retryAfter = retryAfter;
        }
    }

    private static final Set<String> FORMATS = new HashSet<>(List.of("banner", "interstitial", "rewarded"));

    private final Map<String, Map<String, String>> networks = new LinkedHashMap<>();
    private Integer loadingTimeoutMs;
    private final Map<String, TreeSpec> placements = new LinkedHashMap<>();
    private final Map<String, Bid> bids = new LinkedHashMap<>();
    private final Map<String, Failure> failures = new LinkedHashMap<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger ids = new AtomicInteger();

    private ServerSocket socket;
    private ExecutorService workers;

    /** Binds 127.0.0.1 on an ephemeral port and starts answering. */
    public synchronized MediationServerStub start() throws IOException {
        if (socket != null) return this;
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        final ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "mediation-server-stub");
            thread.setDaemon(true);
            return thread;
        });
        socket = server;
        workers = pool;
        pool.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    pool.execute(() -> serve(client));
                } catch (IOException closed) {
                    return;
                }
            }
        });
        return this;
    }

    public synchronized String getEndpointUrl() {
        if (socket == null) throw new IllegalStateException("Server not started");
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    /** Closes the port; later requests fail to connect. */
    public synchronized void stop() {
        if (socket == null) return;
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
        workers.shutdownNow();
        socket = null;
        workers = null;
    }

    // ---- configuration ----

    /** A network announced on init (name = demand id) with its custom_params, e.g. {"sdk_key": ".."}. */
    public synchronized MediationServerStub network(String demandId, Map<String, String> customParams) {
        networks.put(demandId, new LinkedHashMap<>(customParams));
        return this;
    }

    public synchronized MediationServerStub loadingTimeoutMs(int timeoutMs) {
        loadingTimeoutMs = timeoutMs;
        return this;
    }

    /**
     * The tree answered for {@code mediation/get/{format}} with this placement id; replaces an
     * earlier one (the tree version goes up).
     */
    public synchronized TreeSpec placement(String format, String placementId) {
        if (!FORMATS.contains(format)) throw new IllegalArgumentException("Unknown format " + format);
        String key = format + "/" + placementId;
        TreeSpec old = placements.get(key);
        TreeSpec spec = new TreeSpec("tree-" + ids.incrementAndGet(), old == null ? 1 : old.version + 1);
        placements.put(key, spec);
        return spec;
    }

    /** What the demand bids in RTB rounds when it sent a token; {@code extra} goes into the ad unit. */
    public synchronized MediationServerStub bid(String demandId, double price, Map<String, ?> extra) {
        bids.put(demandId, new Bid(price, new LinkedHashMap<>(extra), TreeSpec.nextUid()));
        return this;
    }

    public synchronized MediationServerStub noBid(String demandId) {
        bids.remove(demandId);
        return this;
    }

    /** Makes {@code path} (e.g. "mediation/init", "mediation/get/interstitial") answer {@code status}. */
    public synchronized Failure fail(String path, int status) {
        Failure failure = new Failure(status);
        failures.put(path, failure);
        return failure;
    }

    // ---- recorded requests ----

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests()) {
            if (request.path.equals(path)) found.add(request);
        }
        return found;
    }

    /** The last request to {@code path}, or null. */
    public Request lastRequest(String path) {
        List<Request> found = requests(path);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    // ---- HTTP ----

    private void serve(Socket client) {
        try (Socket s = client) {
            s.setSoTimeout(30_000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String line = readLine(in);
            if (line == null || line.isEmpty()) return;
            String[] parts = line.split(" ");
            String method = parts[0];
            String target = parts.length > 1 ? parts[1] : "/";
            Map<String, String> headers = new LinkedHashMap<>();
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            byte[] body = readBody(in, headers);
            int query = target.indexOf('?');
            String path = (query >= 0 ? target.substring(0, query) : target).replaceFirst("^/+", "");
            write(s.getOutputStream(), answer(method, path, headers, new String(body, StandardCharsets.UTF_8)));
        } catch (IOException | RuntimeException e) {
            // The client went away or sent garbage; nothing to answer.
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') break;
            if (b != '\r') out.write(b);
        }
        if (b == -1 && out.size() == 0) return null;
        return out.toString(StandardCharsets.ISO_8859_1);
    }

    /**
     * A request body sent with chunked transfer coding and no Content-Length is read here as
     * empty, whereas an HTTP/1.1 server must decode chunked request bodies.
     */
    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        String length = headers.get("content-length");
        return length != null ? in.readNBytes(Integer.parseInt(length)) : new byte[0];
    }

    private static void write(OutputStream out, Response response) throws IOException {
        byte[] body = response.body.getBytes(StandardCharsets.UTF_8);
        StringBuilder head = new StringBuilder()
                .append("HTTP/1.1 ").append(response.status).append(' ').append(reason(response.status)).append("\r\n")
                .append("Content-Type: application/json; charset=utf-8\r\n")
                .append("Content-Length: ").append(body.length).append("\r\n")
                .append("Connection: close\r\n");
        if (response.retryAfter != null) head.append("Retry-After: ").append(response.retryAfter).append("\r\n");
        head.append("\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 429: return "Too Many Requests";
            case 500: return "Internal Server Error";
            case 503: return "Service Unavailable";
            default: return "Status";
        }
    }

    private Response answer(String method, String path, Map<String, String> headers, String text) {
        boolean known = path.equals("mediation/init")
                || path.matches("mediation/(get|rtb)/(banner|interstitial|rewarded)");
        if (!known) return problem(404, "Not Found", "No such path: /" + path, null);
        if (!method.equals("POST")) return problem(405, "Method Not Allowed", "Use POST", null);
        JSONObject body;
        try {
            body = new JSONObject(text);
        } catch (JSONException e) {
            requests.add(new Request(path, null, headers));
            return problem(400, "Bad Request", "Body is not a JSON object", null);
        }
        requests.add(new Request(path, body, headers));
        synchronized (this) {
            Failure failure = failures.get(path);
            if (failure != null) {
                if (failure.remaining > 0 && --failure.remaining == 0) failures.remove(path);
                return failure.title == null && failure.detail == null
                        ? new Response(failure.status, "", failure.retryAfterSeconds)
                        : problem(failure.status, failure.title, failure.detail, failure.retryAfterSeconds);
            }
            try {
                if (path.equals("mediation/init")) return ok(init(body));
                String format = path.substring(path.lastIndexOf('/') + 1);
                if (path.startsWith("mediation/get/")) return get(format, body);
                return ok(rtb(body));
            } catch (JSONException | RuntimeException e) {
                return problem(400, "Bad Request", String.valueOf(e.getMessage()), null);
            }
        }
    }

    private static Response ok(JSONObject json) {
        return new Response(200, json.toString(), null);
    }

    private static Response problem(int status, String title, String detail, Integer retryAfter) {
        JSONObject json = new JSONObject();
        try {
            if (title != null) json.put("title", title);
            if (detail != null) json.put("detail", detail);
            json.put("status", status);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new Response(status, json.toString(), retryAfter);
    }

    /** Announces the configured networks that the SDK listed in ad_networks. */
    private JSONObject init(JSONObject body) throws JSONException {
        Set<String> announced = new HashSet<>();
        JSONArray sent = body.optJSONArray("ad_networks");
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject network = sent.optJSONObject(i);
            if (network != null && network.optString("name", null) != null) announced.add(network.getString("name"));
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Map<String, String>> network : networks.entrySet()) {
            if (!announced.contains(network.getKey())) continue;
            list.put(new JSONObject()
                    .put("name", network.getKey())
                    .put("custom_params", new JSONObject(network.getValue())));
        }
        JSONObject adNetworks = new JSONObject().put("networks", list);
        if (loadingTimeoutMs != null) adNetworks.put("loading_timeout_ms", loadingTimeoutMs.intValue());
        return new JSONObject()
                .put("context_id", "ctx-" + ids.incrementAndGet())
                .put("ad_networks", adNetworks);
    }

    /** The configured tree of the placement, with a new auction id; an unknown placement is a 404. */
    private Response get(String format, JSONObject body) throws JSONException {
        String placementId = body.getString("placement_id");
        TreeSpec spec = placements.get(format + "/" + placementId);
        if (spec == null) {
            return problem(404, "Unknown placement", "No " + format + " placement " + placementId, null);
        }
        JSONObject adFormat = body.optJSONObject("ad_format");
        if (format.equals("banner") && (adFormat == null || adFormat.optJSONObject("banner") == null)) {
            adFormat = new JSONObject().put("banner", new JSONObject().put("width", 320).put("height", 50));
        }
        String contextId = body.optString("context_id", null);
        return ok(new JSONObject()
                .put("context_id", contextId != null ? contextId : "ctx-" + ids.incrementAndGet())
                .put("auction_id", "auction-" + ids.incrementAndGet())
                .put("tree", spec.toJson(format, placementId, format.equals("banner") ? adFormat : null)));
    }

    /** Ad units for the demands that sent a token and bid at least the request's pricefloor. */
    private JSONObject rtb(JSONObject body) throws JSONException {
        JSONObject demands = body.getJSONObject("demands");
        double floor = body.optDouble("pricefloor", 0.0);
        JSONArray units = new JSONArray();
        for (Iterator<String> it = demands.keys(); it.hasNext(); ) {
            String demandId = it.next();
            JSONObject demand = demands.optJSONObject(demandId);
            String token = demand == null ? "" : demand.optString("token", "");
            Bid bid = bids.get(demandId);
            if (token.trim().isEmpty() || bid == null || bid.price < floor) continue;
            JSONObject extra = new JSONObject(bid.extra);
            if (!extra.has("bid_id")) extra.put("bid_id", "bid-" + ids.incrementAndGet());
            units.put(new JSONObject()
                    .put("demand_id", demandId)
                    .put("uid", bid.uid)
                    .put("price", bid.price)
                    .put("extra", extra)
                    .put("timeout_ms", body.optInt("tmax", TreeSpec.DEFAULT_UNIT_TIMEOUT_MS)));
        }
        JSONObject answer = new JSONObject()
                .put("context_id", body.optString("context_id", ""))
                .put("auction_id", body.getString("auction_id"))
                .put("tree_id", body.getString("tree_id"))
                .put("tree_version", body.getInt("tree_version"))
                .put("round_id", body.getString("round_id"))
                .put("ad_units", units);
        if (body.has("tree_path")) answer.put("tree_path", body.getString("tree_path"));
        return answer;
    }
}
