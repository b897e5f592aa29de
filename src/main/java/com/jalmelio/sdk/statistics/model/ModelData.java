/*
 * Holds one model statistics entity and moves it between memory, the database and a report
 * strategy. setModelEntity or get must run before delete, save or report, since each reads the
 * current entity. report also needs setReportStrategy first. Before storing, save marks the
 * entity's base and serializes it again to JSON.
 */
package com.jalmelio.sdk.statistics.model;

import com.google.gson.Gson;
import com.jalmelio.sdk.statistics.model.db.ModelStatisticsDAO;
import com.jalmelio.sdk.statistics.model.strategy.ModelReportStrategy;

/**
 * 数据统计操作类
 *
 */

public class ModelData {
    private ModelStatisticsDAO mModelStatisticsDAO;//数据库数据操作类
    private ModelEntity mModelEntity;//实体对象
    private ModelReportStrategy mModelReportStrategy;//汇报策略

    public ModelData(ModelStatisticsDAO modelStatisticsDAO) {
        mModelStatisticsDAO = modelStatisticsDAO;
    }

    /**
     * 设置实体对象
     * @param modelEntity 实体对象
     */
    public void setModelEntity(ModelEntity modelEntity) {
        // The JSON stored on the entity is what ModelReportStrategy sends, so it reflects the
        // entity as it is at this moment.
        mModelEntity = modelEntity;
        Gson gson = new Gson();
        String json = gson.toJson(mModelEntity);
        mModelEntity.setJson(json);
    }

    /**
     * 获取实体对象
     * @return 实体对象
     */
    public ModelEntity getModelEntity() {
        return mModelEntity;
    }

    /**
     * 设置汇报策略
     * @param modelReportStrategy 汇报策略
     */
    public void setReportStrategy(ModelReportStrategy modelReportStrategy) {
        this.mModelReportStrategy = modelReportStrategy;
    }

    /**
     * 汇报数据
     */
    public void report() {
        // Throws NullPointerException if no strategy was set.
        mModelReportStrategy.report(this);
    }

    /**
     * 获取数据库中下标为index的数据
     * @param index 数据指标
     * @return 是否取到数据
     */
    public boolean get(int index) {
        // Replaces the current entity even when the query returns null, so a miss leaves no entity
        // loaded.
        mModelEntity = mModelStatisticsDAO.query(index);
        return (mModelEntity != null);
    }

    /**
     * 从数据库中删除数据
     * @return 删除是否成功
     */
    public boolean delete() {

        // Deletes by the id of the current entity; with none loaded this throws
        // NullPointerException.
        return mModelStatisticsDAO.delete(mModelEntity.getId());
    }

    /**
     * 获取数据库中数据的条数
     * @return 条数
     */
    public int count() {

        return mModelStatisticsDAO.count();
    }

    /**
     * 将数据保存至数据库
     */
    public void save() {
        // ic is set to 1 before serializing, so the stored JSON marks the record as coming from
        // the database.
        mModelEntity.getBase().ic = 1;
        Gson gson = new Gson();
        String json = gson.toJson(mModelEntity);
        mModelEntity.setJson(json);
        mModelStatisticsDAO.insert(mModelEntity);
    }
}
