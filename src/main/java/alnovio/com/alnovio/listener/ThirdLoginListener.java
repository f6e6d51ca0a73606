/*
 * Drives a two-step third-party login through the Umeng SDK. An instance built with type 0 handles
 * authorization: when it completes, it asks the SDK for the user's profile and sends that answer
 * to getInfoListener. That listener is meant to be a second instance built with a nonzero type. It
 * reads the avatar, nickname and id from the profile map into a ThirdUserModel and posts it to the
 * handler. setShareApi and setGetInfoListener must be called before authorization completes.
 */
package alnovio.com.alnovio.listener;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.Config;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import alnovio.com.alnovio.entry.model.ThirdUserModel;
import alnovio.com.alnovio.tool.LogUtils;

public class ThirdLoginListener implements UMAuthListener
{
    private UMShareAPI shareAPI;
    private SHARE_MEDIA share_media;
    /**
     * Receives the profile callback started in onComplete; it must use a nonzero type, or it would
     * request the profile again instead of parsing it.
     */
    private ThirdLoginListener getInfoListener;
    private Context context;
    /**
     * 0 selects the authorization step and any other value selects the profile step; the value
     * also picks the toast text in onError and onCancel.
     */
    private int type = 0;
    private Handler handler;

    /**
     * The handler receives the parsed profile, and the context must be an Activity when type is 0
     * because onComplete casts it.
     */
    public ThirdLoginListener(Context context, Handler handler, int type)
    {
        this.handler = handler;
        this.context = context;
        this.type = type;
    }

    public void setShareApi(UMShareAPI shareApi)
    {
        this.shareAPI = shareApi;
    }

    public void setShareMedia(SHARE_MEDIA shareMedia)
    {
        this.share_media = shareMedia;
        // Config.REDIRECT_URL is static, so setting it here affects every later Sina request in
        // the process.
        if (share_media == SHARE_MEDIA.SINA)
            Config.REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback";
    }

    public void setGetInfoListener(ThirdLoginListener listener)
    {
        this.getInfoListener = listener;
    }

    @Override
    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map)
    {
        // If setShareApi was never called, the authorization step ends silently and no profile
        // request or message follows.
        if (type == 0)
        {
            if (shareAPI != null)
                shareAPI.getPlatformInfo((Activity) context, share_media, getInfoListener);
        } else
        {

            StringBuffer sb = new StringBuffer();
            // Writes every key and value from the SDK result to the log, one pair per line.
            for (Map.Entry<String, String> entry : map.entrySet())
            {
                sb.append("key=").append(entry.getKey()).append(",value=").append(entry.getValue()).append("\n");
            }
            LogUtils.i("thiredLogin=", sb.toString());

            String avaterUrl, nickName, openId;
            ThirdUserModel model = new ThirdUserModel();
            // The three branches differ only in the key read for the id ("openid" for QQ and
            // WeChat, "id" for Sina) and in the type code: 1 for QQ, 3 for Sina, 2 for WeChat.
            // Empty values leave the matching model field unset.
            if (share_media == SHARE_MEDIA.QQ)
            {
                avaterUrl = map.get("profile_image_url");
                nickName = map.get("screen_name");
                openId = map.get("openid");

                if (!TextUtils.isEmpty(avaterUrl))
                    model.setAvatar(avaterUrl);
                if (!TextUtils.isEmpty(nickName))
                    model.setNickName(nickName);
                if (!TextUtils.isEmpty(openId))
                    model.setOpenId(openId);
                model.setType(1);

                // The receiving handler must check what 36903 to recognize the model. For
                // platforms other than these three, no message is sent.
                Message msg = Message.obtain();
                msg.obj = model;
                msg.what = 36903;
                handler.sendMessage(msg);

                Log.i("QQ AUTH", "qqAvatarUrl=" + avaterUrl + "\nqqNickName=" + nickName + "\nqqOpenId=" + openId);
            }
            else if (share_media == SHARE_MEDIA.SINA)
            {
                avaterUrl = map.get("profile_image_url");
                nickName = map.get("screen_name");
                openId = map.get("id");

                if (!TextUtils.isEmpty(avaterUrl))
                    model.setAvatar(avaterUrl);
                if (!TextUtils.isEmpty(nickName))
                    model.setNickName(nickName);
                if (!TextUtils.isEmpty(openId))
                    model.setOpenId(openId);
                model.setType(3);

                Message msg = Message.obtain();
                msg.obj = model;
                msg.what = 36903;
                handler.sendMessage(msg);

                Log.i("SINA AUTH", "sinaAvatarUrl=" + avaterUrl + "\nsinaNickName=" + nickName + "\nsinaOpenId=" + openId);
            }
            else if (share_media == SHARE_MEDIA.WEIXIN)
            {
                avaterUrl = map.get("profile_image_url");
                nickName = map.get("screen_name");
                openId = map.get("openid");

                if (!TextUtils.isEmpty(avaterUrl))
                    model.setAvatar(avaterUrl);
                if (!TextUtils.isEmpty(nickName))
                    model.setNickName(nickName);
                if (!TextUtils.isEmpty(openId))
                    model.setOpenId(openId);
                model.setType(2);

                Message msg = Message.obtain();
                msg.obj = model;
                msg.what = 36903;
                handler.sendMessage(msg);

                Log.i("WX AUTH", "wxAvatarUrl=" + avaterUrl + "\nwxNickName=" + nickName + "\nwxOpenId=" + openId);
            }
        }
    }

    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable)
    {
        // The authorization step reports an authorization failure, while the profile step reports
        // a failure to fetch the information.
        if (type == 0)
            toastMsg("授权失败");
        else
            toastMsg("获取信息失败");
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i)
    {
        // Cancelling the profile step shows the same text as a failed fetch.
        if (type == 0)
            toastMsg("授权取消");
        else
            toastMsg("获取信息失败");
    }

    private void toastMsg(String msg)
    {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
