/*
 * Stores nothing, because instant events are sent straight away and saved only when sending fails.
 */
package com.jalmelio.sdk.statistics.event.strategy.storage.impl;

import com.jalmelio.sdk.statistics.event.EventData;
import com.jalmelio.sdk.statistics.event.strategy.storage.EventStorageStrategy;

public class InstantEventStorageStrategy implements EventStorageStrategy {

    @Override
    public void store(EventData statData) {
        // 什么都不干
    }

}
