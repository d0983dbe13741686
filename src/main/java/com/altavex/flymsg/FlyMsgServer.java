/*
 * Starts and stops the flymsg networking: UDP send, receive and processing threads plus an HTTP
 * file server, all controlled through static GlobalVar switches that their loops poll. start first
 * clears every switch and waits a second so earlier threads can leave. It then validates the IP
 * and port, sets each switch true before starting that switch's thread, and announces this device
 * online. stop announces the exit, clears the switches and closes the sockets.
 */
package com.altavex.flymsg;

import com.altavex.flymsg.etc.GlobalConstant;
import com.altavex.flymsg.etc.GlobalVar;
import com.altavex.flymsg.helper.UtilityGlobal;
import com.altavex.flymsg.helper.UtilityNet;
import com.altavex.flymsg.httpserver.FlyMsgHTTPD;
import com.altavex.flymsg.network.MsgDealWithServer;
import com.altavex.flymsg.network.MsgReceiveServer;
import com.altavex.flymsg.network.MsgSentServer;
import com.altavex.flymsg.network.SentCommandsServer;
import com.altavex.flymsg.network.BroadcastHelloServer;

import java.io.IOException;

/**
 * FlyMsg启动类
 */
public class FlyMsgServer {

	/**
	 * 启动flymsg<br>
	 * flymsg代码中启动了四个线程。<br>
	 * 
	 * 线程1：MsgSentServer  UDP包发送线程<br>
	 * 
	 * 线程2：MsgReceiveServer UDP包接收线程<br>
	 * 
	 * 线程3：MsgDealWithServer UDP包处理线程<br>
	 * 
	 * 线程4：FlyMsgHTTPD 提供http文件服务<br>
	 */
	public boolean start(int flymsgReceiveSocketPort,String localIp)
	{
		boolean start = false;
		System.out.println("FlyMsg开始启动");

		//先停止上次启动的flymsg线程
		exit();
		
		// 1）保存接收端口
		GlobalVar.flymsgReceiveSocketPort = flymsgReceiveSocketPort;
		//检测ip参数是否正确
		if (!UtilityGlobal.isIP(localIp)) {
			// The port has already been stored even when validation fails; the method then returns
			// false without starting any thread.
			System.out.println("FlyMsgServer：IP设置有误：" + localIp);
			//如果IP有误，就打印错误消息然后结束退出
		}else
		//检测端口参数是否正确
		if (!UtilityNet.checkPort(flymsgReceiveSocketPort)) {
			System.out.println("FlyMsgServer：端口设置有误：" + flymsgReceiveSocketPort);
			//如果端口有误，就打印错误消息然后结束退出
		}
		else
		{
			//ip，port都正确后，开始启动flymsg
			
			//将正确的本地IP保存到全局变量中
			GlobalVar.localIp = localIp;
			
			// 2）启动UDP包发送线程
			System.out.println("UDP包发送线程");
			// 引用开关，控制线程是否退出
			GlobalVar.msgSentServer = true;
			new Thread(new MsgSentServer()).start();
			
			// 3）启动UDP包接收线程
			System.out.println("UDP包接收线程");
			// 引用开关，控制线程是否退出
			GlobalVar.msgDaemonServer = true;
			new Thread(new MsgReceiveServer()).start();
					
			// 4）启动处理UDP包的线程
			System.out.println("UDP包处理线程");
			// 引用开关，控制线程是否退出
			GlobalVar.msgDaemonProcessor = true;
			new Thread(new MsgDealWithServer()).start();
			
			
			// 5）开启httpserver
			System.out.println("httpServer");
			// 引用开关，控制线程是否退出
			GlobalVar.httpServerSwitch = true;
			// The HTTP server always listens on port 8080, whatever UDP port is passed in.
			new FlyMsgHTTPD(GlobalConstant.HTTPSERVERPORT, null).start();
			
			
			// 补发未确认的指令、定时广播在线
			GlobalVar.SentCommandsServer = true;
			new SentCommandsServer().start();
			GlobalVar.LoginServer = true;
			new Thread(new BroadcastHelloServer()).start();
			
			// 6）发送上线消息
			System.out.println("发送上线消息");
			// Sent only after all four threads have been started.
			UtilityNet.entry();
			
			System.out.println("flymsg启动了");
			
			start = true;
		}
		
		return start;
	}


	/**
	 * 停止flymsg
	 */
	public void stop()
	{
		UtilityNet.exit();
		
		///停止各个线程
		GlobalVar.httpServerSwitch = false;
		GlobalVar.SentCommandsServer = false;
		GlobalVar.LoginServer = false;
		GlobalVar.msgDaemonServer = false;
		GlobalVar.msgDaemonProcessor = false;
		GlobalVar.msgSentServer = false;
		
		//关闭各个Socket
		if(UtilityNet.receiveSocket != null)
		{
			// Closing the sockets makes a receive or accept that is blocked on them fail at once,
			// so those threads need not wait for traffic before they can see the cleared switches.
			UtilityNet.receiveSocket.close();
		}
		if(UtilityNet.sendSocket != null)
		{
			UtilityNet.sendSocket.close();
		}
		
		if (FlyMsgHTTPD.myServerSocket != null)
		{
			try {
				FlyMsgHTTPD.myServerSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		System.out.println("flymsg停止了");
	}
	
	/**
	 * 关闭原有线程的开关，并等待1秒
	 */
	private void exit()
	{
		///停止各个线程
		GlobalVar.httpServerSwitch = false;
		GlobalVar.SentCommandsServer = false;
		GlobalVar.LoginServer = false;
		GlobalVar.msgDaemonServer = false;
		GlobalVar.msgDaemonProcessor = false;
		GlobalVar.msgSentServer = false;
		
		try {
			// Unlike stop, exit closes no sockets and sends no exit announcement; it relies on
			// this one-second pause for the old threads to notice their switches.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
