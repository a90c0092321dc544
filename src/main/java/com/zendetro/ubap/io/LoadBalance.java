package com.zendetro.ubap.io;

/**
 * 数据采集服务器的负载均衡
 */
public interface LoadBalance {

	/** 选出一个采集服务器地址，没有时返回null */
	String select();
}
