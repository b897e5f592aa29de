/*
 * Static factory that returns a fresh EventStorageStrategy on each call, either the instant or the
 * cache implementation. No instance is shared, so no state carries over between calls.
 */
package com.jalmelio.sdk.statistics.event.strategy.storage;

import com.jalmelio.sdk.statistics.event.strategy.storage.impl.CacheEventStorageStrategy;
import com.jalmelio.sdk.statistics.event.strategy.storage.impl.InstantEventStorageStrategy;

public class EventStorageStrategyFactory {

    public static EventStorageStrategy createInstantStorageStrategy() {
        return new InstantEventStorageStrategy();
    }

    public static EventStorageStrategy createCacheStorageStrategy() {
        return new CacheEventStorageStrategy();
    }

}
