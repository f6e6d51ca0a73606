/*
 * Shares a text, a link, a fixed title and the app icon to one Umeng platform chosen at
 * construction. For Sina, share() first checks that the Weibo app is installed and sets the
 * redirect URL. An unauthorized platform gets OAuth first, and the share starts from its
 * completion callback; an authorized one is shared to directly. The two paths report results
 * differently: after OAuth, ShareListener toasts every outcome, while the direct path toasts only
 * on success.
 */
package alnovio.com.alnovio.tool;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import alnovio.com.alnovio.R;
import alnovio.com.alnovio.listener.ShareListener;

public class ShareUtils
{
    private String shareText;
    private String shareTextLink;
    private SHARE_MEDIA share_media;
    private UMShareAPI umShareAPI;


    /**
     * share() calls shareAPI without a null check, so it must be non-null.
     */
    public ShareUtils(UMShareAPI shareAPI, SHARE_MEDIA share_media, String shareText, String shareTextLink)
    {
        this.share_media = share_media;
        this.umShareAPI = shareAPI;
        this.shareText = shareText;
        this.shareTextLink = shareTextLink;
    }

    public void share(final Activity context)
    {
        if (SHARE_MEDIA.SINA == share_media

                )
        {
            // Sina sharing stops with a toast when Weibo is missing; no other platform gets an
            // install check.
            if (!isWeiboInstalled(context))
            {
                Toast.makeText(context, "没有安装微博", Toast.LENGTH_SHORT).show();
                return;
            }
            else
            {
                // The static Config.REDIRECT_URL applies to every later Sina request in the
                // process.
                Config.REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback";
            }
        }
        // When the platform is not yet authorized, the share starts only if authorization
        // completes; an error or cancel just shows a toast.
        if (!umShareAPI.isAuthorize(context, share_media))
        {
            umShareAPI.doOauthVerify(context, share_media, new UMAuthListener()
            {
                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map)
                {
                    try
                    {
                        // Shares to the platform passed into the callback, which is the one given
                        // to doOauthVerify.
                        new ShareAction(context)
                                .setPlatform(share_media)
                                .setCallback(new ShareListener(context))
                                .withText(shareText)
                                .withTargetUrl(shareTextLink)
                                .withTitle("【入目】")
                                .withExtra(new UMImage(context, R.drawable.app_icon))
                                .share();
                    }
                    catch (UnsatisfiedLinkError e)
                    {
                        // A native library that fails to load is logged rather than crashing the
                        // app, and the user sees no message.
                        Log.i("share", share_media.toString()+"load error");
                    }
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable)
                {
                    toastMsg(context, "授权失败");
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int i)
                {
                    toastMsg(context, "授权取消");
                }
            });
        }
        else
        {
            try
            {
                new ShareAction(context)
                        .setPlatform(share_media)
                        .withText(shareText)
                        .withTargetUrl(shareTextLink)
                        .withTitle("【入目】")
                        .withExtra(new UMImage(context, R.drawable.app_icon))
                        .setCallback(new UMShareListener()
                        {
                            @Override
                            public void onResult(SHARE_MEDIA share_media)
                            {
                                toastMsg(context, "分享成功");
                            }

                            // On the direct path, errors and cancellations give the user no
                            // feedback.
                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable)
                            {

                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media)
                            {

                            }
                        })
                        .share();

            }
            catch (UnsatisfiedLinkError e)
            {
                Log.i("share", share_media.toString()+"load error");
            }
        }
    }

    /**
     * Checks every installed package for the Weibo package name, lowercasing with an English
     * locale so the comparison doesn't depend on the device language. Returns false when no
     * package manager is available, and is static so it works without an instance.
     */
    public static boolean isWeiboInstalled(@NonNull Context context)
    {
        boolean isInstalled = false;
        PackageManager pm = context.getApplicationContext().getPackageManager();
        if (pm != null)
        {
            // Flag 0 requests only basic package info, which is enough to read the package name.
            List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
            for (PackageInfo info : packageInfos)
            {
                String pkgName = info.packageName.toLowerCase(Locale.ENGLISH);
                if ("com.sina.weibo".equals(pkgName))
                {
                    isInstalled = true;
                    break;
                }
            }
        }
        return isInstalled;
    }

    private void toastMsg(Context context, String msg)
    {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
