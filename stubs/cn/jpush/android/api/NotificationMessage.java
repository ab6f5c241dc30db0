// Stand-in for the JPush client SDK's opened-notification message (see JPushInterface's stand-in).
package cn.jpush.android.api;

public class NotificationMessage {
    public final String title;
    public final String content;

    public NotificationMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    @Override
    public String toString() {
        return "NotificationMessage{title=" + title + ", content=" + content + "}";
    }
}
