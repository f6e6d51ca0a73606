package alnovio.com.alnovio.entry;

/**
 * 会议设置：关闭驾驶模式、关闭电话呼入、关闭电话呼出。
 */
public class EntrySettings {

    public boolean disabledriver;
    public boolean disableincome;
    public boolean disableoutcome;

    /**
     * SettingManager passes the user id and seven flags; the first three are the ones above, and
     * nothing reads the id or the other four.
     */
    public EntrySettings(int userId, boolean disabledriver, boolean disableincome, boolean disableoutcome,
                         boolean... others) {
        this.disabledriver = disabledriver;
        this.disableincome = disableincome;
        this.disableoutcome = disableoutcome;
    }
}
