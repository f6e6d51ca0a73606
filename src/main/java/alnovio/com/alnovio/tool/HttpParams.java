/*
 * Base for request parameter objects: subclasses add fields, and build() turns the whole object,
 * cmd included, into JSON using the shared Gson.
 */
package alnovio.com.alnovio.tool;

import android.util.Log;

public abstract class HttpParams
{
    private static final String TAG = "alnoVioHttpParam";
    protected String cmd;

    public final String build()
    {
        String out = null;
        try
        {
            out = JsonUtil.getGson().toJson(this);
        } catch (Exception ex)
        {
            Log.e(TAG, "build http param error", ex);
        }
        // Returns null when serialization fails, and the error is only logged.
        return out;
    }
}
