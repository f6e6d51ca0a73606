/*
 * One meeting with read-only fields: both ids, status, creator, topic, start time and join link.
 */
package alnovio.com.alnovio.entry.model;

/**
 * 会议。id 是会议号（入会用），meetingId 是服务器上的会议 id。
 */
public class MettingModel {

    /**
     * RequestUtils.deleteMetting sends a value like this as id next to meetingId, and
     * mettingDetails also sends a meeting number as id.
     */
    private String id;
    private String meetingId;
    // 1 = 进行中
    private int status;
    private String createUserId;
    private UserModel createUser;
    private String topic;
    private String start_time;
    private String join_url;

    public String getId() {
        return id;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public int getStatus() {
        return status;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public UserModel getCreateUser() {
        return createUser;
    }

    public String getTopic() {
        return topic;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getJoin_url() {
        return join_url;
    }
}
