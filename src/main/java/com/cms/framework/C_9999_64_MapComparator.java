/*
 * Orders string-keyed maps by the value each holds under one fixed key, using String's
 * lexicographic order; for example, "apple" sorts before "banana".
 */
package com.cms.framework;

import java.util.Comparator;
import java.util.Map;

/**
 * Map comparator
 */
class C_9999_64_MapComparator implements Comparator<Map<String, String>> {
    private final String key;

    public C_9999_64_MapComparator(String key) {
        this.key = key;
    }

    public int compare(Map<String, String> first,
                       Map<String, String> second) {
        // TODO: Null checking, both for maps and values
        String firstValue = first.get(key);
        String secondValue = second.get(key);
        return firstValue.compareTo(secondValue);
    }
}
