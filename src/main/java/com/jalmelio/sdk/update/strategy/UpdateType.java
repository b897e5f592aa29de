/*
 * Chooses which UpdateStrategy StrategyFactory builds.
 */
package com.jalmelio.sdk.update.strategy;

/**
 * 更新策略类型
 */
public enum UpdateType {
    MANUAL, REGULARLY
}
