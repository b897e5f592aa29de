package com.jalmelio.sdk.statistics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the most recently put values, at most capacity of them; the least recently put or found
 * goes first.
 */
public class LRULinkedList<T> {

    private final Map<T, Boolean> mMap;

    public LRULinkedList(final int capacity) {
        mMap = new LinkedHashMap<T, Boolean>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<T, Boolean> eldest) {
                return size() > capacity;
            }
        };
    }

    public synchronized void put(T value) {
        mMap.put(value, Boolean.TRUE);
    }

    public synchronized boolean contains(T value) {
        return mMap.get(value) != null;
    }
}
