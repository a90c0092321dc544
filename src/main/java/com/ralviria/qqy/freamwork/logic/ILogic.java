package com.ralviria.qqy.freamwork.logic;

import android.content.Context;
import android.os.Handler;

/**
 * 抽象LOGIC
 * 
 */
public interface ILogic {
	
 
	/**
	 * 初始化
	 */
	void init(Context context);

	/**
	 * 添加handle
	 * 
	 * @param handler
	 */
	void addHandler(Handler handler);

	/**
	 * 移除Handler
	 * 
	 * @param handler
	 */
	void removeHandler(Handler handler);
}
