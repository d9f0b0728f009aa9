/*
 * Runs one POST per call on a new thread: requestPost hands the JSON to post, which writes it as
 * UTF-8 to Urls.getServerUrl() and reads the whole body back, and the body is then parsed as one
 * JSON object. The outcome goes to a Handler on the main looper, so callback.finished always runs
 * on the main thread. A connection failure, or a body that doesn't parse as a JSON object, reports
 * NETWORK_ERROR with a fixed message and null state, content and array.
 */
package com.jallerex.bsyjhnsitd.https;

import android.os.Handler;
import android.os.Looper;

import com.jallerex.bsyjhnsitd.config.Urls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a request's JSON to the server off the main thread and reports back on the main thread.
 */
public class HttpRequestWrap {

    public interface IHttpRequestWrapCallback {
        void finished(HttpRequestSate requestSate, String resultSate, String message, JSONObject jsonContent, JSONArray jsonArray);
    }

    /**
     * Bound to the main looper whatever thread creates the wrap, so every result is delivered
     * there.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void requestPost(final String json, final IHttpRequestWrapCallback callback) {
        new Thread() {
            @Override
            public void run() {
                HttpRequestSate requestSate;
                String resultSate = null;
                String message;
                JSONObject reply = null;
                JSONArray array = null;
                try {
                    // jsonContent receives the whole reply object, not only its content; the array
                    // is non-null only when "content" is itself a JSON array.
                    reply = new JSONObject(post(json));
                    requestSate = HttpRequestSate.SERVER_FINISH;
                    resultSate = reply.optString("state");
                    message = reply.optString("message");
                    array = reply.optJSONArray("content");
                } catch (IOException e) {
                    requestSate = HttpRequestSate.NETWORK_ERROR;
                    message = "网络连接失败";
                } catch (JSONException e) {
                    requestSate = HttpRequestSate.NETWORK_ERROR;
                    message = "服务器数据异常";
                }
                final HttpRequestSate state = requestSate;
                final String result = resultSate;
                final String msg = message;
                final JSONObject content = reply;
                final JSONArray contentArray = array;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.finished(state, result, msg, content, contentArray);
                    }
                });
            }
        }.start();
    }

    private String post(String json) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(Urls.getServerUrl()).openConnection();
        try {
            // A connect taking longer than 10 s or a read longer than 20 s throws a timeout, which
            // is an IOException and so reports the connection-failure message.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            // For status 400 and above the error stream is read, so the server's error body is
            // still parsed. If that stream is null the loop is skipped and the body is an empty
            // string, which then fails JSON parsing.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bytes = new byte[4096];
            int n;
            // Copies 4096 bytes at a time until read returns -1.
            while (in != null && (n = in.read(bytes)) != -1) {
                buffer.write(bytes, 0, n);
            }
            return buffer.toString("UTF-8");
        } finally {
            // Runs even when writing or reading throws, so the connection is released on every
            // path.
            conn.disconnect();
        }
    }
}
