/*
 * Wraps a list of key/value nodes in one Serializable object; the whole list serializes because
 * ArrayList and EntrySimpleNode are both Serializable.
 */
package alnovio.com.alnovio.entry;

import java.io.Serializable;
import java.util.ArrayList;

public class EntrySimpleList implements Serializable {

    private ArrayList<EntrySimpleNode> list;

    public EntrySimpleList(ArrayList<EntrySimpleNode> list) {
        this.list = list;
    }

    public ArrayList<EntrySimpleNode> getList() {
        return list;
    }
}
