package apistub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * One API call as the stand-in server sees it: the JSON body (or the parts of a
 * multipart body), the token sent and the user it names (null when there is no valid token).
 */
final class Req {

    /** An answer with a non-zero code: {code, message}. */
    static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One part of a multipart/form-data body. */
    static final class Part {
        final String name;
        final String fileName;
        final byte[] data;

        Part(String name, String fileName, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.data = data;
        }
    }

    final JSONObject params;
    final List<Part> parts;
    /** The login token sent (may be empty). */
    final String token;
    /** The uuid of the logged-in user, or null. */
    final String uuid;
    /** True when a token was sent but is not (or no longer) valid. */
    final boolean staleToken;

    Req(JSONObject params, List<Part> parts, String token, String uuid, boolean staleToken) {
        this.params = params;
        this.parts = parts;
        this.token = token;
        this.uuid = uuid;
        this.staleToken = staleToken;
    }

    /** The logged-in user's uuid; 4000 (or 4001 for an unknown or logged-out token) when there is none. */
    String user() throws ApiError {
        if (uuid == null) {
            throw staleToken ? new ApiError(4001, "登录已过期，请重新登录") : new ApiError(4000, "请先登录");
        }
        return uuid;
    }

    /** The uuid parameter when given, else the logged-in user (4000 without one). */
    String userOrSelf() throws ApiError {
        String given = str("uuid");
        return given.isEmpty() ? user() : given;
    }

    /** A parameter as text, "" when absent or null. Numbers sent as JSON numbers come as text. */
    String str(String key) {
        Object v = params.opt(key);
        return v == null || v == JSONObject.NULL ? "" : String.valueOf(v).trim();
    }

    String require(String key) throws ApiError {
        String v = str(key);
        if (v.isEmpty()) {
            throw new ApiError(1001, "缺少参数 " + key);
        }
        return v;
    }

    int integer(String key, int fallback) {
        String v = str(key);
        try {
            return v.isEmpty() ? fallback : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** 1-based page; 0 or absent means the first page. */
    int page() {
        return Math.max(1, integer("page", 1));
    }

    int pageSize(int fallback) {
        int size = integer("page_size", fallback);
        return size > 0 ? size : fallback;
    }

    /** A JSON array parameter as a list of strings (empty when absent). */
    List<String> strings(String key) {
        List<String> out = new ArrayList<>();
        JSONArray array = params.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                Object v = array.opt(i);
                if (v != null && v != JSONObject.NULL) {
                    out.add(String.valueOf(v));
                }
            }
        }
        return out;
    }

    /** The part of that name, else the first part, else null. */
    Part part(String name) {
        for (Part p : parts) {
            if (p.name.equals(name)) {
                return p;
            }
        }
        return parts.isEmpty() ? null : parts.get(0);
    }

    /** Splits a multipart/form-data body by the boundary of its Content-Type. */
    static List<Part> parseMultipart(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        String boundary = contentType.substring(b + "boundary=".length()).trim();
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // the closing delimiter
            }
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') {
                start += 2;
            }
            int headersEnd = indexOf(body, blankLine, start);
            int next = indexOf(body, delimiter, start);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int dataStart = headersEnd + 4;
            int dataEnd = next;
            if (dataEnd - 2 >= dataStart && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') {
                dataEnd -= 2;
            }
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            parts.add(new Part(headerValue(headers, " name=\""), headerValue(headers, " filename=\""), data));
            pos = next;
        }
        return parts;
    }

    private static String headerValue(String headers, String marker) {
        int i = headers.indexOf(marker);
        if (i < 0) {
            return "";
        }
        int end = headers.indexOf('"', i + marker.length());
        return end < 0 ? "" : headers.substring(i + marker.length(), end);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
