package com.obrodor.lib.model;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obrodor.lib.Logger;
import com.obrodor.lib.serializable.Parser;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A POST to the server whose reply {code, message, data} is parsed into a bean of the given
 * class. The login token of {@link TokenStore} goes with every request as the header "token".
 * The body is either a JSON object (newJsonRequest/create) or raw bytes with their own headers
 * (newBytesRequest/createMultipart, used for multipart uploads).
 */
public class JsonRequest<T> extends Request<T> implements Cacheable {

    /** Identifies this client app to the server. */
    public static final String APP_ID = "dsx_android";

    private static final String JSON_CONTENT_TYPE = "application/json; charset=utf-8";

    private final Response.Listener<T> listener;
    private final Class<T> beanClass;
    private final byte[] body;
    private final Map<String, String> extraHeaders;

    protected JsonRequest(String url, byte[] body, Map<String, String> headers,
                          Response.Listener<T> listener, Response.ErrorListener errorListener,
                          Class<T> beanClass) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.beanClass = beanClass;
        this.body = body;
        this.extraHeaders = headers;
    }

    /**
     * POSTs params (an empty object when null) as JSON to baseUrl + action.
     */
    public static <T> JsonRequest<T> newJsonRequest(String baseUrl, String action, JSONObject params,
                                                    Response.Listener<T> listener,
                                                    Response.ErrorListener errorListener,
                                                    Class<T> beanClass) {
        String json = (params == null ? new JSONObject() : params).toString();
        byte[] body;
        try {
            body = json.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            body = json.getBytes();
        }
        Logger.log("JsonRequest", baseUrl + action + " " + json);
        return new JsonRequest<>(baseUrl + action, body, null, listener, errorListener, beanClass);
    }

    public static <T> JsonRequest<T> create(String baseUrl, String action, JSONObject params,
                                            Response.Listener<T> listener,
                                            Response.ErrorListener errorListener,
                                            Class<T> beanClass) {
        return newJsonRequest(baseUrl, action, params, listener, errorListener, beanClass);
    }

    /**
     * POSTs body as it is to url, with the given headers (e.g. a multipart Content-Type).
     */
    public static <T> JsonRequest<T> newBytesRequest(String url, byte[] body,
                                                     Response.Listener<T> listener,
                                                     Response.ErrorListener errorListener,
                                                     Map<String, String> headers,
                                                     Class<T> beanClass) {
        return new JsonRequest<>(url, body, headers, listener, errorListener, beanClass);
    }

    public static <T> JsonRequest<T> createMultipart(String url, byte[] body,
                                                     Response.Listener<T> listener,
                                                     Response.ErrorListener errorListener,
                                                     Map<String, String> headers,
                                                     Class<T> beanClass) {
        return newBytesRequest(url, body, listener, errorListener, headers, beanClass);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        if (extraHeaders != null) {
            headers.putAll(extraHeaders);
        }
        String token = TokenStore.getToken();
        headers.put("token", token == null ? "" : token);
        return headers;
    }

    @Override
    public String getBodyContentType() {
        if (extraHeaders != null && extraHeaders.containsKey("Content-Type")) {
            return extraHeaders.get("Content-Type");
        }
        return JSON_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return body;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            Logger.log("JsonRequest", getUrl() + " -> " + json);
            T bean = Parser.parse(json, beanClass);
            if (bean == null) {
                return Response.error(new ParseError(response));
            }
            return Response.success(bean, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
