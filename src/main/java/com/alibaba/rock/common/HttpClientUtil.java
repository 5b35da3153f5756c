/*
 * Sends a form-encoded POST and returns the response body as a string, or null when anything
 * fails. Both public methods delegate to sendPostRequest. It builds the body from the map, opens
 * the connection, writes the body, then reads either the normal or the error stream. Every
 * exception is logged and turned into null, and the connection is disconnected on every path.
 */
package com.alibaba.rock.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 表单方式的POST请求，返回响应内容，失败时返回null
 */
public class HttpClientUtil {

    private static Logger logger = LoggerFactory.getLogger(HttpClientUtil.class);

    /**
     * Works for any URL; the URL's scheme, not this method, decides between http and https.
     */
    public static String sendSSLPostRequest(String url, HashMap<String, String> params) {
        return sendPostRequest(url, params, false);
    }

    /**
     * 不校验证书和主机名
     */
    public static String sendSSLPostRequestWithoutVerify(String url, HashMap<String, String> params) {
        return sendPostRequest(url, params, true);
    }

    private static String sendPostRequest(String url, HashMap<String, String> params, boolean trustAll) {
        HttpURLConnection conn = null;
        try {
            // Pairs are joined in HashMap iteration order, which is unspecified: {a="x y", b=null}
            // can give "a=x+y&b=" or "b=&a=x+y". A null map or a null key throws inside the try,
            // so the caller gets null.
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=');
                body.append(param.getValue() == null ? "" : URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (trustAll && conn instanceof HttpsURLConnection) {
                trustAll((HttpsURLConnection) conn);
            }
            // Allows 5 s to connect and 30 s per read. A timeout throws and ends as a null return.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            // Must be set before getOutputStream, otherwise the connection refuses to hand out an
            // output stream.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The body is fully written and the stream closed before getResponseCode, which reads
            // the reply.
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // For status 400 and above the error body is returned instead, so a non-null result
            // does not mean success. getErrorStream gives null when there is no error body, and
            // the method then returns null.
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            // read returns -1 at end of stream, which ends the loop.
            while ((length = in.read(buffer)) > 0) {
                result.write(buffer, 0, length);
            }
            in.close();
            // Decoded as UTF-8, whatever charset the response declares.
            return result.toString("UTF-8");
        } catch (Exception e) {
            logger.error("POST请求失败, url=" + url, e);
            return null;
        } finally {
            // Runs after the early returns too, so the connection is released on every path.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void trustAll(HttpsURLConnection conn) throws Exception {
        TrustManager trustManager = new X509TrustManager() {

            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] { trustManager }, null);
        conn.setSSLSocketFactory(context.getSocketFactory());
        conn.setHostnameVerifier(new HostnameVerifier() {

            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        });
    }
}
