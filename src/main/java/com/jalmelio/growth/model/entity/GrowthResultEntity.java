package com.jalmelio.growth.model.entity;

import com.jalmelio.common.api.data.ApiResultEntity;

/**
 * 积分接口返回的数据外壳：code、message、data，与通用接口相同
 */
public class GrowthResultEntity<T> extends ApiResultEntity<T> {
}
