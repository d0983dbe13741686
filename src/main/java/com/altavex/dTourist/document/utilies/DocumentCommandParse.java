package com.altavex.dTourist.document.utilies;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.altavex.command.DocumentCommand;
import com.altavex.dTourist.document.activity.PPTScrollActivity;
import com.altavex.xmlobj.util.MsgHandler;

/**
 * Turns a received serialized document command into a launch of PPTScrollActivity carrying its
 * fields as extras.
 */
public class DocumentCommandParse {
	private Context context;
	private String documentCommand;

	public DocumentCommandParse(Context context, String documentCommand) {
		this.context = context;
		this.documentCommand = documentCommand;
	}

	private DocumentCommand documentCommandObject() {
		DocumentCommand dc = null;
		MsgHandler mh = MsgHandler.getInstance();

		try {
			System.out.println("documentCommand:" + documentCommand.toString());
			// Any parse failure is only logged and yields null.
			dc = (DocumentCommand) mh.getObject(documentCommand);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dc;
	}

	public void go() {
		Log.d("dTourist", "prase go");
		// A command that could not be parsed is skipped.
		DocumentCommand documentCommand = documentCommandObject();
		if (documentCommand == null) {
			return;
		}

		Bundle bundle = new Bundle();
		System.out.println("getUrls:" + documentCommand.getUrl().toString());
		bundle.putString("DOCUMENT_ISDOWNLOAD", documentCommand.getIsDownload());
		// The URL is stored under the DOCUMENT_TYPE key; the receiving activity must read it from
		// there.
		// A page-only command carries no url ("" or "null"), so nothing is downloaded for it.
		bundle.putString("DOCUMENT_TYPE", "null".equals(documentCommand.getUrl()) ? "" : documentCommand.getUrl());
		bundle.putString("DOCUMENT_NAME", documentCommand.getName());
		bundle.putString("DOCUMENT_SELECTION", documentCommand.getSelection());
		bundle.putString("DOCUMENT_IP", documentCommand.getIp());
		bundle.putString("DOCUMENT_ISDELETE", documentCommand.getIsDelete());

		Intent intent = new Intent();
		// Needed because context may not be an Activity, and starting from a non-activity context
		// requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
		intent.setClass(context, PPTScrollActivity.class);
		context.startActivity(intent);

	}
}
