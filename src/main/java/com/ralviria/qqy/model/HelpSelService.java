/*
 * Holds the title and content of one help entry, which are set and read only through these
 * accessors.
 */
package com.ralviria.qqy.model;

/**
 * 帮助条目（selServiceList应答中的SelService）
 */
public class HelpSelService {
	/** 标题 */
	private String Title;
	/** 内容 */
	private String Content;

	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
}
