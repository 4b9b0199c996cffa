/*
 * Orders values by their toString text, using pinyin initials so Chinese and Latin text sort
 * together.
 */
package cn.zalsazo.maibaoxian.utils.sort.pingyin;

import cn.zalsazo.maibaoxian.utils.sort.AssortPinyinList;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 拼音排序
 *
 */
public class LanguageComparator_CN<T> implements Comparator<T> {
    /**
     * A value whose text is exactly "#" sorts after every other value. Otherwise characters are
     * compared pairwise by their getFirstChar initial, so characters that share an initial count
     * as equal, and the first differing initial decides the result. If no pair decides, the
     * shorter string comes first. For example, "abc" against "aBd": 'b' and 'B' both give "B" and
     * go on, then "C" against "D" gives a negative result.
     */
    public int compare(T lhs, T rhs) {
        String ostr1 = lhs.toString();
        String ostr2 = rhs.toString();
        int ret;
        if (ostr1.equals("#"))
            ret = 1;
        else if (ostr2.equals("#"))
            ret = -1;
        else {
            int i;
            for (i = 0; i < ostr1.length() && i < ostr2.length(); i++) {
                int cp = ostr1.charAt(i);
                int cs = ostr2.charAt(i);

                if (Character.isSupplementaryCodePoint(cp) || Character.isSupplementaryCodePoint(cs)) {
                    i++;
                }
                if (cp != cs) {
                    if (Character.isSupplementaryCodePoint(cp) || Character.isSupplementaryCodePoint(cs)) {
                        return cp - cs;
                    }
                    String s_f = pinyin(String.valueOf((char) cp));
                    String t_f = pinyin(String.valueOf((char) cs));
                    if (s_f == null || t_f == null)
                        return cp - cs;
                    String s = s_f;
                    String t = t_f;
                    if (!s.equals(t)) {
                        return s.compareTo(t);
                    }
                }
            }
            // Equal initials all along, so the length difference decides; strings of equal length
            // with matching initials compare as 0.
            ret = ostr1.length() - ostr2.length();
        }
        return ret;
    }

    /**
     * Returns the uppercase initial, or "#" for non-letters, as worked out by
     * AssortPinyinList.getFirstChar.
     */
    private String pinyin(String hanzi) {
        return AssortPinyinList.getFirstChar(hanzi);
    }


    /**
     * get the first pinyin of the Chinese
     *
     * @param hanzi
     * @return if not chinese return null
     */
    private String pinyin(char hanzi) {
        String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(hanzi);
        if (pinyins == null)
            return null;
        return pinyins[0];
    }
}
