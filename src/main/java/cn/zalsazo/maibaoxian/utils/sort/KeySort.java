/*
 * Maps a value to the key it is grouped or sorted by.
 */
package cn.zalsazo.maibaoxian.utils.sort;

/**
 * 获取key的抽象接口
 *
 */
public interface KeySort<K, V> {
    K getKey(V value);
}
