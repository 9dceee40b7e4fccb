/*
 * Sends form-encoded requests through HttpURLConnection and reads the answer as UTF-8 text. doGet
 * and doPost share request, which sends a POST only when a body is given, and buildUrl puts the
 * same encoding into an address's query. Any exception or non-200 status gives null, which
 * ResponseParser reads as the network error.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Form GET and POST to the account server. Every call answers null when the request fails.
 */
public class HttpClient {
    /**
     * In milliseconds, used for both the connect and the read timeout.
     */
    public static final int TIMEOUT = 15000;

    public enum HttpMethod {
        GET, POST
    }

    public static String doGet(String url) {
        return request(url, null);
    }

    public static String doPost(String url, Map<String, String> params) {
        return request(url, encode(params));
    }

    /** The address with the parameters added to its query. */
    public static String buildUrl(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        // Joins with & when the address already has a query: buildUrl("a?x=1", {y: "2"}) gives
        // "a?x=1&y=2".
        return url + (url.contains("?") ? "&" : "?") + encode(params);
    }

    public static String appendParams(String url, Map<String, String> params) {
        return buildUrl(url, params);
    }

    public static Bitmap loadBitmap(String url) {
        try {
            HttpURLConnection conn = open(url);
            // An image that cannot be decoded gives null from decodeStream, just as an I/O failure
            // does.
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                conn.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            SdkUtil.log("HttpClient", "loadBitmap " + url + " " + e);
            return null;
        }
    }

    /**
     * Null values encode as empty: {a: null, b: "x y"} gives "a=&b=x%20y".
     */
    private static String encode(Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            body.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(value));
        }
        return body.toString();
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    private static String request(String url, String body) {
        try {
            HttpURLConnection conn = open(url);
            try {
                // An empty params map still gives the non-null body "", so doPost always sends a
                // POST, while doGet passes null and stays a GET.
                if (body != null) {
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body.getBytes("UTF-8"));
                    }
                }
                // Any status other than 200, including 201 or 204, reads as a failure.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                try (InputStream in = conn.getInputStream()) {
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    // Stops at the end of the stream, where read no longer returns a positive
                    // count.
                    for (int n; (n = in.read(buf)) > 0; ) {
                        data.write(buf, 0, n);
                    }
                    return data.toString("UTF-8");
                }
            } finally {
                conn.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            SdkUtil.log("HttpClient", "request " + url + " " + e);
            return null;
        }
    }
}
