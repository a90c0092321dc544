package com.ralviria.qqy.freamwork.view.byl.datepicker.wheelview;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {
	
    /** 
     * 获取每一项的字符串
     * @param index 获取的项的索引
     * @return 项的文本或null
     */
    String getItem(int index);
    
    /**
     * 获取项的数目
     * @return 项目的数量
     */
    int getItemsCount();
    
    /**
     * 获取基于项的最大长度的字符序列
     * @return 最大值
     */
    int getMaximumLength();
}
