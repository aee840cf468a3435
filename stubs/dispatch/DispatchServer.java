// Stand-in for the dispatch server the app posts to (the real server is not available to this build).
package dispatch;

import com.obsatix.cdgdriver.utils.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain HTTP server on 127.0.0.1 that answers the app's API: each request is
 * POST base + method with a form-encoded (UTF-8) body, and each reply a JSON object. The answers
 * come from Dispatch, whose records are seeded from DATA_FILE (read from the working directory,
 * which is the project root for the tests and the start command).
 *
 * The address is the one the app uses: the system property "api.base.url" (the URL's port and
 * path; its host must be this machine). Without it the server does not start, so no run can reach
 * the address written in the app's Constants.
 *
 * The static methods are the test side: start, reset, the push payloads a real dispatch server
 * would send, the last one-time code, and the log of what the app posted.
 */
public final class DispatchServer {

    public static final String PROPERTY = "api.base.url";
    public static final String DATA_FILE = "stubs/dispatch/dispatch-data.json";

    /** One request as received: the API method and its form parameters. */
    public static final class Request {
        public final String method;
        public final Map<String, String> params;

        Request(String method, Map<String, String> params) {
            this.method = method;
            this.params = Collections.unmodifiableMap(params);
        }

        @Override
        public String toString() {
            return method + " " + params;
        }
    }

    private static HttpServer server;
    private static String baseURL;
    private static Dispatch dispatch;
    private static final List<Request> log = new ArrayList<Request>();

    private DispatchServer() {
    }

    /**
     * Starts the server at the address in api.base.url, seeded from the data file; when it runs
     * already, does nothing. Gives the base URL.
     */
    public static synchronized String start() {
        if (server != null) return baseURL;
        String url = System.getProperty(PROPERTY);
        if (url == null || url.trim().isEmpty()) {
            throw new IllegalStateException("-D" + PROPERTY + " is not set; the dispatch stand-in serves only that address");
        }
        URI uri = URI.create(url.trim());
        if (!"http".equals(uri.getScheme()) || !("127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost()))) {
            throw new IllegalStateException(PROPERTY + " must be http://127.0.0.1:<port>/<path>/ to reach this stand-in: " + url);
        }
        String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        final String base = path.endsWith("/") ? path : path + "/";
        if (dispatch == null) reset();
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), uri.getPort() < 0 ? 80 : uri.getPort()), 0);
            s.createContext(base, exchange -> serve(exchange, base));
            s.start();
            server = s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        baseURL = "http://127.0.0.1:" + server.getAddress().getPort() + base;
        return baseURL;
    }

    /** Reseeds every record from the data file and empties the request log. */
    public static synchronized void reset() {
        try {
            String text = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
            dispatch = new Dispatch(new JSONObject(text));
            log.clear();
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + Paths.get(DATA_FILE).toAbsolutePath(), e);
        } catch (JSONException e) {
            throw new IllegalStateException(DATA_FILE + ": " + e.getMessage(), e);
        }
    }

    /**
     * The push payload (the JSON text of UMessage.custom) that tells the driver about a booking:
     * type is Constants.NOTIFICATION_TYPE_AVAILABLE_JOB (offer), _JOB_CONFIRMED or
     * _PAYMENT_RESULT; _FORCE_LOGOUT needs no jobNo. Built from the booking as it stands.
     */
    public static synchronized String pushPayload(String driverID, int type, String jobNo) {
        try {
            return state().push(driverID, type, jobNo).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Cancels a booking, as its passenger would, and gives the cancellation push payload. */
    public static synchronized String cancel(String jobNo) {
        try {
            return state().cancel(jobNo).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Puts a message from the dispatcher into the driver's inbox and gives its push payload
     * (NOTIFICATION_TYPE_MESSAGE). With needsReply, the inbox shows the acknowledge button.
     */
    public static synchronized String sendMessage(String driverID, String text, boolean needsReply) {
        try {
            state().addMessage(driverID, Constants.MSG_TYPE_TO_MOBILE, text, needsReply);
            return new JSONObject().put("type", Constants.NOTIFICATION_TYPE_MESSAGE)
                    .put("alert", text).put("tts", text).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets one of the server's settings (a key of the getSetting reply), as its operator would. */
    public static synchronized void setting(String key, Object value) {
        try {
            state().settings.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts the server under maintenance (every call refused with errorCode -1) or back in service. */
    public static synchronized void maintenance(boolean on) {
        state().maintenance = on;
    }

    /** The code the last requestOTP made, which a real server would send by SMS; null if none. */
    public static synchronized String lastOtp() {
        return state().lastOtp;
    }

    /** Sets a driver's credit, as a top-up or a charge at the server would, until the next reset. */
    public static synchronized void credit(String driverID, double credit) {
        try {
            state().credit(driverID, credit);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Changes a field of a booking (a key of the seed's bookings), as the dispatcher would. */
    public static synchronized void booking(String jobNo, String key, Object value) {
        try {
            state().booking(jobNo, key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The driver's history entry of a trip (a copy), or null when the job is not in history. */
    public static synchronized JSONObject trip(String jobNo) {
        try {
            return state().historyEntry(jobNo);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every request received since the last reset, oldest first (a copy). */
    public static synchronized List<Request> requests() {
        return Collections.unmodifiableList(new ArrayList<Request>(log));
    }

    /** The start command: serves until the process is stopped. */
    public static void main(String[] args) {
        System.out.println("dispatch stand-in at " + start());
    }

    private static Dispatch state() {
        if (dispatch == null) reset();
        return dispatch;
    }

    private static void serve(HttpExchange exchange, String base) throws IOException {
        String method = exchange.getRequestURI().getPath().substring(base.length());
        Map<String, String> params = parseForm(readBody(exchange.getRequestBody()));
        int code = 200;
        String reply;
        synchronized (DispatchServer.class) {
            log.add(new Request(method, params));
            try {
                JSONObject answer = "POST".equals(exchange.getRequestMethod()) ? state().answer(method, params) : null;
                if (answer == null) {
                    code = 404;
                    answer = Dispatch.fail(0, "no such API method: " + exchange.getRequestMethod() + " " + method);
                }
                reply = answer.toString();
            } catch (Exception e) {
                code = 500;
                reply = "{\"status\":false,\"errorCode\":0,\"message\":" + JSONObject.quote(String.valueOf(e)) + "}";
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    /** application/x-www-form-urlencoded in UTF-8; a name without "=" has the value "". */
    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
