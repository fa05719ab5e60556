/*
 * A single process-wide map from string keys to any object, readable and writable from any thread
 * through ConcurrentHashMap.
 */
package com.sollator.app.bmi.app;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide cache of looked-up values (status labels, child BMI thresholds), kept for the
 * life of the process.
 */
public final class MemoryCache {
    public static final MemoryCache instance = new MemoryCache();

    private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<>();

    private MemoryCache() {
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void put(String key, Object value) {
        // ConcurrentHashMap rejects null keys and values, and nothing in this class ever removes
        // an entry.
        values.put(key, value);
    }
}
