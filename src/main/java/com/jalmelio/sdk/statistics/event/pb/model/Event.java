/*
 * Holds one statistics event and moves it between memory and its stored protobuf bytes. A new
 * event gets the current time in milliseconds and the network and app details at creation.
 * serialize writes the event as a ReportProto.Content, and the byte constructor reads those bytes
 * back without collecting anything new. Stored events therefore keep the details from when they
 * were recorded.
 */
package com.jalmelio.sdk.statistics.event.pb.model;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.jalmelio.sdk.statistics.AppInfo;
import com.jalmelio.sdk.statistics.DeviceInfo;
import com.jalmelio.sdk.statistics.event.pb.ReportProto;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class Event implements Serializable {

    private String eventId;
    private LinkedHashMap<String, String> map;
    private String timestamp;
    private String net;
    private String ipaddr;
    private String ver;
    private String child;
    private String vcode;

    public Event(String eventId, LinkedHashMap<String, String> map) {
        this.eventId = eventId;
        this.map = map;
        this.timestamp = System.currentTimeMillis() + "";
        collectInfo(new AppInfo(), new DeviceInfo());
    }

    /**
     * Bad bytes come out as an IllegalArgumentException that carries the parse error, not as a
     * checked exception.
     */
    public Event(byte[] serializedBytes) {
        ReportProto.Content pbContent = null;
        try {
            pbContent = ReportProto.Content.parseFrom(serializedBytes);
        } catch (InvalidProtocolBufferNanoException e) {
            throw new IllegalArgumentException("Cannot parse stored event bytes", e);
        }
        eventId = pbContent.eventid;
        timestamp = pbContent.timestamp;
        net = pbContent.net;
        ipaddr = pbContent.ipaddr;
        ver = pbContent.ver;
        child = pbContent.child;
        vcode = pbContent.vcode;
        // Entries are inserted in their stored order, so the map keeps the order they were written
        // in; a repeated key keeps its last value at the position of its first.
        LinkedHashMap<String, String> localMap = new LinkedHashMap<>();
        for (ReportProto.Content.MapEntry entity : pbContent.map) {
            localMap.put(entity.key, entity.value);
        }
        map = localMap;
    }

    public void collectInfo(AppInfo appInfo, DeviceInfo deviceInfo) {
        // Stores the enum constant's name, so the network state travels as plain text.
        net = deviceInfo.getNetState().name();
        ipaddr = deviceInfo.getIPAddress();
        ver = appInfo.getVersionName();
        vcode = appInfo.getVersionCode();
        child = appInfo.getChild();
    }

    /**
     * Nulls in fields, keys or values become empty strings. Entries follow the LinkedHashMap's
     * insertion order and fill the array from index 0 to map.size() - 1, which is the order the
     * byte constructor restores.
     */
    public ReportProto.Content getPbContent() {
        ReportProto.Content c = new ReportProto.Content();
        c.eventid = clean(eventId);
        c.timestamp = clean(timestamp);
        c.net = clean(net);
        c.ipaddr = clean(ipaddr);
        c.ver = clean(ver);
        c.child = clean(child);
        c.vcode = clean(vcode);
        ReportProto.Content.MapEntry[] mapEntries = new ReportProto.Content.MapEntry[map.size()];
        int i = 0;
        for (String key : map.keySet()) {
            ReportProto.Content.MapEntry mapEntry = new ReportProto.Content.MapEntry();
            mapEntry.key = clean(key);
            mapEntry.value = clean(map.get(key));
            mapEntries[i++] = mapEntry;
        }
        c.map = mapEntries;
        return c;
    }

    public byte[] serialize() {
        return MessageNano.toByteArray(getPbContent());
    }

    private String clean(String s) {
        return s == null ? "" : s;
    }

}
