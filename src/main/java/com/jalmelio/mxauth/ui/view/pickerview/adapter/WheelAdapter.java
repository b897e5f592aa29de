package com.jalmelio.mxauth.ui.view.pickerview.adapter;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter<T> {
    
    /**
     * 获取单项的文本内容
     */
    T getItem(int index);
    
    /**
     * 获取条目总数
     */
    int getItemsCount();
    
    /**
     * 获取某项的索引值
     */
    int indexOf(T o);
}
