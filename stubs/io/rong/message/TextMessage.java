// Stand-in for the IM library's TextMessage: a plain text message body.
package io.rong.message;

public class TextMessage
{
    private String content;

    private TextMessage(String content)
    {
        this.content = content;
    }

    public static TextMessage obtain(String text)
    {
        return new TextMessage(text);
    }

    public String getContent()
    {
        return content;
    }
}
