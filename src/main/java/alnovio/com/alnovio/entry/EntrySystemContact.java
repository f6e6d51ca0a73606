/*
 * One phone contact with its sort letter and server match status, plus three boolean flags that
 * only have getters and setters here.
 */
package alnovio.com.alnovio.entry;

/**
 * 手机联系人。preName 是排序字母（A-Z，非字母为 "{"）；
 * apStatus: 0 未注册, 1 已注册, 2 已是好友。
 */
public class EntrySystemContact {

    private String name;
    private String phone;
    private String preName;
    /**
     * Starts at 0, the same as the table default; getAllContacts sets it from the stored column.
     */
    private int apStatus;
    /**
     * DbService stores only name, phone, preName and apStatus, so these three flags start false on
     * every contact read back from it.
     */
    private boolean localAdded;
    private boolean alnoVio;
    private boolean added;

    public EntrySystemContact(String name, String phone, String preName) {
        this.name = name;
        this.phone = phone;
        this.preName = preName;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPreName() {
        return preName;
    }

    public int getApStatus() {
        return apStatus;
    }

    public void setApStatus(int apStatus) {
        this.apStatus = apStatus;
    }

    public boolean getLocalAdded() {
        return localAdded;
    }

    public void setLocalAdded(boolean localAdded) {
        this.localAdded = localAdded;
    }

    public boolean getAlnoVio() {
        return alnoVio;
    }

    public void setAlnoVio(boolean alnoVio) {
        this.alnoVio = alnoVio;
    }

    public boolean getAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }
}
