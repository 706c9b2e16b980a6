/*
 * Wraps Apache HttpClient so that a request is built, sent, fully buffered and closed in one call,
 * returning status code, headers and body in an HttpResponse. The three http overloads narrow to
 * the HttpEntity one. That overload builds the request with createRequest and converts the reply
 * with getResponseWrapper. The method constants are plain verb strings for RequestBuilder.
 * getBytes is a separate helper that drains an input stream into memory.
 */
package com.ellelin.fawb.dmp.integration.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class IOUtils {
    public static final String TRACE = "TRACE";
    public static final String HEAD = "HEAD";
    public static final String OPTIONS = "OPTIONS";
    public static final String PATCH = "PATCH";
    public static final String POST = "POST";
    public static final String DELETE = "DELETE";
    public static final String PUT = "PUT";
    public static final String GET = "GET";

    private static final Logger LOG = LoggerFactory.getLogger( IOUtils.class );

    /**
     * Copies in 1024-byte chunks until read returns -1. The stream is not closed here, so the
     * caller still owns it.
     */
    public static byte[] getBytes(final InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read = -1;
        while ((read = is.read(buffer)) != -1) {
            baos.write(buffer, 0, read);
        }
        return baos.toByteArray();
    }

    public static IOUtils.HttpResponse http(String url, String method, final Map<String, String> headers) throws IOException {
        // Requests made without a body still carry an empty string entity.
        return http(url, method, headers, new StringEntity(""));
    }

    public static IOUtils.HttpResponse http(String url, String method, final Map<String, String> headers, final byte[] body) throws IOException {
        ByteArrayEntity entity = null;
        // A null byte array sends no entity at all, unlike the three-argument overload.
        if (body != null) {
            entity = new ByteArrayEntity(body);
        }

        return
                http(url, method, headers, entity);
    }

    public static IOUtils.HttpResponse http(String url, String method, final Map<String, String> headers, final HttpEntity entity) throws IOException {
        final HttpUriRequest req = createRequest(url, method, headers, entity);

        HttpResponse responseWrapper = null;
        // Each call builds and closes its own client. Redirects are not followed, so a 3xx reply
        // comes back as is with its code, and no cookies are kept between calls.
        try (CloseableHttpClient httpClient = HttpClientBuilder.create().disableRedirectHandling().disableCookieManagement().build()) {
            try (CloseableHttpResponse response = httpClient.execute(req)) {
                // The body is copied out before the response and client close, so the returned
                // wrapper stays usable afterwards.
                responseWrapper = getResponseWrapper(response);
            }
        }
        return responseWrapper;
    }

    public static IOUtils.HttpResponse getResponseWrapper(final CloseableHttpResponse response) throws IOException {
        IOUtils.HttpResponse responseWrapper = new IOUtils.HttpResponse();
        try {
            int code = response.getStatusLine().getStatusCode();
            responseWrapper.setCode(code);

            HttpEntity responseEntity = response.getEntity();
            if (responseEntity != null) {
                byte[] responseBody = EntityUtils.toByteArray(responseEntity);
                responseWrapper.setBody(responseBody);
            }

            Header[] responseHeaders = response.getAllHeaders();
            final Map<String, String> responseHeadersMap = new HashMap<>();
            // Each header name maps to one value; when a name repeats, the later header replaces
            // the earlier one.
            for (final Header h : responseHeaders) {
                responseHeadersMap.put(h.getName(), h.getValue());
            }
            responseWrapper.setHeaders(responseHeadersMap);

        } finally {
            if (response != null) {
                try {
                    response.close();
                } catch (IOException e) {
                    // Failures on close are ignored.
                }
            }
        }
        return responseWrapper;
    }

    private static HttpUriRequest createRequest(String url, String method, final Map<String, String> headers, final HttpEntity entity) {
        RequestBuilder builder = RequestBuilder.create(method).setUri(url);

        // The headers map must not be null, since its key set is iterated directly.
        for (String k : headers.keySet()) {
            builder.addHeader(k, headers.get(k));
        }
        if (entity != null) {
            builder.setEntity(entity);
        }

        return builder.build();
    }

    public static final class HttpResponse {
        private  int code;
        private Map<String, String> headers;
        private  byte[] body;

        /**
         * True for codes 200 through 299, e.g. 204 but not 301.
         */
        public boolean is2xx() {
            return code >= 200 && code < 300;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public Map<String, String> getHeaders() {
            return headers;
        }

        public void setHeaders(Map<String, String> headers) {
            this.headers = headers;
        }

        public byte[] getBody() {
            return body;
        }

        public void setBody(byte[] body) {
            this.body = body;
        }
    }
}
