/*
 * Collects command addresses sent from other phones and, once none has arrived for about two
 * seconds, opens WebShareActivity with the whole batch. The command list, wait counter and
 * isRuning flag are static, so addCommand called from any thread feeds the batch of the instance
 * that is currently running.
 */
package com.altavex.dTourist.webshare.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.altavex.dTourist.webshare.activity.WebShareActivity;

import java.util.ArrayList;

/**
 * 接收处理从其它手机过来的命令
 */
public class ReceiveCommand implements Runnable{
	
	private static final int wTime = 2000;
	
    /**连续收到命令时，阻塞线程，等待其它命令来临，wTime为阻塞时间*/
	private static int waitTime = 0;

	/** 判断run方法是否已经在运行*/
	public static boolean isRuning = false;
	
	private static ArrayList<String> commands = new ArrayList<String>();
	private Context context = null;
	
	/**
	 * 构造函数
	 * @param command 第一个命令地址
	 */
	public ReceiveCommand(String command, Context context) {
		isRuning = true;
		this.context = context;
		if(!commands.contains(command)) {
			commands.add(command);
			waitTime = wTime;
		}
	}

	/**
	 * 添加命令地址
	 * @param command 命令地址
	 */
	public static void addCommand(String command) {
		if(!commands.contains(command)) {
			commands.add(command);
			waitTime = wTime;	//有新的命令时，重设等待时间
		}
	}
	
	/**
	 * 取得接收命令的集合
	 * @return 接收命令的集合
	 */
	public static ArrayList<String> getCommands() {
		return commands;
	}
	
	public void run() {
		isRuning = true;
		// Counts down in 10 ms steps. Each new distinct command resets waitTime to 2000, so the
		// wait restarts from the latest arrival.
		while(waitTime > 0) {
			try {
				Thread.sleep(10);
				waitTime -= 10;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		Intent intent = new Intent();
		Bundle data = new Bundle();
		data.putStringArrayList("commands", new ArrayList<String>(commands));
		intent.putExtras(data);
		intent.setClass(context, WebShareActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		
		// Cleared after the launch so the next batch starts empty, and isRuning then goes false.
		commands.clear();
		isRuning = false;
	}
}
