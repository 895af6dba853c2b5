/*
 * A text view that, once started, appends one to six dots to a fixed message, changing the count
 * each second through a self-reposting runnable until cancel is called.
 */
package com.dalbelia.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

public class DoctorStateTextView extends TextView {

	private static final String[] TEXT_ARR = new String[] {
		"",
		".",
		"..",
		"...",
		"....",
		".....",
		"......"
	};
	private static final String DESCRIPTION = "正在抢答中";
	private int position = 0;
	private boolean isRun = false;
	private Handler handler;
	
	public DoctorStateTextView(Context context) {
		super(context);
	}

	public DoctorStateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Calls cancel first so that at most one posting chain runs. The first text change appears one
	 * second later.
	 */
	public void start() {
		cancel();
		isRun = true;
		// A Handler created with no arguments binds to the calling thread's looper, so start must
		// run on a thread that has one.
		handler = new Handler();
		handler.postDelayed(runnable, 1000);
	}
	
	public void cancel() {
		// A run already posted is removed, so a later start runs a single chain.
		isRun = false;
		if(handler != null){
			handler.removeCallbacks(runnable);
			handler = null;
		}
	}
	
	Runnable runnable = new Runnable(){

		@Override
		public void run() { 
			if(isRun) {
				// The dot count runs from 1 to 6. After six, position is set to 0 and the
				// increment brings it back to 1. Because start does not reset position, a restart
				// continues the cycle.
				if(position == 6) {
					position = 0;
				}
				position++;
				setText(DESCRIPTION + TEXT_ARR[position]);
				// Reposts itself until cancel clears isRun and removes the pending post.
				handler.postDelayed(runnable, 1000);
			}

		}
		
	};
}
