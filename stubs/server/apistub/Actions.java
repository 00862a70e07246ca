package apistub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;

/** A group of actions of the stand-in server, working on one store. */
abstract class Actions {

    final Store s;
    final Views v;

    Actions(Store store) {
        this.s = store;
        this.v = new Views(store);
    }

    abstract void register(Map<String, ApiServer.Action> map);

    /** Registers an action under its path; paths are matched without regard to case. */
    static void on(Map<String, ApiServer.Action> map, String action, ApiServer.Action handler) {
        map.put(action.toLowerCase(Locale.ROOT), handler);
    }

    /** The common list shape {total, list}. */
    static JSONObject list(int total, JSONArray items) {
        return Store.obj("total", total, "list", items);
    }

    static Req.ApiError fail(int code, String message) {
        return new Req.ApiError(code, message);
    }

    /** 1003 unless uuid is the owner of record. */
    static void requireOwner(JSONObject record, String uuid) throws Req.ApiError {
        if (!uuid.equals(record.optString("uuid"))) {
            throw fail(1003, "无权操作");
        }
    }

    static boolean containsIgnoreCase(String text, String keyword) {
        return text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }
}
