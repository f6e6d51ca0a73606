/*
 * Key/value pair for a pick list with no setters; it is Serializable so that it can travel inside
 * EntrySimpleList.
 */
package alnovio.com.alnovio.entry;

import java.io.Serializable;

/**
 * 列表选择的一项：key 是值，value 是显示的文字。
 */
public class EntrySimpleNode implements Serializable {

    private String key;
    private String value;

    public EntrySimpleNode(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
