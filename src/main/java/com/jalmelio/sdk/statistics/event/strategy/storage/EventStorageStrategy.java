/*
 * Contract for keeping one EventData, whether it is sent now or cached.
 */
package com.jalmelio.sdk.statistics.event.strategy.storage;

import com.jalmelio.sdk.statistics.event.EventData;

public interface EventStorageStrategy {

    void store(EventData statData);

}
