/*
 * An image button that passes every click, whether from a touch or from clickEndCall, to the
 * registered end-call listener after normal click handling.
 */
package com.garrebex.voip.android.client;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import endcall.EndCallButtonView;
import endcall.EndCallListener;

public class NormalEndCallButton extends ImageButton implements EndCallButtonView {

	private EndCallListener endCallListener;

    public NormalEndCallButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NormalEndCallButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void setOnEndCallListener(EndCallListener l) {
		endCallListener = l;
	}

    @Override
    public void clickEndCall() {
    		performClick();
    }

	/**
	 * The superclass runs first, so any ordinary click listener fires before the end-call
	 * listener, and its result is passed through.
	 */
	@Override
    public boolean performClick() {
		boolean result = super.performClick();

		if(endCallListener != null) {
			endCallListener.onEndCall();
		}
		
		return result;
	}
}
