/*
 * Groups values under an uppercase initial taken from the first character of their text. A
 * HashList is built with a KeySort that maps each value's toString to that initial through
 * getFirstChar.
 */
package cn.zalsazo.maibaoxian.utils.sort;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 拼音排序, 排序方法getKey 使用了pinyin4j
 *
 */
public class AssortPinyinList<T> {

    private HashList<String, T> hashList;

    public AssortPinyinList() {
        hashList = new HashList<String, T>(new KeySort<String, T>() {
            public String getKey(T value) {
                return getFirstChar(value.toString());
            }
        });
    }

    /**
     * Throws StringIndexOutOfBoundsException on an empty string. For Chinese characters, pinyin4j
     * supplies the readings and the first letter of the first reading is shifted down 32 to
     * uppercase. Other characters have no reading: ASCII a-z become A-Z, A-Z are kept, and
     * anything else gives "#". For example, 'b' gives "B" and '3' gives "#".
     */
    public static String getFirstChar(String value) {
        char word = value.charAt(0);
        String pinyinArray[] = PinyinHelper.toHanyuPinyinStringArray(word);
        String upper = null;
        if (pinyinArray == null) {
            if (word >= 97 && word <= 122) {
                word -= 32;
            }
            if (word >= 65 && word <= 90) {
                upper = String.valueOf(word);
            } else {
                upper = "#"; // 非字符
            }
        } else {
            upper = String.valueOf((char) (pinyinArray[0].charAt(0) - 32));
        }
        if (upper == null) {
            upper = "?";
        }
        return upper;
    }

    public HashList<String, T> getHashList() {
        return hashList;
    }

}
