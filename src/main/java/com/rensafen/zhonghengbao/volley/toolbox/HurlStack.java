/*
 * Sends a request over HttpURLConnection and wraps the status, headers and body stream in an
 * Apache HttpResponse for BasicNetwork. Headers, method and body are all written before the
 * response is read, because the connection opens on the first stream or status access. The body
 * stream is passed on unread; BasicNetwork reads and closes it.
 */
package com.rensafen.zhonghengbao.volley.toolbox;

import com.rensafen.zhonghengbao.volley.AuthFailureError;
import com.rensafen.zhonghengbao.volley.Request;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * 基于 HttpURLConnection 的 HttpStack
 */
public class HurlStack implements HttpStack {

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        // One timeout value is used for both connect and read on each attempt.
        int timeoutMs = request.getTimeoutMs();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        // addRequestProperty appends, so a name that appears in both maps is sent twice.
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            connection.addRequestProperty(header.getKey(), header.getValue());
        }
        for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
            connection.addRequestProperty(header.getKey(), header.getValue());
        }
        if (request.getMethod() == Request.Method.POST) {
            connection.setRequestMethod("POST");
            byte[] body = request.getBody();
            if (body != null) {
                // Only a POST with a non-null body sends output and the form Content-Type.
                connection.setDoOutput(true);
                connection.addRequestProperty("Content-Type", request.getBodyContentType());
                // Opening the output stream connects, so no request property can be added after
                // this point.
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
        } else {
            connection.setRequestMethod("GET");
        }
        // -1 means no valid status line came back; BasicNetwork turns this IOException into a
        // NetworkError.
        int responseCode = connection.getResponseCode();
        if (responseCode == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(
                new ProtocolVersion("HTTP", 1, 1), responseCode, connection.getResponseMessage()));
        BasicHttpEntity entity = new BasicHttpEntity();
        // getInputStream throws for statuses of 400 and above, so their body comes from the error
        // stream, which can be null.
        InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
        entity.setContent(in);
        entity.setContentLength(connection.getContentLength());
        entity.setContentType(connection.getContentType());
        response.setEntity(entity);
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // The status line appears under a null key and is skipped. Only the first value of
            // each header is kept.
            if (header.getKey() != null) {
                response.addHeader(header.getKey(), header.getValue().get(0));
            }
        }
        return response;
    }
}
