/*
 * Maps an UpdateType to a new strategy instance, and uses MANUAL for any value not matched.
 */
package com.jalmelio.sdk.update.strategy;

import com.jalmelio.sdk.update.strategy.impl.ManualUpdateStrategy;
import com.jalmelio.sdk.update.strategy.impl.RegularUpdateStrategy;

public class StrategyFactory {
    public static UpdateStrategy createStrategy(UpdateType updateType) {
        UpdateStrategy strategy;
        switch (updateType) {
            case MANUAL:
                strategy = new ManualUpdateStrategy();
                break;
            case REGULARLY:
                strategy = new RegularUpdateStrategy();
                break;
            // Unreachable with the two current constants; a null updateType throws
            // NullPointerException at the switch instead.
            default:
                strategy = new ManualUpdateStrategy();
                break;
        }

        return strategy;
    }
}
