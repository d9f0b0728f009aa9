/*
 * Builds request envelopes as raw strings. objToString serializes with a fresh Gson and splices
 * the result in as the content value next to the method name. wrapStringEmpty emits the method
 * alone.
 */
package com.jallerex.bsyjhnsitd.https;

import com.google.gson.Gson;

public class JsonTool {
    public static String objToString(Object o, String method) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(o);
        return wrapString(jsonStr, method);
    }

    public static Object objFromString(String jsonStr) {

        return null;
    }

    public static String wrapString(String str, String method) {
        // method is spliced in without escaping, so it must not contain quotes. For example,
        // method m and str {"a":1} give {"method":"m","content":{"a":1}}.
        final String head = "{\"" + "method" + "\":" + "\"" + method + "\",\"" + "content" + "\":";
        final String lastStr = "}";

        return head + str + lastStr;
    }

    public static String wrapStringEmpty(String method) {
        final String head = "{\"" + "method" + "\":" + "\"" + method + "\"";
        final String lastStr = "}";
        return head + lastStr;
    }
}
