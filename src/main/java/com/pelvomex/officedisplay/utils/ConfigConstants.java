/*
 * Cache limits: a fixed 1000 MiB disk cap, and a memory cap of one quarter of the maximum heap.
 */
package com.pelvomex.officedisplay.utils;

/**
 * Configuration constants.
 */
class ConfigConstants {
    private static final int MAX_HEAP_SIZE = (int) Runtime.getRuntime().maxMemory();
    public static final int MAX_DISK_CACHE_SIZE = 1000 * 1024 * 1024;
    public static final int MAX_MEMORY_CACHE_SIZE =
            MAX_HEAP_SIZE / 4;
}
