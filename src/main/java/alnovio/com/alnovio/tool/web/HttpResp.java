package alnovio.com.alnovio.tool.web;

import com.google.gson.JsonElement;

import alnovio.com.alnovio.tool.JsonUtil;

/**
 * 服务器的回复 {"errcode": int, "data": ...}。errcode 1 表示成功，data 是结果；
 * 否则 data 是给用户看的提示文字。
 */
public class HttpResp {

    private int errcode;
    private JsonElement data;

    public int getErrcode() {
        return errcode;
    }

    /**
     * data 为字符串时返回它的值，否则返回它的 JSON 文本。
     */
    public String getData() {
        if (data == null || data.isJsonNull()) {
            return null;
        }
        if (data.isJsonPrimitive()) {
            return data.getAsString();
        }
        return data.toString();
    }

    /**
     * 把 data 读成 clazz，读不了时返回 null。
     */
    public <T> T parseData(Class<T> clazz) {
        try {
            return JsonUtil.getGson().fromJson(data, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
