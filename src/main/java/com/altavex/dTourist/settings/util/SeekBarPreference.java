/*
 * Stores an integer setting edited with a slider in a dialog. The value lives in mProgress, and
 * setProgress persists it under the preference key and notifies the preference UI.
 */
package com.altavex.dTourist.settings.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * 摇一摇灵敏度：对话框中的滑动条(0-100)，数值以int保存在自身的key下
 */
public class SeekBarPreference extends DialogPreference {

	private static final int DEFAULT_PROGRESS = 50;
	private SeekBar mSeekBar;
	private int mProgress = DEFAULT_PROGRESS;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateDialogView() {
		// A new slider is built each time the dialog opens, starting at the stored value.
		mSeekBar = new SeekBar(getContext());
		mSeekBar.setMax(100);
		mSeekBar.setProgress(mProgress);
		return mSeekBar;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// Saved only on the positive button and only when the change listener accepts the value;
		// cancelling leaves mProgress unchanged.
		if (positiveResult && callChangeListener(mSeekBar.getProgress())) {
			setProgress(mSeekBar.getProgress());
		}
	}

	public void setProgress(int progress) {
		mProgress = progress;
		persistInt(progress);
		notifyChanged();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, DEFAULT_PROGRESS);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// Restoring reads the persisted int, falling back to mProgress (50 at first) when none is
		// stored; otherwise the XML default from onGetDefaultValue is applied and persisted.
		setProgress(restorePersistedValue ? getPersistedInt(mProgress) : (Integer) defaultValue);
	}
}
