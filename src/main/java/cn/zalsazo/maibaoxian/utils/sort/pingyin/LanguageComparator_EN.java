/*
 * Orders values by their toString text, ignoring case, so "apple" comes before "Banana".
 */
package cn.zalsazo.maibaoxian.utils.sort.pingyin;

import java.util.Comparator;

/**
 * 英文排序
 *
 */
public class LanguageComparator_EN<T> implements Comparator<T> {
    public int compare(T lhs, T rhs) {
        String ostr1 = lhs.toString();
        String ostr2 = rhs.toString();
        return ostr1.compareToIgnoreCase(ostr2);
    }
}
