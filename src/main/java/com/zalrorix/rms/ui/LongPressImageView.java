/*
 * An ImageView that reports a press held for 500 ms to an OnLongpressListener and, when that
 * happens, keeps the release from counting as a click. Each ACTION_DOWN replaces the Timer with a
 * new one scheduled for the threshold.
 */
package com.zalrorix.rms.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class LongPressImageView extends ImageView {

	static final int LONGPRESS_THRESHOLD = 500;
	private Timer longpressTimer = new Timer();
	/**
	 * Volatile because the TimerTask writes it on the timer's thread while the touch handler reads
	 * it on the UI thread.
	 */
	private volatile boolean longpressEventFired = false;
	private OnLongpressListener longpressListener;
	
	public LongPressImageView(Context context) {
		super(context);
	}

	public LongPressImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LongPressImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnLongpressListener(OnLongpressListener listener) {
		longpressListener = listener;
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    handleLongpress(event);
	    // The press is handled first, so an action changed to ACTION_CANCEL reaches the
	    // superclass, which then performs no click.
	    return super.onTouchEvent(event);
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);

		if(longpressTimer != null) {
			// Cancelling any pending press keeps a hidden view from firing a long press. The next
			// ACTION_DOWN builds a new Timer, because a cancelled one cannot be rescheduled.
			longpressTimer.cancel();
		}
	}

	private void handleLongpress(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
	    	longpressEventFired = false;
			if(longpressTimer != null) {
				longpressTimer.cancel();
			}
			longpressTimer = new Timer();
			longpressTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					longpressEventFired = true;
					if(longpressListener!= null) {
						// This runs on the Timer's background thread, not on the UI thread.
						longpressListener.onLongpress(LongPressImageView.this);
					}
				}
			}, LONGPRESS_THRESHOLD);
	    }

	    // ACTION_UP and ACTION_CANCEL cancel the timer. Releasing before 500 ms means no long press is
	    // reported.
	    if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
	    	if(longpressTimer != null) {
	    		longpressTimer.cancel();
			}
	    	if(longpressEventFired) {
				/* This setAction cancels the event so we don't get the onClick() propagation */
	    		event.setAction(MotionEvent.ACTION_CANCEL);
	    	}
	    }
	}


	public interface OnLongpressListener {
		public void onLongpress(ImageView view);
	}
}
