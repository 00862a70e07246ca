package com.obrodor.lib.collection;

import java.util.HashMap;

/**
 * Creates maps with the key and value types inferred from the assignment.
 */
public class MapFactory {

    public static <K, V> HashMap<K, V> create() {
        return new HashMap<>();
    }
}
