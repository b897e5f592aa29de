/*
 * Stores cache-type events by saving each one, so later report passes can find it.
 */
package com.jalmelio.sdk.statistics.event.strategy.storage.impl;

import com.jalmelio.sdk.statistics.event.EventData;
import com.jalmelio.sdk.statistics.event.strategy.storage.EventStorageStrategy;

public class CacheEventStorageStrategy implements EventStorageStrategy {

    @Override
    public void store(EventData statData) {

        statData.save();
    }

}
