/*
 * Wraps one Event together with the metadata kept in the statistics table: row id, type and delay
 * time. Setting TYPE_DELAY also stamps a random future release time.
 */
package com.jalmelio.sdk.statistics.event;

import com.jalmelio.sdk.statistics.event.pb.model.Event;

import java.util.Random;

public class EventEntity {
	public static final int TYPE_INSTANT = -1;
	public static final int TYPE_CACHE = 0;
	public static final int TYPE_OFFLINE = 1;
	public static final int TYPE_DELAY = 2;
	private int id;
	private int type;
	private long delayTime;
	private Event event;

	public EventEntity(Event event) {
		this.event = event;
	}

	/**
	 * Rebuilds an entity from a stored row; delayTime stays 0 unless it is set afterwards.
	 */
	public EventEntity(int id, int type, byte[] bytes) {
		this.id = id;
		this.type = type;
		this.event = new Event(bytes);
	}

	public int getId() {
		return id;
	}

	public void setType(int type) {
		this.type = type;
		if (type == TYPE_DELAY) {
			setDelayTime(generateDelayTime());
		}
	}

	public int getType() {
		return type;
	}

	public void setDelayTime(long delayTime) {
		this.delayTime = delayTime;
	}

	public long getDelayTime() {
		return delayTime;
	}

	public byte[] serializeEvent() {
		return event.serialize();
	}

	public Event getEvent() {
		return event;
	}

	/**
	 * Picks a release time 1 to 5 hours ahead. hour is 3,600,000 ms, and nextInt(14,400,000) adds
	 * anywhere from 0 up to just under 4 hours on top of that first hour.
	 */
	private long generateDelayTime() {
		int hour = 60 * 60 * 1000;
		long rand = hour + new Random().nextInt(hour * 4);
		return System.currentTimeMillis() + rand;
	}
}
