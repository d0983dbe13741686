/*
 * Routes incoming flymsg commands, texts, auto-play requests and shake results to business classes
 * named by string. readBusinessListFromConfig loads BusinessConfig.xml from the classpath and
 * fills the name and type maps in ApplicationTo, which distributeCommand then uses to resolve a
 * class. A command goes straight to the current business when its class matches; otherwise it is
 * queued per type and announced to the UI handler. With no current business, a fresh instance
 * handles it.
 */
package com.altavex.flymsg.business.message;

import android.os.Message;
import android.util.Log;

import com.altavex.dTourist.ApplicationTo;
import com.altavex.dTourist.util.CommonUtil;
import com.altavex.flymsg.business.api.IBusiness;
import com.altavex.flymsg.etc.RockDeviceInfo;
import com.altavex.flymsg.service.FlyMsgService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * MessageDistributor：信息接收处理类
 */
public class MessageDistributor {

	private static String TAG = "MessageDistributor";
	/**
	 * 从BusinessConfig.xml读取业务配置，将不同的业务进行隔离
	 */
	private String mConfigName = "BusinessConfig.xml";//业务配置XML文件名称

	private static final String TOUR_STAMP_CLASSNAME = "com.altavex.dTourist.business.api.imp.TourStampBusiness";//印章
	private static final String PHOTO_CLASSNAME = "com.altavex.dTourist.business.api.imp.PhotoBusiness";//拍照
	
	private static final String TYPE = "photo";
	private List<RockDeviceInfo> matchedRockDeviecInfos = new ArrayList<RockDeviceInfo>();
	private List<RockDeviceInfo>checkedRockDeviceInfoes = new ArrayList<RockDeviceInfo>();
	
	public List<RockDeviceInfo> getMatchedRockDeviecInfos() {
		return matchedRockDeviecInfos;
	}
	
