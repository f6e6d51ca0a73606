// Stand-in for the push SDK's JPushInterface: no push service; setAliasAndTags keeps the alias
// and tags for tests to read.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface
{
    private static String alias;
    private static Set<String> tags;

    public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags)
    {
        alias = newAlias;
        tags = newTags;
    }

    public static void onResume(Context context)
    {
    }

    public static void onPause(Context context)
    {
    }

    /** The alias last set, null when none. */
    public static String getAlias()
    {
        return alias;
    }

    /** The tags last set (the app passes null). */
    public static Set<String> getTags()
    {
        return tags;
    }
}
