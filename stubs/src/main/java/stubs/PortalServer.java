/* Stand-in for the work portal's open API and OAuth server and the bulletin feed: issues and refreshes
   per-user token pairs, checks the access token on every API call, records the calls it accepted,
   and serves the current bulletin notice. Written from the callers in com.alibaba.rock.aliwork and
   com.alibaba.rock.task.BulletinTask. */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

public class PortalServer {

    private static final String OAUTH = "/work/xservice/open/oauth";
    private static final String API = "/work/xservice/open/api";
    private static final ObjectMapper JSON = new ObjectMapper();

    private final String appKey;
    private final String appSecret;
    private HttpServer server;

    /** Token string to its owner and state; guarded by this. */
    private final Map<String, Token> accessTokens = new HashMap<String, Token>();
    private final Map<String, Token> refreshTokens = new HashMap<String, Token>();
    /** userId to its current {access, refresh} token strings; guarded by this. */
    private final Map<String, String[]> userTokens = new HashMap<String, String[]>();
    private final Map<String, List<Map<String, String>>> requests = new HashMap<String, List<Map<String, String>>>();
    private String[] bulletin;
    private long nextId = 1;

    private static class Token {
        final String userId;
        boolean expired;

        Token(String userId) {
            this.userId = userId;
        }
    }

    /** An error answer: the portal's code and the status put in the body's httpStatus. */
    private static class PortalError extends Exception {
        final int status;
        final String code;

        PortalError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    public PortalServer(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    /** Binds 127.0.0.1 on the port (0 picks a free one) and starts serving. */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void expireAccessToken(String userId) {
        String[] pair = userTokens.get(userId);
        if (pair != null) {
            accessTokens.get(pair[0]).expired = true;
        }
    }

    public synchronized void expireRefreshToken(String userId) {
        String[] pair = userTokens.get(userId);
        if (pair != null) {
            refreshTokens.get(pair[1]).expired = true;
        }
    }

    public synchronized void dropTokens(String userId) {
        String[] pair = userTokens.remove(userId);
        if (pair != null) {
            accessTokens.remove(pair[0]);
            refreshTokens.remove(pair[1]);
        }
    }

    /** Parameters of every accepted API call on the path (e.g. "/v1/msg/notice.json"), in order. */
    public synchronized List<Map<String, String>> getRequests(String path) {
        List<Map<String, String>> list = requests.get(path);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
    }

    public synchronized void setBulletin(String message, Date begin, Date end) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        bulletin = new String[] {message, format.format(begin), format.format(end)};
    }

    public synchronized void clearBulletin() {
        bulletin = null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            params.putAll(parseForm(scanner.hasNext() ? scanner.next() : ""));
            String body = path.equals("/bulletin") ? bulletinBody() : JSON.writeValueAsString(answer(path, params));
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
        } finally {
            exchange.close();
        }
    }

    /** The portal's answer: httpStatus 200 and the content, or the error's httpStatus, errorCode and errorMsg. */
    private Map<String, Object> answer(String path, Map<String, String> params) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        try {
            Object content = call(path, params);
            answer.put("httpStatus", 200);
            answer.put("content", content);
        } catch (PortalError e) {
            answer.put("httpStatus", e.status);
            answer.put("errorCode", e.code);
            answer.put("errorMsg", e.getMessage());
        }
        return answer;
    }

    /** Does the call and answers its content, or throws the portal's error. */
    private synchronized Object call(String path, Map<String, String> params) throws PortalError {
        if (path.equals(OAUTH + "/v1/requestAccessToken.json")) {
            if (!StringUtils.equals(appKey, params.get("appKey")) || !StringUtils.equals(appSecret, params.get("appSecret"))) {
                throw new PortalError(401, "990002", "appKey or appSecret is not valid");
            }
            String userId = require(params, "userId");
            dropTokens(userId);
            String[] pair = {newToken(accessTokens, userId), newToken(refreshTokens, userId)};
            userTokens.put(userId, pair);
            Map<String, String> content = new LinkedHashMap<String, String>();
            content.put("tokenString", pair[0]);
            content.put("refreshTokenString", pair[1]);
            return content;
        }
        if (path.equals(OAUTH + "/v1/refreshAccessToken.json")) {
            String refresh = params.get("refreshToken");
            Token token = refresh == null ? null : refreshTokens.get(refresh);
            if (token == null || token.expired) {
                throw new PortalError(401, "990004", "refresh token is unknown or expired");
            }
            String[] pair = userTokens.get(token.userId);
            accessTokens.remove(pair[0]);
            pair[0] = newToken(accessTokens, token.userId);
            return Collections.singletonMap("tokenString", pair[0]);
        }
        if (!path.startsWith(API + "/")) {
            throw new PortalError(404, "404", "unknown path " + path);
        }
        String call = path.substring(API.length());
        Token token = accessTokens.get(require(params, "accessToken"));
        if (token == null) {
            throw new PortalError(401, "990003", "access token does not exist");
        }
        if (token.expired) {
            throw new PortalError(401, "990007", "access token has expired");
        }
        Object content;
        if (call.equals("/v1/group/createGroup.json")) {
            JsonNode group = parseJson(require(params, "group"));
            JsonNode members = parseJson(require(params, "memberUserIds"));
            if (!group.isObject() || StringUtils.isBlank(group.path("name").asText(null)) || !members.isArray()) {
                throw new PortalError(400, "100021", "group needs a name and memberUserIds an array");
            }
            content = String.valueOf(nextId++);
        } else if (call.equals("/v1/msg/notice.json")) {
            require(params, "title");
            require(params, "content");
            if ("[]".equals(require(params, "receiverIds").trim())) {
                throw new PortalError(400, "100021", "receiverIds is empty");
            }
            content = Boolean.TRUE;
        } else if (call.equals("/v1/common/makePhoneCall.json")) {
            require(params, "number");
            content = Boolean.TRUE;
        } else if (call.equals("/v1/post/publishPost.json")) {
            require(params, "content");
            String scope = params.get("postScope");
            if (!"private".equals(scope) && !"public".equals(scope)) {
                throw new PortalError(400, "100021", "postScope must be private or public");
            }
            content = String.valueOf(nextId++);
        } else {
            throw new PortalError(404, "404", "unknown path " + path);
        }
        List<Map<String, String>> list = requests.get(call);
        if (list == null) {
            list = new ArrayList<Map<String, String>>();
            requests.put(call, list);
        }
        list.add(params);
        return content;
    }

    private synchronized String bulletinBody() throws IOException {
        if (bulletin == null) {
            return "";
        }
        Map<String, String> notice = new LinkedHashMap<String, String>();
        notice.put("MESSAGE", bulletin[0]);
        notice.put("BEGIN_DATE", bulletin[1]);
        notice.put("END_DATE", bulletin[2]);
        return JSON.writeValueAsString(Collections.singletonList(notice));
    }

    private static String newToken(Map<String, Token> tokens, String userId) {
        String value = UUID.randomUUID().toString().replace("-", "");
        tokens.put(value, new Token(userId));
        return value;
    }

    private static String require(Map<String, String> params, String name) throws PortalError {
        String value = params.get(name);
        if (StringUtils.isBlank(value)) {
            throw new PortalError(400, "100021", "missing parameter " + name);
        }
        return value;
    }

    private static JsonNode parseJson(String text) throws PortalError {
        try {
            return JSON.readTree(text);
        } catch (IOException e) {
            throw new PortalError(400, "100021", "not JSON: " + text);
        }
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (StringUtils.isNotEmpty(form)) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
