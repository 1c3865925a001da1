/*
 * Stand-in for the bank cloud's HTTP endpoints, served on 127.0.0.1 (a free port) with
 * com.sun.net.httpserver: "/services/auth" checks an AuthRequest's signature against the
 * customer's registered certificate (an unknown customer gets HTTP 200 with an error code in the body); "/api/getAppToken.do" and "/api/login.do" hand out an app
 * token for the known appId/appSecuret and then an access token for it and a registered account
 * user; "/kapi/app/aqap/aqap_service"
 * needs a valid access token and answers the business request as the gateway does.
 */
package kd.ebg.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class BankCloudServer implements AutoCloseable {

    private final String appId;
    private final String appSecret;
    private final Map<String, Certificate> customers = new ConcurrentHashMap<>();
    private final Set<String> users = ConcurrentHashMap.newKeySet();
    private final Set<String> appTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, AtomicInteger> calls = new ConcurrentHashMap<>();
    private HttpServer server;

    public BankCloudServer(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    /** Host: the certificate "/services/auth" checks this customer's signatures against. */
    public BankCloudServer registerCustomer(String customerId, Certificate certificate) {
        customers.put(customerId, certificate);
        return this;
    }

    /** Host: a user of the account, of the user type, that "/api/login.do" logs in; any other is refused. */
    public BankCloudServer registerUser(String accountId, String userType, String user) {
        users.add(accountId + "/" + userType + "/" + user);
        return this;
    }

    /** Host: starts serving on 127.0.0.1 and gives the base URL, e.g. "http://127.0.0.1:40123". */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::serve);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Host: how many requests a path has had. */
    public int calls(String path) {
        AtomicInteger count = calls.get(path);
        return count == null ? 0 : count.get();
    }

    @Override
    public void close() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        calls.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
        try {
            JSONObject body = JSON.parseObject(read(exchange.getRequestBody()));
            if (!"POST".equals(exchange.getRequestMethod()) || body == null) {
                reply(exchange, 400, error("bad_request", "a POST with a JSON body is expected"));
            } else if ("/services/auth".equals(path)) {
                auth(exchange, body);
            } else if ("/api/getAppToken.do".equals(path)) {
                boolean known = appId.equals(body.getString("appId")) && appSecret.equals(body.getString("appSecuret"));
                reply(exchange, 200, known ? token("app_token", appTokens) : state("error", "appId or appSecuret is wrong"));
            } else if ("/api/login.do".equals(path)) {
                boolean known = appTokens.contains(String.valueOf(body.getString("apptoken")));
                boolean user = users.contains(body.getString("accountId") + "/" + body.getString("usertype") + "/" + body.getString("user"));
                reply(exchange, 200, !known ? state("error", "app token is not valid")
                        : user ? token("access_token", accessTokens) : state("error", "user is not registered in the account"));
            } else if ("/kapi/app/aqap/aqap_service".equals(path)) {
                if (!accessTokens.contains(String.valueOf(exchange.getRequestHeaders().getFirst("access_token")))) {
                    reply(exchange, 401, error("acctoken_error", "access token is not valid"));
                } else {
                    JSONObject result = new JSONObject();
                    result.put("success", true);
                    result.put("data", BankGateway.answer(body));
                    reply(exchange, 200, result);
                }
            } else {
                reply(exchange, 404, error("url_error", "no such service: " + path));
            }
        } catch (RuntimeException | GeneralSecurityException e) {
            reply(exchange, 400, error("bad_request", e.toString()));
        }
    }

    private void auth(HttpExchange exchange, JSONObject request) throws IOException, GeneralSecurityException {
        String query = exchange.getRequestURI().getQuery();
        String customerId = query != null && query.startsWith("customerID=") ? query.substring("customerID=".length()) : null;
        Certificate certificate = customerId == null ? null : customers.get(customerId);
        String signed = request.getString("customerID") + request.getString("timestamp") + request.getString("encryptAlgorithm")
                + request.getString("encryptKey") + request.getString("signAlgorithm") + request.getString("extData");
        if (certificate == null || !customerId.equals(request.getString("customerID"))) {
            reply(exchange, 200, error("auth_error", "customer is not registered: " + customerId));
        } else if (!BankGateway.verify(request.getString("signAlgorithm"), certificate.getPublicKey(), signed, request.getString("signData"))) {
            reply(exchange, 401, error("security_error", "EBGCLOUD_KD_000003: signature check failed"));
        } else {
            JSONObject ok = new JSONObject();
            ok.put("responseCode", "success");
            ok.put("responseMsg", "customer " + customerId + " authenticated");
            reply(exchange, 200, ok);
        }
    }

    private static JSONObject token(String name, Set<String> issued) {
        String token = UUID.randomUUID().toString();
        issued.add(token);
        JSONObject data = new JSONObject();
        data.put(name, token);
        JSONObject result = state("success", null);
        result.put("data", data);
        return result;
    }

    private static JSONObject state(String state, String description) {
        JSONObject result = new JSONObject();
        result.put("state", state);
        result.put("description", description);
        return result;
    }

    private static JSONObject error(String code, String message) {
        JSONObject result = new JSONObject();
        result.put("responseCode", code);
        result.put("responseMsg", message);
        return result;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
