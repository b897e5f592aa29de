/*
 * Holds a working batch of EventEntity objects between the database and two pluggable strategies.
 * add tags an entity with the report strategy's type and appends it. It then lets the storage
 * strategy persist the batch and the report strategy send it. get and getData reload the batch
 * from EventStatisticsDAO, and save, update and delete write it back and then empty it. Both
 * strategies must be set before add, report or getData is called.
 */
package com.jalmelio.sdk.statistics.event;

import com.jalmelio.sdk.statistics.StatisticsConfig;
import com.jalmelio.sdk.statistics.event.db.EventStatisticsDAO;
import com.jalmelio.sdk.statistics.event.strategy.report.EventReportStrategy;
import com.jalmelio.sdk.statistics.event.strategy.storage.EventStorageStrategy;

import java.util.ArrayList;
import java.util.List;

public class EventData {

	private EventStorageStrategy mStorageStrategy;
	private EventReportStrategy mReportStrategy;
	private EventStatisticsDAO mEventStatisticsDAO;
	private List<EventEntity> mStatisticsEntities;

	public EventData(EventStatisticsDAO statDAO) {
		this.mEventStatisticsDAO = statDAO;
		mStatisticsEntities = new ArrayList<>();
	}

	public void setStorageStrategy(EventStorageStrategy storageStrategy) {
		this.mStorageStrategy = storageStrategy;
	}

	public void setReportStrategy(EventReportStrategy reportStrategy) {
		this.mReportStrategy = reportStrategy;
	}

	/**
	 * Delegates wholly to the report strategy, which receives this object so it can load or
	 * inspect the batch.
	 */
	public boolean report() {
		return mReportStrategy.prepareData(this);
	}

	public void add(EventEntity entity) {
		entity.setType(mReportStrategy.getType());
		mStatisticsEntities.add(entity);
		mStorageStrategy.store(this);
		mReportStrategy.report(this);
	}

	/**
	 * Replaces the batch with at most StatisticsConfig.getCacheReportSize() rows of this type,
	 * oldest id first; true means at least one row was loaded.
	 */
	public boolean get(int type) {
		mStatisticsEntities.clear();
		mStatisticsEntities.addAll(mEventStatisticsDAO.query(type,
				StatisticsConfig.getCacheReportSize()));
		return !mStatisticsEntities.isEmpty();
	}

	/**
	 * Returns -1 when the DAO query fails.
	 */
	public int count(int type) {
		return mEventStatisticsDAO.count(type);
	}

	/**
	 * Deletes the rows whose ids the batch holds, then empties the batch. Entities created from an
	 * Event alone carry id 0.
	 */
	public void delete() {
		mEventStatisticsDAO.delete(mStatisticsEntities);
		mStatisticsEntities.clear();
	}

	/**
	 * removeAll matches by equals, which EventEntity does not override, so only the very same
	 * objects leave the batch.
	 */
	public void delete(List<EventEntity> entities) {
		mStatisticsEntities.removeAll(entities);
		mEventStatisticsDAO.delete(entities);
	}

	public void save() {
		mEventStatisticsDAO.insert(mStatisticsEntities);
		mStatisticsEntities.clear();
	}

	public void update() {
		mEventStatisticsDAO.update(mStatisticsEntities);
		mStatisticsEntities.clear();
	}
	
	/**
	 * Retags the batch in memory only; update must follow for the new type to reach the database.
	 */
	public void setTypeToOffline(){
		for (EventEntity entity : mStatisticsEntities) {
			entity.setType(EventEntity.TYPE_OFFLINE);
		}
	}

	/**
	 * Loads the batch only when the report strategy judges the stored data ready to send.
	 */
	public boolean getData() {
		if (mReportStrategy.isSatisfiedToReport(this)) {
			int type = mReportStrategy.getType();
			return get(type);
		}
		return false;
	}

	public List<EventEntity> getEntities() {
		return mStatisticsEntities;
	}
}
