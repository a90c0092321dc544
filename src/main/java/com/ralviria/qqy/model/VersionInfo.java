/*
 * Holds the latest version number and download address read from the version-check reply, exposed
 * through read-only getters.
 */
package com.ralviria.qqy.model;

/**
 * 最新版本信息（getLatestVersionUrl.action的应答）
 */
public class VersionInfo {
	/** 版本号 */
	private String versionNumber;
	/** 下载地址 */
	private String downloadUrl;

	public String getVersionNumber() {
		return versionNumber;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
}
