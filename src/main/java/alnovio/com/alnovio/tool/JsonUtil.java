/*
 * Holds one shared Gson instance, which HttpParams uses for building request JSON.
 */
package alnovio.com.alnovio.tool;

import com.google.gson.Gson;

public class JsonUtil
{
    private static Gson gson = new Gson();

    public static Gson getGson()
    {
        return gson;
    }
}
