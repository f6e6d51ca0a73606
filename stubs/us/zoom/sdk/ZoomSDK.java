// Stand-in for the meeting SDK's ZoomSDK: the entry point. initialize() always succeeds and
// reports 0 to the listener at once; the meeting service is there only after that.
package us.zoom.sdk;

import android.content.Context;

public class ZoomSDK
{
    private static final ZoomSDK instance = new ZoomSDK();

    private boolean initialized = false;
    private final MeetingService meetingService = new MeetingService();

    private ZoomSDK()
    {
    }

    public static ZoomSDK getInstance()
    {
        return instance;
    }

    public void initialize(Context context, String appKey, String appSecret, String domain, ZoomSDKInitializeListener listener)
    {
        initialized = true;
        if (listener != null)
            listener.onZoomSDKInitializeResult(0, 0);
    }

    public boolean isInitialized()
    {
        return initialized;
    }

    public MeetingService getMeetingService()
    {
        return initialized ? meetingService : null;
    }
}
