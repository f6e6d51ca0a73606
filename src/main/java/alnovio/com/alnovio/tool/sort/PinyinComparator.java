/*
 * Orders contacts by their getPreName key, putting "@" before every other key and "#" after every
 * other key.
 */
package alnovio.com.alnovio.tool.sort;

import java.util.Comparator;

import alnovio.com.alnovio.entry.EntrySystemContact;

public class PinyinComparator implements Comparator<EntrySystemContact> {

	@Override
	public int compare(EntrySystemContact entry1, EntrySystemContact entry2) {
		// 按首字母排序，"@" 排在最前，"#" 排在最后
		if (entry1.getPreName().equals(entry2.getPreName())) {
			return 0;
		} else if (entry1.getPreName().equals("@")
				|| entry2.getPreName().equals("#")) {
			return -1;
		} else if (entry1.getPreName().equals("#")
				|| entry2.getPreName().equals("@")) {
			return 1;
		} else {
			// All other keys compare lexicographically as strings.
			return entry1.getPreName().compareTo(entry2.getPreName());
		}
	}

}
