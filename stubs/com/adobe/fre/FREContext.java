// Stand-in for the AIR runtime's FREContext. The runtime's side is attach(): it hands the context
// its Activity and the listener that receives the context's StatusEvents.
package com.adobe.fre;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public abstract class FREContext {

	/**
	 * The runtime's end of dispatchStatusEventAsync.
	 */
	public interface StatusEventListener {
		void onStatusEvent(FREContext context, String code, String level);
	}

	private Activity activity;
	private StatusEventListener listener;

	//----------------------------------------------------------------------------------------------

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	//----------------------------------------------------------------------------------------------

	public void attach(Activity activity, StatusEventListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	//----------------------------------------------------------------------------------------------

	public Activity getActivity() {
		return activity;
	}

	//----------------------------------------------------------------------------------------------

	public void dispatchStatusEventAsync(final String code, final String level) {
		// Events reach the runtime later, on the main thread, whichever thread sends them.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// With no listener attached, the event is dropped. The runtime instead delivers it
				// to the context's ActionScript object.
				if (listener != null)
					listener.onStatusEvent(FREContext.this, code, level);
			}
		});
	}

	//----------------------------------------------------------------------------------------------

}
