package com.prilalio.life365.ui.widget;

/**
 * Items are read by index, and getMaximumLength reports the length of the longest item text.
 */
public interface WheelAdapter {
    /**
     * Gets items count
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * 获取内容项目
     * @param index the item index
     * @return the wheel item text
     */
    String getItem(int index);

    /**
     * 获取最大的标签长度
     * @return the maximum length of wheel item text
     */
    int getMaximumLength();
}
