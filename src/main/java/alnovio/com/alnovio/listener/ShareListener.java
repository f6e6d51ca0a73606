/*
 * Shows a short toast for each outcome of a Umeng share request (success, failure or cancel),
 * prefixed with the platform name and made with the context given to the constructor.
 */
package alnovio.com.alnovio.listener;

import android.content.Context;
import android.widget.Toast;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareListener implements UMShareListener {
    private Context context;

    public ShareListener(Context context) {
        this.context = context;
    }

    @Override
    public void onResult(SHARE_MEDIA share_media)
    {
        Toast.makeText(context, share_media+" 分享成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable)
    {
        // The Throwable is neither logged nor shown; the user sees only the failure text.
        Toast.makeText(context, share_media+" 分享失败",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media)
    {
        Toast.makeText(context, share_media+" 分享取消",Toast.LENGTH_SHORT).show();
    }

}
