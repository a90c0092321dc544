package com.ralviria.qqy.service;

import com.hx.jsictlibrary.BroadcastReceiverService;

/**
 * 接收广播消息并做处理的服务
 *
 */
public class ChildService extends BroadcastReceiverService{

    String contentTitle = "最新测试用Title";
    String contentText = "最新测试用Text";

    @Override
    protected void messageHandler(String msg, String contentText, String contentTitle) {
        // Splitting {"a":"x","b":"y"} on quotes puts x at index 3 and y at 7. A message with fewer
        // than seven quotes is shown as it arrived.
        String [] splits = msg.split("\"");
        String title = this.contentTitle;
        String text = this.contentText + ":" + msg;
        if (splits.length > 7) {
            title = this.contentTitle + ":" + splits[7];
            text = this.contentText + ":" + splits[3];
        }
        super.messageHandler(msg,text,title);
    }
}
