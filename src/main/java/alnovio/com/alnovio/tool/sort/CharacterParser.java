/*
 * Converts a string to pinyin one character at a time, using a single shared pinyin4j output
 * format. Characters that pinyin4j has no reading for are appended as they are.
 */
package alnovio.com.alnovio.tool.sort;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（小写，不带声调），其他字符原样保留。例如 "张三abc" -> "zhangsanabc"。
 */
public class CharacterParser {

    private static final CharacterParser instance = new CharacterParser();

    /**
     * Configured once in the private constructor and never changed afterwards, so the single
     * instance reuses it for every call.
     */
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so 女 becomes nv.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static CharacterParser getInstance() {
        return instance;
    }

    public String getSelling(String chs) {
        StringBuilder sb = new StringBuilder();
        // An empty input returns an empty string; a null input throws when length() is called.
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            String[] pinyin = null;
            try {
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                pinyin = null;
            }
            if (pinyin != null && pinyin.length > 0) {
                // 多音字取第一个读音
                sb.append(pinyin[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
