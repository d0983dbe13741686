package com.altavex.flymsg.etc;

/**
 * 文件下载、点对点发送任务的进度, FlyMsgCallBack 的进度回调参数
 */
public class Progress {

}
