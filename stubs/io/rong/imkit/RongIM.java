// Stand-in for the IM kit's RongIM: connect accepts any non-empty token, the chat screens are
// the app's own ChatActivity opened through a rong://<package>/conversation/... link.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

public class RongIM
{
    private static final RongIM instance = new RongIM();

    private String connectedToken;
    private UserInfo currentUserInfo;
    private boolean messageAttachedUserInfo;

    private RongIM()
    {
    }

    public static RongIM getInstance()
    {
        return instance;
    }

    /** Reports onSuccess (with the token as the user's IM id) at once, onTokenIncorrect for an empty token. */
    public static void connect(String token, RongIMClient.ConnectCallback callback)
    {
        if (TextUtils.isEmpty(token))
        {
            callback.onTokenIncorrect();
            return;
        }
        instance.connectedToken = token;
        callback.onSuccess(token);
    }

    public void setCurrentUserInfo(UserInfo userInfo)
    {
        currentUserInfo = userInfo;
    }

    public void setMessageAttachedUserInfo(boolean attached)
    {
        messageAttachedUserInfo = attached;
    }

    public void logout()
    {
        connectedToken = null;
        currentUserInfo = null;
    }

    public void startPrivateChat(Context context, String targetId, String title)
    {
        startConversation(context, "private", targetId, title);
    }

    public void startGroupChat(Context context, String targetId, String title)
    {
        startConversation(context, "group", targetId, title);
    }

    public RongIMClient getRongIMClient()
    {
        return RongIMClient.getInstance();
    }

    private void startConversation(Context context, String type, String targetId, String title)
    {
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath(type)
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title)
                .build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /** Token of the last successful connect, null before it and after logout. */
    public String getConnectedToken()
    {
        return connectedToken;
    }

    /** The user info last set, null after logout. */
    public UserInfo getCurrentUserInfo()
    {
        return currentUserInfo;
    }

    public boolean isMessageAttachedUserInfo()
    {
        return messageAttachedUserInfo;
    }
}
