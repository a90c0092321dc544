package com.ralviria.qqy.freamwork.logic;

import android.os.Handler;

/**
 * 抽象 Logic Builder类，主要用于LOGIC层，
 */
public interface ILogicBuilder {

	/**
	 * 通过LOGIC接口类获取具体LOGIC类
	 * 
	 * @param interfaceClass
	 *            接口类
	 * @return 对应的实现类
	 */
	ILogic getLogicByInterface(Class<?> interfaceClass);

	/**
	 * 为所有Logic添加handler
	 * 
	 * @param handler
	 */
	void addHandlerToAllLogic(Handler handler);

	/**
	 * 从所有Logic移除handler
	 * 
	 * @param handler
	 */
	void removeHandlerFromAllLogic(Handler handler);

}
