package com.altavex.flymsg.network;

import com.altavex.flymsg.etc.GlobalVar;
import com.altavex.flymsg.helper.UtilityNet;

import java.util.Date;

/**
 *Themes: Regular Broadcast ,to see if any person online.
 *<br> Trigger: Once a random timeout has elapsed since the last check time,
 *<br> send a broadcast and pick a new random timeout.
 */
public class BroadcastHelloServer implements Runnable {

	public void run() {
		GlobalVar.loginTimeOut = (int) (Math.random() * (GlobalVar.mostSeconds - GlobalVar.minimumSeconds) + GlobalVar.minimumSeconds);			
		while (GlobalVar.LoginServer) {
			if (((new Date().getTime()) - GlobalVar.checkLastTime(false)) >= GlobalVar.loginTimeOut) {
				UtilityNet.ansentry();
				GlobalVar.checkLastTime(true);
				GlobalVar.loginTimeOut = (int) (Math.random() * (GlobalVar.mostSeconds - GlobalVar.minimumSeconds) + GlobalVar.minimumSeconds);			
			} else {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
