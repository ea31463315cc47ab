/*
 * A seek bar used as a slide-to-end control: a drag may start only on the thumb, and the title
 * text is hidden while dragging. On release, progress above 95 snaps to 100 and notifies the
 * listener, and anything else snaps back to 0 and restores the title. setTitleView and setThumb
 * supply the title and the thumb bounds that the touch handling relies on.
 */
package com.garrebex.voip.android.client;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import endcall.EndCallButtonView;
import endcall.EndCallListener;

public class SlideEndCallButton extends SeekBar implements EndCallButtonView {

	private EndCallListener endCallListener;
	private Drawable thumbDrawable;
	private TextView titleView;
	private CharSequence titleText;
	private boolean titleShown;
	
	public SlideEndCallButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SlideEndCallButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Clears the text only once per drag, although move events repeat.
	 */
	private void hideTitle() {
		if(titleShown) {
			titleView.setText(null);
		}
		
		titleShown = false;
	}

	private void showTitle() {
		titleView.setText(titleText);
		titleShown = true;
	}
	
    /**
     * Keeps the view's current text to restore after a failed slide; titleShown starts true so the
     * first move clears it.
     */
    public void setTitleView(TextView titleView) {
    		this.titleView = titleView;
    		titleText = titleView.getText();
    		titleShown = true;
    }

    private void notifyEndCall() {
    		if(endCallListener != null) {
    			endCallListener.onEndCall();
    		}
    }
	
	@Override
    public void setOnEndCallListener(EndCallListener l) {
		endCallListener = l;
	}

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        
        thumbDrawable = thumb;
        setThumbOffset(0);
    }

    /**
     * Jumps straight to the end and notifies the listener without any touch.
     */
    @Override
    public void clickEndCall() {
		setProgress(100);
		notifyEndCall();
    }

    /**
     * A down event outside the thumb returns false, so the gesture goes elsewhere; every other
     * event is consumed. A release at 96 ends the call, and one at 95 snaps back.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if(!thumbDrawable.getBounds().contains((int)event.getX(), (int)event.getY())){
				return false;
			}
			super.onTouchEvent(event);
		} else if(event.getAction() == MotionEvent.ACTION_UP){
			if(getProgress() > 95) {
				setProgress(100);
				notifyEndCall();
			} else {
				setProgress(0);
				showTitle();
			}
		} else if(event.getAction() == MotionEvent.ACTION_MOVE){
			hideTitle();
			super.onTouchEvent(event);
		} else {
			super.onTouchEvent(event);
		}
		return true;
	}
}
