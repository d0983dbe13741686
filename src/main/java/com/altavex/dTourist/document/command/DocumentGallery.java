/*
 * A Gallery subclass with only the XML-inflation constructor, so it can be created from a layout
 * but not from code with only a Context.
 */
package com.altavex.dTourist.document.command;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 幻灯片画廊：document_gallery.xml 中声明的 Gallery
 */
public class DocumentGallery extends Gallery {

	public DocumentGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
