/*
 * Callback contract with three events: next, completed, and an error.
 */
package com.jalmelio.growth.control.credits;

public interface IGrowthTaskListStatus {
    void loadNext();
    void loadCompleted();
    void loadError(Throwable e);
}
