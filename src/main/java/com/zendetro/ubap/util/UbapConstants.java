/*
 * Loads UbapConstants.properties from this class's package on the classpath into one shared public
 * Properties, once, when the class is first used.
 */
package com.zendetro.ubap.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 配置项，从同目录的UbapConstants.properties读取
 */
public class UbapConstants {

	public static Properties properties = new Properties();

	static {
		InputStream in = UbapConstants.class.getResourceAsStream("UbapConstants.properties");
		try {
			properties.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
