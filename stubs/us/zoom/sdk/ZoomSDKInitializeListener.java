// Stand-in for the meeting SDK's ZoomSDKInitializeListener: the result of ZoomSDK.initialize
// (errorCode 0 = success).
package us.zoom.sdk;

public interface ZoomSDKInitializeListener
{
    void onZoomSDKInitializeResult(int errorCode, int internalErrorCode);
}