	/**
	 * 读取config配置文件
	 * @return 管理多个Business类的列表
	 */
	public List<Business> readBusinessListFromConfig(){
		
		InputStream inputStream = MessageDistributor.class.getClassLoader().getResourceAsStream(mConfigName);
		List<Business> mBusinessList = null;
		try {
			// If readXML throws, the exception is only printed and null is returned.
			mBusinessList = SaxBusinessService.readXML(inputStream);
			//检测业务是否可用(添加到界面显示)
			Iterator<Business> iterator = mBusinessList.iterator();
			while(iterator.hasNext()){
				Business business = iterator.next();
				//定义通信列表
				ArrayList<String> arrayList = new ArrayList<String>();
				//将该消息条目送入队列
				ApplicationTo.mMessageList.put(business.getmType(), arrayList);
				// Only the exact string "true" keeps an entry, which is then registered by name
				// and by type. Any other value drops the entry from the returned list.
				if(business.getmVisible().equals("true")){
					ApplicationTo.mBusinessNameMap.put(business.getmName(),business.getmBusiness_class());
					ApplicationTo.mBusinessTypeMap.put(business.getmType(),business.getmBusiness_class());
				}else{
					iterator.remove();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mBusinessList;
	}
	
	/**
	 * 命令分发
	 * @param ip 从哪个ip过来
	 * @param key 业务名称
	 * @param type 业务类型
	 * @param command 命令内容
	 */
	public void distributeCommand(String ip,String key,String type, String command) {
		String mClassName = null;
		// Resolution order: type "photo" always maps to the PHOTO_CLASSNAME class. Otherwise the
		// key is looked up as a business name, and only then the type. For example, key "a" absent
		// from the name map with type "b" uses mBusinessTypeMap.get("b").
		if(TYPE.equals(type)){//拍照功能
			mClassName = PHOTO_CLASSNAME ;  
		} else if (ApplicationTo.mBusinessNameMap.get(key)!=null) {
			mClassName = ApplicationTo.mBusinessNameMap.get(key);
		} else {
			mClassName = ApplicationTo.mBusinessTypeMap.get(type);
		}
		try {
			// Loading the class first means an unknown name ends in the ClassNotFoundException
			// branch before anything is queued or created.
			Class<?> newoneClass = Class.forName(mClassName == null ? "" : mClassName);  
			try {
				if(ApplicationTo.ibusiness!=null){
					//当前业务即为目标业务时直接交给它处理，否则把命令放入该类型的消息队列并通知界面
					if(mClassName.equals(ApplicationTo.ibusiness.getClass().getName())){
						ApplicationTo.ibusiness.init(ApplicationTo.getSystemContext());
						ApplicationTo.ibusiness.receiveCommand(command);
					} else {
						ArrayList<String> mMesageList = ApplicationTo.mMessageList.get(type);
						// Either way the command is appended to a list that is stored back under
						// the type.
						if(mMesageList.size()<1){
							mMesageList = new ArrayList<String>();
							mMesageList.add(command);
						}else{
							mMesageList.add(command);
						}
						ApplicationTo.mMessageList.put(type, mMesageList);
						// Message code 2 carries a MessageBusiness with the key, the type, and the
						// sender's name and head photo address, both looked up by IP.
						Message msg = new Message();
						msg.what = ApplicationTo.SHOW_TOAST_TAG;
						String mFromName = FlyMsgService.getFlyMsg().getDeviceInfoByIp(ip).getName();
						String mHeadUrl = FlyMsgService.getFlyMsg().getDeviceInfoByIp(ip).getHeadPhotoUrl();
						msg.obj=new MessageBusiness(key,type,mFromName,mHeadUrl);
						ApplicationTo.myHandler.sendMessage(msg);
					}
				}else{
					// A throwaway instance serves this one command and is not kept.
					IBusiness ib = (IBusiness) newoneClass.newInstance();
					ib.init(ApplicationTo.getSystemContext());
					ib.receiveCommand(command);
				}
			} catch (InstantiationException e) {
				e.printStackTrace();
			}catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	} 

	/**
	 * 接收到消息.
	 * @param ip  是从哪个手机发了过来
	 * @param key  方便自己知道是从什么消息发来的
	 * @param message  发来的命令是什么
	 */ 
	public void onReceiveMessage(String ip,String key,String type,String message){
		distributeCommand(ip,key,type,message);
	}
	
	/***
	 * 自动启动某些业务
	 * @param BusinessClass
	 * @param playItems
	 */
	public void onAutoPlay(String BusinessClass,ArrayList<?>playItems){
		Log.i(TAG, "onAutoPlay");
		Class<?> newoneClass;
		try {
			newoneClass = Class.forName(BusinessClass);
			try {
				IBusiness ib;
			    ib = (IBusiness) newoneClass.newInstance();
			  	ib.init(ApplicationTo.getSystemContext());
			  	ib.onAutoPlay(BusinessClass, playItems);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 遍历摇一摇
	 * @param rockDeviceList 多个人的信息
	 */
	 public void onRockPeers(RockDeviceInfo[] rockDeviceList){
	 Log.i(TAG, "onRockPeers");
		match(rockDeviceList);
	}
	 
	 public void onRockPeer(RockDeviceInfo rockDeviceInfo){
	 }
	 
	private void match (RockDeviceInfo... rockDeviceList){
		// Both lists are reset on every call, so getMatchedRockDeviecInfos reflects only the
		// latest peer list. A null list just leaves them empty.
		matchedRockDeviecInfos.clear();
		checkedRockDeviceInfoes.clear();
		if(rockDeviceList != null){
			for (RockDeviceInfo temp : rockDeviceList) {
				// Senders are kept when ApplicationTo.isBusiness accepts them; receivers are kept
				// whenever mBusinessActivityStatus is set.
				if(temp.getSendOrReceive()){
					if(ApplicationTo.isBusiness(temp)){
						matchedRockDeviecInfos.add(temp);
					}
				} else {
					if(ApplicationTo.mBusinessActivityStatus){
						matchedRockDeviecInfos.add(temp);
					}
				}
			}
			// With the dialog setting on, matches go to the dialog and vibration is turned off,
			// while no match is reported to the dialog and turns vibration on. With the setting
			// off, matches go to the current business and the dialog is closed.
			if(CommonUtil.getShowDialogState(ApplicationTo.context)){
				if(matchedRockDeviecInfos.size() > 0){
					Log.i(TAG, "rockDeviceList:"+rockDeviceList.length);
					if(ApplicationTo.mMatchDialog!=null){
						ApplicationTo.mMatchDialog.matchedRockPeers(matchedRockDeviecInfos);
						ApplicationTo.isOnVibrator = false;
					}
				} else{
					if(ApplicationTo.mMatchDialog!=null){
						ApplicationTo.mMatchDialog.noMatchedRockPeers();
						ApplicationTo.isOnVibrator = true;
					}
				}
			} else {
				if((matchedRockDeviecInfos.size()>0) && (ApplicationTo.ibusiness!=null)){
					ApplicationTo.ibusiness.init(ApplicationTo.getSystemContext());
					ApplicationTo.ibusiness.onRockPeers(matchedRockDeviecInfos.toArray(new RockDeviceInfo[0]));
				}
				if(ApplicationTo.mMatchDialog!=null){
					ApplicationTo.mMatchDialog.dismiss();
				}
			}
		}
	}
	
	/**
	 * 接收response信息
	 */
	 public void onReceivedText(String ip,String key,String type,String message){
		 // Only "photo" texts are handled, and only while a business is current. Even then a fresh
		 // TOUR_STAMP_CLASSNAME instance receives the text, not the current business.
		 if(TYPE.equals(type)){//拍照功能
				String mClassName = TOUR_STAMP_CLASSNAME;
					if(ApplicationTo.ibusiness!=null){
						try {
							Class<?> newoneClass = Class.forName(mClassName);
							try {
								IBusiness ib = (IBusiness) newoneClass.newInstance();
								  ib.init(ApplicationTo.getSystemContext());
								  ib.receiveText(message);
							} catch (InstantiationException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							}
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}
		 }
	 }
}
