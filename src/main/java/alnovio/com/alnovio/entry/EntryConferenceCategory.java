/*
 * Adds a type and a title to the conference row, so headers and rows can share one list.
 */
package alnovio.com.alnovio.entry;

/**
 * 会议列表的分组标题。type 1 = 进行中的分组。
 */
public class EntryConferenceCategory extends EntryConference {

    private int type;
    private String title;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }
}
