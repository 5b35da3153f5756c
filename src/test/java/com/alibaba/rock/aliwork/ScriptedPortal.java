package com.alibaba.rock.aliwork;

import com.alibaba.rock.aliwork.object.AliWorkErrorConstants;
import com.alibaba.rock.aliwork.object.AliWorkHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * A portal for the answers the stand-in never gives: API calls get the given error codes in turn ("200" or none
 * left: success), token requests and refreshes always succeed; each call is recorded as request, refresh or call.
 */
public class ScriptedPortal implements AutoCloseable {

    /** For four calls: a token error met again on the retry, three times, then an unknown code twice. */
    public static final String[] RETRIES = {"990004", "990003", "990003", "990007", "990007", "990004", "100021", "100021"};

    /** The services' results of RETRIES. */
    public static final String[] RETRY_RESULTS = {AliWorkErrorConstants.tokenErrorCodeMap.get("990003"),
            AliWorkErrorConstants.tokenErrorCodeMap.get("990007"), AliWorkErrorConstants.tokenErrorCodeMap.get("990004"),
            AliWorkErrorConstants.ALIWORK_ERROR_DEFAULT};

    /** The calls RETRIES make: 990004 reads the table, 990003 requests a new pair, 990007 refreshes. */
    public static final String RETRY_CALLS = "request call call call request call call refresh call call call";

    public final AliWorkHelper helper = new AliWorkHelper();
    private final List<String> calls = new ArrayList<String>();
    private final Deque<String> codes = new ArrayDeque<String>();
    private final HttpServer server;

    public ScriptedPortal(AutowireCapableBeanFactory factory, String... codes) throws IOException {
        this.codes.addAll(Arrays.asList(codes));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        factory.autowireBean(helper);
        helper.setWorkAlibabaIncServer("http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** The service with this portal's helper in place of the context's. */
    public <T> T wire(T service) {
        ReflectionTestUtils.setField(service, "aliWorkHelper", helper);
        return service;
    }

    public synchronized String calls() {
        return String.join(" ", calls);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = "{\"httpStatus\":200,\"content\":\"7\"}";
        if (path.contains("/oauth/")) {
            calls.add(path.contains("refresh") ? "refresh" : "request");
            body = "{\"httpStatus\":200,\"content\":{\"tokenString\":\"t\",\"refreshTokenString\":\"r\"}}";
        } else {
            calls.add("call");
            String code = codes.poll();
            if (code != null && !code.equals("200")) {
                body = "{\"httpStatus\":401,\"errorCode\":\"" + code + "\"}";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
