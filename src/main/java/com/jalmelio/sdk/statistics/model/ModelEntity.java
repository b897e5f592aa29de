package com.jalmelio.sdk.statistics.model;

import java.io.Serializable;

/**
 * One model report. Gson writes act, type, timestamp, base and content as the JSON body; id and
 * json only come from or go to the model table.
 */
public class ModelEntity implements Serializable {

    private transient int id;
    private transient String json;
    private String act;
    private String type;
    private long timestamp;
    private Base base;
    private Content content;

    public ModelEntity(Content content, Base base) {
        this.content = content;
        this.base = base;
        this.act = content.getAct();
        this.type = content.getType();
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * A row read back from the table: only its JSON is sent again.
     */
    public ModelEntity(int id, String json, String act, String type, long timestamp) {
        this.id = id;
        this.json = json;
        this.act = act;
        this.type = type;
        this.timestamp = timestamp;
    }

    public int getId() {
        return id;
    }

    public String getAct() {
        return act;
    }

    public String getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Base getBase() {
        return base;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
