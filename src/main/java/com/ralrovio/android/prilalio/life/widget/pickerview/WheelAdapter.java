package com.ralrovio.android.prilalio.life.widget.pickerview;

/**
 * 滚轮
 *
 */
public interface WheelAdapter<T> {
    /**
     * @return 项目总数
     */
    int getItemsCount();

    /**
     * @param index 要得到的项目索引
     * @return 指定的项目
     */
    T getItem(int index);

    /**
     * 指定项目中的索引。
     *
     * @param t 要查找的项目
     * @return 该项目的索引或-1
     */
    int indexOf(T t);
}
