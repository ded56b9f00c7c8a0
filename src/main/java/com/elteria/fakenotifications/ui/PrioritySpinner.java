/*
 * A Spinner whose extra listener hears every setSelection(int) call, including a repeat of the
 * current position, which the standard OnItemSelectedListener does not report.
 */
package com.elteria.fakenotifications.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;

public class PrioritySpinner extends Spinner {

	AdapterView.OnItemSelectedListener listener;
	
	public PrioritySpinner(Context context) {
		super(context);
	}

	public PrioritySpinner(Context context, AttributeSet attrs, int defStyleAttr,
			int mode) {
		super(context, attrs, defStyleAttr, mode);
	}

	public PrioritySpinner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public PrioritySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PrioritySpinner(Context context, int mode) {
		super(context, mode);
	}

	// Notifies the listener even when the same position is selected again
	@Override
	public void setSelection(int position) {
		super.setSelection(position);
		// The callback gets a null parent, a null view and id 0, so listeners must rely on
		// position alone. setSelection(int, boolean) is not overridden and does not notify this
		// listener.
		if(listener != null)
			listener.onItemSelected(null, null, position, 0);
	}
	
	public void setOnItemSelectedEvenIfUnchangedListener(AdapterView.OnItemSelectedListener listener){
		this.listener = listener;
	}
}
