// Stand-in for the IM library's RongIMClient: sendMessage keeps each message in a list that
// tests read and reports success on the main thread; nothing arrives, so nothing is unread.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

public class RongIMClient
{
    private static final RongIMClient instance = new RongIMClient();

    private final List<SentMessage> sentMessages = new ArrayList<SentMessage>();

    private RongIMClient()
    {
    }

    public static RongIMClient getInstance()
    {
        return instance;
    }

    /**
     * Never calls onError or resultCallback, unlike the SDK, which reports a failed send through
     * onError and passes the stored message to resultCallback.
     */
    public void sendMessage(Conversation.ConversationType type, String targetId, TextMessage content,
                            String pushContent, String pushData, final SendMessageCallback callback,
                            ResultCallback<SentMessage> resultCallback)
    {
        final SentMessage message = new SentMessage(sentMessages.size() + 1, type, targetId, content, pushContent, pushData);
        sentMessages.add(message);
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (callback != null)
                    callback.onSuccess(message.messageId);
            }
        });
    }

    /**
     * Fixed at 0, unlike the SDK, which returns the conversation's count of unread messages.
     */
    public int getUnreadCount(Conversation.ConversationType type, String targetId)
    {
        return 0;
    }

    /** Every message sent so far, oldest first (tests may read and clear it). */
    public List<SentMessage> getSentMessages()
    {
        return sentMessages;
    }

    /** One sent message as sendMessage got it. */
    public static class SentMessage
    {
        public final int messageId;
        public final Conversation.ConversationType conversationType;
        public final String targetId;
        public final TextMessage content;
        public final String pushContent;
        public final String pushData;

        SentMessage(int messageId, Conversation.ConversationType conversationType, String targetId,
                    TextMessage content, String pushContent, String pushData)
        {
            this.messageId = messageId;
            this.conversationType = conversationType;
            this.targetId = targetId;
            this.content = content;
            this.pushContent = pushContent;
            this.pushData = pushData;
        }
    }

    public enum ErrorCode
    {
        UNKNOWN
    }

    public static abstract class ConnectCallback
    {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class SendMessageCallback
    {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public static abstract class ResultCallback<T>
    {
        public abstract void onSuccess(T result);

        public abstract void onError(ErrorCode errorCode);
    }
}
