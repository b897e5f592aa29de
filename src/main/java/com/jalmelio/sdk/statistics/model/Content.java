package com.jalmelio.sdk.statistics.model;

import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import java.io.Serializable;

/**
 * Body of a model report. Subclasses set act and type and add their own fields, which Gson writes
 * as the "content" object; act and type travel in the ModelEntity instead.
 */
public class Content implements Serializable {

    private transient String act;
    private transient String type;

    public Content() {
    }

    protected void setAct(String act) {
        this.act = act;
    }

    protected void setType(String type) {
        this.type = type;
    }

    public String getAct() {
        return act;
    }

    public String getType() {
        return type;
    }

    public void report() {
        MxStatisticsAgent.reportModelData(this, new Base());
    }
}
