// Stand-in for the JPush client SDK's local notice (see JPushInterface's stand-in).
package cn.jpush.android.data;

public class JPushLocalNotification {
    private String title;
    private String content;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
