// Stand-in for the JPush client SDK's operation result (see JPushInterface's stand-in).
package cn.jpush.android.api;

/**
 * Unlike the JPush SDK's JPushMessage, holds no alias or tags.
 */
public class JPushMessage {
    private final int sequence;
    private final int errorCode;

    public JPushMessage(int sequence, int errorCode) {
        this.sequence = sequence;
        this.errorCode = errorCode;
    }

    public int getSequence() {
        return sequence;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "JPushMessage{sequence=" + sequence + ", errorCode=" + errorCode + "}";
    }
}
