/*
 * Shared protocol constants: field separators, size limits, command flag codes and platform and
 * encoding codes. Command joins and splits packet fields with sLineStr1, bounds compressed
 * additional text with MSG_LEN and bounds sender names with NAMELEN.
 */
package com.altavex.flymsg.etc;

public class GlobalConstant {

	public static final String CHARACTER_ENCODING = "UTF-8";// 编码

	public static final String NEW_LINE = System.getProperty("line.separator");// 各操作平台系统的行分隔符

	public static final String FILE_PATH_DELIMITER = System
			.getProperty("file.separator");// /和\各文件夹的分割符

	private static final char[] aLine1 = new char[] { 0x01 };

	private static final char[] aLine2 = new char[] { 0x02 };

	private static final char[] aLine3 = new char[] { 0x03 };

	/**
	 * Each separator is a one-character string built from the char arrays above. Only sLineStr1 is
	 * used as a field delimiter in Command.
	 */
	public static final String sLineStr1 = new String(aLine1);

	public static final String sLineStr2 = new String(aLine2);

	public static final String sLineStr3 = new String(aLine3);

	public static final int FLYMSG_VERSION = 1;// 协议版本

	/**
	 * 8 * 960 = 7680, compared with the compressed byte length in Command.setAdditional.
	 */
	public static final int MSG_LEN = 8 * 960;

	public static final int COMMAND_LEN = 8192;

	public static final int NAMELEN = 50;

	public static final int command_queue_MAX = 100;

	// 小工具 command.flag
	public static final int FLYMSG_NOOPERATION = 0;

	/**
	 * These flag values are written into Command.flag. CommandHelper.isReceivedCommand sends
	 * FLYMSG_RECVMSG back with the repeated packet number as its additional text.
	 */
	public static final int FLYMSG_BR_ENTRY = 1;

	public static final int FLYMSG_BR_EXIT = 2;

	public static final int FLYMSG_ANSENTRY = 3;

	public static final int FLYMSG_BR_ABSENCE = 4;

	public static final int FLYMSG_SENDMSG = 9;

	public static final int FLYMSG_RECVMSG = 10;

	public static final int FLYMSG_SENDCOMMAND = 15;

	public static final int FLYMSG_ROCKME = 17;

	public static final int FLYMSG_SIMULATE_A_ROCKME = 18;

	// 其他常量的定义
	public static final int HTTPSERVERPORT = 8080;

	/**
	 * Several codes share a value: OS_BASED and WINDOWS are both 0x1, and LINUX and JAVA are both
	 * 0x0. A value alone cannot tell them apart.
	 */
	public static final char OS_BASED = 0x1;

	public static final char WINDOWS = 0x1;

	public static final char LINUX = 0x0;

	public static final char JAVA = 0x0;

	public static final char OTHER_OS = 0x2;

	public static final char UTF8 = 0x1;

	public static final char GB2312 = 0x0;

	public static final char SHIFT_JIS = 0x2;

}
