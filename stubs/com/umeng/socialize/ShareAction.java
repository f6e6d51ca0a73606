// Stand-in for the share SDK's ShareAction: share() sends nothing; it keeps what was shared as
// the last share (read by tests) and reports onResult on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction
{
    private static ShareAction lastShare;

    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private String text;
    private String targetUrl;
    private String title;
    private UMImage image;

    public ShareAction(Activity activity)
    {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform)
    {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback)
    {
        this.callback = callback;
        return this;
    }

    public ShareAction withText(String text)
    {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl)
    {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withTitle(String title)
    {
        this.title = title;
        return this;
    }

    public ShareAction withExtra(UMImage image)
    {
        this.image = image;
        return this;
    }

    /**
     * Nothing is sent and no platform opens: the stub only records this action and always reports
     * onResult on the main looper, where the library can also report onError or onCancel.
     */
    public void share()
    {
        lastShare = this;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (callback != null)
                    callback.onResult(platform);
            }
        });
    }

    /** The last ShareAction shared, null when none (or after clearLastShare). */
    public static ShareAction getLastShare()
    {
        return lastShare;
    }

    public static void clearLastShare()
    {
        lastShare = null;
    }

    public SHARE_MEDIA getPlatform()
    {
        return platform;
    }

    public String getText()
    {
        return text;
    }

    public String getTargetUrl()
    {
        return targetUrl;
    }

    public String getTitle()
    {
        return title;
    }

    public UMImage getImage()
    {
        return image;
    }
}
