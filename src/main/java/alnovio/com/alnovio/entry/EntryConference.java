/*
 * Holds one conference row: status, vzoomid, vzoomname, vzoomavatar, start time and topic. No
 * constructor or setter writes these fields, so the getters return 0 and null until something
 * outside fills them.
 */
package alnovio.com.alnovio.entry;

/**
 * 会议列表的一行（AdapaterConference）。status 1 = 进行中。
 */
public class EntryConference {

    private int status;
    private String vzoomid;
    private String vzoomname;
    private String vzoomavatar;
    private String start_time;
    private String topic;

    public int getStatus() {
        return status;
    }

    public String getVzoomid() {
        return vzoomid;
    }

    public String getVzoomname() {
        return vzoomname;
    }

    public String getVzoomavatar() {
        return vzoomavatar;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getTopic() {
        return topic;
    }
}
