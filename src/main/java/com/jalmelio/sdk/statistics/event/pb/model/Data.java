/*
 * Wraps a list of events with the fixed act and type labels and a Base snapshot, and builds the
 * ReportProto.Data message for that batch. Base is created in the constructor, so the device
 * details reflect construction time, not the time getPbData is called.
 */
package com.jalmelio.sdk.statistics.event.pb.model;

import com.jalmelio.sdk.statistics.event.pb.ReportProto;

import java.util.List;

public class Data {

    private String act = "astrology";
    private String type = "event";
    private List<Event> content;
    private Base base;

    public Data(List<Event> content) {
        this.content = content;
        this.base = new Base();
    }

    public ReportProto.Data getPbData() {
        ReportProto.Data od = new ReportProto.Data();
        od.act = clean(act);
        od.type = clean(type);
        od.content = getPbContents(content);
        od.base = base.getPbBase();
        return od;
    }

    /**
     * Keeps the list order, with event i placed at index i; an empty list gives a zero-length
     * array.
     */
    private ReportProto.Content[] getPbContents(List<Event> eventList) {
        ReportProto.Content[] contents = new ReportProto.Content[eventList.size()];
        for (int i = 0; i < eventList.size(); i++) {
            Event event = eventList.get(i);
            contents[i] = event.getPbContent();
        }
        return contents;
    }

    private String clean(String s) {
        return s == null ? "" : s;
    }

}
