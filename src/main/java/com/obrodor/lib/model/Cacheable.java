package com.obrodor.lib.model;

/**
 * A request that tells whether its reply may be cached.
 */
public interface Cacheable {

    boolean shouldCache();
}
