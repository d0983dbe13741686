/*
 * Parses a received message into a GraffitiCommand with MsgHandler and passes its touch
 * coordinates on in a Bundle. If GraffitiActivity is already open, the bundle goes to its
 * drawCommand; otherwise the activity is started with the bundle as extras. Build it with a
 * context and the raw message, then call go.
 */
package com.altavex.dTourist.document.utilies;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.altavex.command.GraffitiCommand;
import com.altavex.dTourist.document.activity.GraffitiActivity;
import com.altavex.xmlobj.util.MsgHandler;

public class GraffitiCommandParse {
	private Context context;
	private String graffitiCommand;
	
	public GraffitiCommandParse(Context context,String graffitiCommand){
		this.context=context;
		this.graffitiCommand=graffitiCommand;
	}
	
	private GraffitiCommand graffitiCommandObject() {
		GraffitiCommand gc = null;
		MsgHandler mh = MsgHandler.getInstance();

		try {
			System.out.println("photoCommand:" + graffitiCommand.toString());
			// Parse failure is only logged and leaves gc null; go then skips the command.
			gc = (GraffitiCommand) mh.getObject(graffitiCommand);
            
		} catch (Exception e) {
			e.printStackTrace();
		}

		return gc;
	}
	
	
	public void go(){
		Log.d("dTourist", "prase go");
		GraffitiCommand graffitiCommand = graffitiCommandObject();
		if (graffitiCommand == null) {
			return;
		}

		Bundle bundle = new Bundle();
		// These keys must match the ones drawCommand reads; the two steps not taken arrive as
		// empty strings.
		bundle.putString("TOUCH_START_X", graffitiCommand.getTouch_start_X());
		bundle.putString("TOUCH_START_Y", graffitiCommand.getTouch_start_Y());
		
		bundle.putString("TOUCH_MOVE_X", graffitiCommand.getTouch_move_X());
		bundle.putString("TOUCH_MOVE_Y", graffitiCommand.getTouch_move_Y());
		
		bundle.putString("TOUCH_MOVE_X", graffitiCommand.getTouch_move_X());
		bundle.putString("TOUCH_UP_X", graffitiCommand.getTouch_up_X());
		bundle.putString("TOUCH_UP_Y", graffitiCommand.getTouch_up_Y());
		

		// An open graffiti screen draws the step itself; otherwise it is started with it.
		if (GraffitiActivity.getActivityInstance() != null) {
			GraffitiActivity.getActivityInstance().drawCommand(bundle);
			return;
		}
		Intent intent = new Intent();
		// FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
		intent.setClass(context, GraffitiActivity.class);

	context.startActivity(intent);
	}
}
