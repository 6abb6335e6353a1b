package net.http.client.request;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for the HTTP client library that the app uses (not served): a GET with URL-encoded
 * params, made by HttpURLConnection on a background thread; the body or the failure is handed
 * to the callback on the main thread.
 */
public class HttpRequest {
    public interface Callback {
        void onResponse(String body);

        void onError(Exception e);
    }

    private String url;
    private Map<String, String> params;

    public static HttpRequest get() {
        return new HttpRequest();
    }

    public HttpRequest url(String url) {
        this.url = url;
        return this;
    }

    public HttpRequest params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public HttpRequest build() {
        return this;
    }

    public void execute(Callback callback) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                String body = read();
                mainThread.post(() -> callback.onResponse(body));
            } catch (IOException e) {
                mainThread.post(() -> callback.onError(e));
            }
        }).start();
    }

    private String read() throws IOException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
