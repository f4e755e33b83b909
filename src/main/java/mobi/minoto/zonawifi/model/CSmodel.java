package mobi.minoto.zonawifi.model;

/**
 * One customer service message. isMe is 1 for a message the reseller sent, 0 for a reply.
 */
public class CSmodel {
    String msg;
    int isMe;
    String time;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getIsMe() {
        return isMe;
    }

    public void setIsMe(int isMe) {
        this.isMe = isMe;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
