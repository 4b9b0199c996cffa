package cn.zalsazo.maibaoxian.utils.sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Values grouped by the key that KeySort gives them; keys keep the order of their first value
 * until sorted.
 */
public class HashList<K, V> {
    public static final int KEY_NO_NOT_HAVE_VALUE = -1;

    private final KeySort<K, V> mKeySort;
    private final List<K> mKeys = new ArrayList<K>();
    private final Map<K, List<V>> mMap = new HashMap<K, List<V>>();

    public HashList(KeySort<K, V> keySort) {
        mKeySort = keySort;
    }

    public boolean add(V value) {
        K key = mKeySort.getKey(value);
        List<V> list = mMap.get(key);
        if (list == null) {
            list = new ArrayList<V>();
            mMap.put(key, list);
            mKeys.add(key);
        }
        return list.add(value);
    }

    /** Number of keys. */
    public int size() {
        return mKeys.size();
    }

    public K getKeyIndex(int index) {
        return mKeys.get(index);
    }

    public List<V> getValueListIndex(int index) {
        return mMap.get(mKeys.get(index));
    }

    public V getValueIndex(int keyIndex, int valueIndex) {
        return getValueListIndex(keyIndex).get(valueIndex);
    }

    public List<V> get(K key) {
        return mMap.get(key);
    }

    public List<K> getAllKeys() {
        return mKeys;
    }

    public int indexOfKey(K key) {
        return mKeys.indexOf(key);
    }

    /** Keys in their natural order. */
    @SuppressWarnings("unchecked")
    public void sort() {
        Collections.sort((List) mKeys);
    }

    public void sortKeyComparator(Comparator<K> comparator) {
        Collections.sort(mKeys, comparator);
    }

    public void clear() {
        mKeys.clear();
        mMap.clear();
    }
}
