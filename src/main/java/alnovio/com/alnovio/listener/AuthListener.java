/*
 * Shows a short toast for each outcome of a Umeng authorization request (success, failure or
 * cancel), prefixed with the platform name. Every toast uses the context given to the constructor.
 */
package alnovio.com.alnovio.listener;

import android.content.Context;
import android.widget.Toast;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class AuthListener implements UMAuthListener
{
    private Context context;
    public AuthListener(Context context)
    {
        this.context = context;
    }
    @Override
    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map)
    {
        // The result map and the code argument are ignored, so only the platform name reaches the
        // user.
        Toast.makeText(context, share_media+" 授权成功",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable)
    {
        Toast.makeText(context, share_media+" 授权失败",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i)
    {
        Toast.makeText(context, share_media+" 授权取消",Toast.LENGTH_SHORT).show();
    }
}
