/*
 * Tracks one sent command for resending: when it was first and last sent, how many times it was
 * sent, and the limits on both. CommandHelper.pushSentCommand stores instances under the command's
 * packet number. isPresence looks that key up, so after removeSentCommand it reports false.
 */
package com.altavex.flymsg.etc;

import com.altavex.flymsg.helper.CommandHelper;

import java.util.Date;

public class SentCommands {
	
	private Command command;// 发送的命令

	private long begin_time;// 开始发送时间

	private long last_time;// 最后发送时间

	private int send_count;// 已经发送的次数

	private int max_time;// 最大时间间隔
	
	private int max_sendcount;// 发送次数限定
		
	/**
	 * send_count starts at 1 to count the initial send. last_time equals begin_time until the
	 * first resend.
	 */
	public SentCommands(Command command, int max_time, int max_sendcount){
		this.command=command;
		this.max_time=max_time;
		this.max_sendcount = max_sendcount;
		begin_time=(new Date()).getTime();
		last_time=begin_time;
		send_count=1;
	}

	/**
	 * Records one more send by stamping the current time and incrementing the count.
	 */
	public void sendCommand(){
		last_time=(new Date()).getTime();
		send_count++;
	}
	
	public long timeDifference(){
		return ((new Date()).getTime()-last_time);
	}
	
	/**
	 * max_time is in milliseconds and is measured from the last send, not the first. Reaching it
	 * exactly already counts as a timeout.
	 */
	public boolean isTimeout(){
		if(this.timeDifference()>=max_time){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * With max_sendcount 3, the count goes 1 at creation, then 2 and 3 after resends, which is not
	 * out. After a third resend it is 4, which is out.
	 */
	public boolean isSendCountOut(){
		if(send_count>max_sendcount){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean isPresence(){
		if(CommandHelper.send_commands_map.get(this.getCommand().getPacketNo())!=null){
			return true;
		}
		return false;
	}

	public Command getCommand() {
		return command;
	}

	public void setCommand(Command command) {
		this.command = command;
	}

	public long getBegin_time() {
		return begin_time;
	}

	public void setBegin_time(long begin_time) {
		this.begin_time = begin_time;
	}

	public long getLast_time() {
		return last_time;
	}

	public void setLast_time(long last_time) {
		this.last_time = last_time;
	}

	public int getSend_count() {
		return send_count;
	}

	public void setSend_count(int send_count) {
		this.send_count = send_count;
	}

	public int getMax_time() {
		return max_time;
	}

	public void setMax_time(int max_time) {
		this.max_time = max_time;
	}

	public int getMax_sendcount() {
		return max_sendcount;
	}

	public void setMax_sendcount(int max_sendcount) {
		this.max_sendcount = max_sendcount;
	}
	
	
	
}
