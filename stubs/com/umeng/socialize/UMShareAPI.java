// Stand-in for the share SDK's UMShareAPI: a platform's client counts as installed when the
// PackageManager knows its package; sign-in answers with the profile that code set for the
// platform through setProfile (onError when none is), on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UMShareAPI
{
    private static final UMShareAPI instance = new UMShareAPI();
    private static final Map<SHARE_MEDIA, Map<String, String>> profiles = new HashMap<SHARE_MEDIA, Map<String, String>>();
    private static final Set<SHARE_MEDIA> authorized = new HashSet<SHARE_MEDIA>();

    private UMShareAPI()
    {
    }

    public static UMShareAPI get(Context context)
    {
        return instance;
    }

    /**
     * The profile a platform hands back (keys as the platform names them: QQ and WeChat "openid",
     * Sina "id", all "screen_name" and "profile_image_url"); null removes it and its authorization.
     */
    public static void setProfile(SHARE_MEDIA platform, Map<String, String> profile)
    {
        if (profile == null)
        {
            profiles.remove(platform);
            authorized.remove(platform);
        }
        else
        {
            profiles.put(platform, new HashMap<String, String>(profile));
        }
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform)
    {
        try
        {
            activity.getPackageManager().getPackageInfo(clientPackage(platform), 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform)
    {
        return authorized.contains(platform);
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener)
    {
        answer(platform, 0, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener)
    {
        answer(platform, 2, listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    private void answer(final SHARE_MEDIA platform, final int action, final UMAuthListener listener)
    {
        final Map<String, String> profile = profiles.get(platform);
        if (profile != null)
            authorized.add(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener == null)
                    return;
                if (profile != null)
                    listener.onComplete(platform, action, new HashMap<String, String>(profile));
                else
                    listener.onError(platform, action, new Exception("no profile for " + platform));
            }
        });
    }

    private static String clientPackage(SHARE_MEDIA platform)
    {
        switch (platform)
        {
            case QQ:
                return "com.tencent.mobileqq";
            case SINA:
                return "com.sina.weibo";
            default:
                return "com.tencent.mm";
        }
    }
}
