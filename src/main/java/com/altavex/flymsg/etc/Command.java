/*
 * Models one protocol packet and converts it to and from its wire form. exportToBuf joins version,
 * packet number, sender name, flag, broadcast flag and additional text with
 * GlobalConstant.sLineStr1 in that order, then compresses the text with ZipUtil. createCommand
 * decompresses a received buffer, splits it in the same order and passes each field through the
 * validating setters. It returns null when a required field is rejected. The sender's IP is not
 * carried in the payload; it comes from the caller's argument.
 */
package com.altavex.flymsg.etc;

import com.altavex.flymsg.helper.DeviceInfoHelper;
import com.altavex.flymsg.helper.UtilityGlobal;
import com.altavex.util.ZipUtil;

import java.io.UnsupportedEncodingException;
import java.util.NoSuchElementException;

public class Command {
	private int flag;
	private int version;
	private String packetNo = "";
	private String senderName = "";
	private String additional = "";
	private String ip = "";
	private boolean isBroadcast = false;

	private boolean isAddResend = false;

	public Command() {
	}

	/**
	 * The packet number is the creation time in milliseconds as decimal text. Resend tracking and
	 * duplicate detection key on it, so two commands built in the same millisecond share one.
	 */
	public Command(int _flag) {
		flag = _flag;
		packetNo = System.currentTimeMillis() + "";
		version = GlobalConstant.FLYMSG_VERSION;
		senderName = DeviceInfoHelper.userName;
	}

	public boolean isBroadcast() {
		return isBroadcast;
	}

	public void setBroadcast(boolean isBroadcast) {
		this.isBroadcast = isBroadcast;
	}

	/**
	 * Only the exact texts "true" and "false" are accepted, which is how exportToBuf writes the
	 * boolean. Anything else, such as "TRUE", leaves the value unchanged and returns false.
	 */
	public boolean setBroadcast(String str) {
		boolean returnBool = true;
		if (str.equals("false")) {
			setBroadcast(false);
		} else if (str.equals("true")) {
			setBroadcast(true);
		} else {
			returnBool = false;
		}
		return returnBool;
	}

	public String getIp() {
		return ip;
	}

	public int getFlag() {
		return flag;
	}

	public String getAdditional() {
		return additional;
	}

	public String getPacketNo() {
		return packetNo;
	}

	public String getSenderName() {
		return senderName;
	}

	public int getVersion() {
		return version;
	}

	public boolean setAdditional(String msg) {
		boolean returnBool = false;
		if (msg == null) {
			System.out.println("设置Command.Additional出错,Command.Additional不能为null");
		} else {
			// The limit is checked against the compressed byte length, not the character count.
			// MSG_LEN is 7680 bytes.
			int len = ZipUtil.compressToByte(msg).length;
			if (len > GlobalConstant.MSG_LEN) {

				System.out.println("设置Command.Additional出错，Command.Additional压缩后长度为："
						+ len + ",超出最大长度");

			} else {
				additional = msg;
				returnBool = true;
			}
		}
		return returnBool;
	}

	public boolean setSenderName(String name) {
		boolean returnBool = false;
		// NAMELEN (50) is compared with the character count, so a 51-character name is rejected
		// and the old name is kept.
		if (name == null || name.length() > GlobalConstant.NAMELEN) {
			System.out.println("设置Command.senderName出错");
		} else {
			senderName = name;
			returnBool = true;
		}
		return returnBool;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setVersion(String s) {
		setVersion(UtilityGlobal.atoi(s));
	}

	public void setPacketNo(String packetNo) {
		this.packetNo = packetNo;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	/**
	 * The text is parsed as a short. Values outside -32768..32767, such as "70000", and
	 * non-numeric text throw NumberFormatException, so the method returns false and the flag is
	 * unchanged.
	 */
	public boolean setFlag(String s) {
		short flag = 0;
		boolean returnBool = true;

		try {
			flag = Short.parseShort(s);
			setFlag(flag);
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
			returnBool = false;
		}
		return returnBool;
	}

	public boolean setIp(String str) {
		boolean returnBool = true;
		if (UtilityGlobal.isIP(str)) {
			this.ip = str;
		} else {
			System.out.println("设置Command.Ip出错");
			returnBool = false;
		}
		return returnBool;
	}

	public boolean isAddResend() {
		return isAddResend;
	}

	public void setAddResend(boolean isResend) {
		this.isAddResend = isResend;
	}

	public byte[] exportToBuf() {
		StringBuffer strbuf = new StringBuffer();
		strbuf.append(version).append(GlobalConstant.sLineStr1);
		strbuf.append(packetNo).append(GlobalConstant.sLineStr1);
		strbuf.append(senderName).append(GlobalConstant.sLineStr1);
		strbuf.append(flag).append(GlobalConstant.sLineStr1);
		// The boolean is appended as "true" or "false", the two texts that setBroadcast(String)
		// parses back.
		strbuf.append(isBroadcast).append(GlobalConstant.sLineStr1);
		strbuf.append(additional);
		byte[] tmpBuf;
		try {
			System.out.println("我的IP为：" + GlobalVar.localIp + "----发给：" + ip + "tmpCom包：" + strbuf.toString());
			// If compression throws, the caller receives null instead of a buffer.
			tmpBuf = ZipUtil.compressToByte(strbuf.toString());
		} catch (Exception e) {
			e.printStackTrace();
			tmpBuf = null;
		}

		return tmpBuf;
	}

	public static Command createCommand(byte[] buf, String ip)
			throws UnsupportedEncodingException {
		Command tmpCom = null;
		if (buf == null || ip == null) {
			System.out.println("Command字符串内容及发送端IP不能为空");
			return tmpCom;
		}
		String tmpStr = ZipUtil.decompressTheByte(buf);
		System.out.println("从" + ip + "收tmpCom包:" + tmpStr);

		tmpCom = new Command();
		// A limit of -1 keeps trailing empty fields, so an empty additional text still yields a
		// sixth element.
		String[] tmpStrarry = tmpStr.split(GlobalConstant.sLineStr1, -1);

		try {
			if (tmpStrarry.length < 6) {
				System.out.println("接收到的Command字串，分割后长度小于6");
				return null;
			}
			tmpCom.setVersion(tmpStrarry[0]);
			tmpCom.setPacketNo(tmpStrarry[1]);
			if (!tmpCom.setSenderName(tmpStrarry[2])) {
				System.out.println("Command.sendName设置出错");
				tmpCom = null;
				return null;
			} else if (!tmpCom.setFlag(tmpStrarry[3])) {
				System.out.println("Command.flag设置出错");
				tmpCom = null;
				return null;
			} else if (!tmpCom.setBroadcast(tmpStrarry[4])) {
				System.out.println("Command.broadcast设置出错");
				tmpCom = null;
				return null;
			}

			// 附加内容中可能含有分隔符，需重新拼接
			String tmpStrAddition = tmpStrarry[5];
			// Additional text may itself contain the separator. For example, additional "a",
			// separator, "b" splits into 7 parts, and parts 5 and 6 are rejoined here into the
			// original text.
			for (int i = 6; i < tmpStrarry.length; i++) {
				tmpStrAddition += GlobalConstant.sLineStr1 + tmpStrarry[i];
			}
			tmpCom.setAdditional(tmpStrAddition);
			tmpCom.setIp(ip);

		} catch (NoSuchElementException ex) {
			ex.printStackTrace();
			tmpCom = null;
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
			tmpCom = null;
		}
		return tmpCom;
	}
}
