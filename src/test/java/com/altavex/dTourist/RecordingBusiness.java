package com.altavex.dTourist;

import android.content.Context;

import com.altavex.flymsg.business.api.IBusiness;
import com.altavex.flymsg.etc.RockDeviceInfo;

import java.util.ArrayList;
import java.util.List;

/** 测试用业务: 记下应用交给它的点击、命令、文本和匹配到的对端 */
public class RecordingBusiness implements IBusiness {
	/**
	 * Static, so every instance writes to the same list; tests clear it themselves between runs.
	 */
	public static final List<String> events = new ArrayList<String>();

	public void init(Context context) {
	}

	public void receiveCommand(String command) {
		events.add("command " + command);
	}

	public void receiveText(String text) {
		events.add("text " + text);
	}

	public void onClickBusinessButton() {
		events.add("click");
	}

	public void onAutoPlay(String businessClass, ArrayList<?> playItems) {
	}

	public void onRockPeer(RockDeviceInfo rockDeviceInfo) {
	}

	public void onRockPeers(RockDeviceInfo[] rockDeviceList) {
		StringBuilder sb = new StringBuilder("peers");
		for (RockDeviceInfo r : rockDeviceList) {
			sb.append(' ').append(r.getIp());
		}
		events.add(sb.toString());
	}
}
