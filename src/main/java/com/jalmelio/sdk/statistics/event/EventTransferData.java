/*
 * Packs a loaded EventData batch into the upload byte format. The output is a three-byte header
 * (version, serialization kind, data type) followed by the protobuf-encoded Data message built
 * from the batch's events.
 */
package com.jalmelio.sdk.statistics.event;

import com.google.protobuf.nano.MessageNano;
import com.jalmelio.sdk.statistics.event.pb.ReportProto;
import com.jalmelio.sdk.statistics.event.pb.model.Data;
import com.jalmelio.sdk.statistics.event.pb.model.Event;

import java.util.ArrayList;
import java.util.List;

public class EventTransferData {

	private byte mVersion;
	private byte mSerializeType;
	private byte mDataType;
	private ReportProto.Data mData;

	public EventTransferData(EventData statData) {
		mVersion = 0x03;
		mSerializeType = 0x1d; // protocol buffer
		List<EventEntity> entities = statData.getEntities();
		List<Event> events = new ArrayList<>();
		for (EventEntity entity : entities) {
			events.add(entity.getEvent());
		}
		Data data = new Data(events);
		mData = data.getPbData();
		// The header type comes from the first entity alone, so the batch must not be empty.
		// TYPE_INSTANT (-1) is sent as TYPE_CACHE (0).
		mDataType = (byte) entities.get(0).getType();
		if (mDataType == EventEntity.TYPE_INSTANT) {
			mDataType = EventEntity.TYPE_CACHE;
		}
	}

	/**
	 * For a 40-byte protobuf payload the result is 43 bytes, with the payload starting at index 3.
	 */
	public byte[] serialize() {
		byte[] data = MessageNano.toByteArray(mData);
		byte[] ret = new byte[data.length + 3];
		ret[0] = mVersion;
		ret[1] = mSerializeType;
		ret[2] = mDataType;
		System.arraycopy(data, 0, ret, 3, data.length);
		return ret;
	}

}
