/*
 * Drives the extension the way a test needs. The constructor wires bind routing, ANDROID_ID and
 * the push API address before Extension.initialize, so the first context already sees them. Tests
 * act through call, push, tap and setForeground. Each action that can start work ends with settle,
 * so its effects are finished by the time events, startedActivities, the notification manager or
 * the billing, messaging and pushProvider fields are inspected. close must run last, to dispose
 * every context and the extension and to stop pushProvider.
 */
package com.dalratro.extensions;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.ViewGroup;
import android.webkit.WebView;

import air.com.dalratro.swordsandsandals5.AppEntry;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;
import com.dalratro.extensions.notifications.C2DMessaging;
import com.dalratro.extensions.notifications.DeviceRegistrar;
import com.dalratro.extensions.notifications.PushWebview;
import com.dalratro.extensions.store.Consts;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.BillingStandIn;
import standin.MessagingStandIn;
import standin.PushProviderStandIn;

/**
 * Plays the AIR runtime and the device around the extension, under Robolectric: it loads the
 * extension by its initializer's name, creates and attaches contexts, calls their functions, and
 * then runs what Android would: the main looper, the messaging service's requests, the app's
 * services and the push registrar's threads. StatusEvents are kept as "level code".
 */
class AirHost implements FREContext.StatusEventListener {

	final Application app = RuntimeEnvironment.getApplication();
	final List<String> events = new ArrayList<String>();
	final BillingStandIn billing = new BillingStandIn(app);
	final MessagingStandIn messaging = new MessagingStandIn(app);
	final PushProviderStandIn pushProvider;
	final AppEntry activity;
	private final FREExtension extension;
	private final Map<String, FREContext> contexts = new HashMap<String, FREContext>();

	//----------------------------------------------------------------------------------------------

	AirHost() throws Exception {
		// A fixed ANDROID_ID, so the hwid that DeviceRegistrar sends is always "device-1".
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		Intent bind = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
		// Uses the same action and package that BillingService.bindToMarketBillingService builds,
		// so its bindService succeeds and connects to billing.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(Consts.MARKET_PACKAGE, "BillingService"), billing);
		pushProvider = new PushProviderStandIn();
		// Set before any registration thread can start, since send reads API_URL when it runs.
		DeviceRegistrar.API_URL = pushProvider.url();
		activity = Robolectric.setupActivity(AppEntry.class);
		extension = (FREExtension) Class.forName("com.dalratro.extensions.Extension").getDeclaredConstructor().newInstance();
		// initialize must follow construction and come before the first createContext.
		extension.initialize();
	}

	//----------------------------------------------------------------------------------------------

	/**
	 * The context of that type, created and attached on first use; null for an unknown type.
	 */
	FREContext context(String type) {
		// containsKey is used instead of a null check so that a null for an unknown type is cached
		// too, and createContext is not asked again.
		if (!contexts.containsKey(type)) {
			FREContext context = extension.createContext(type);
			if (context != null)
				context.attach(activity, this);
			contexts.put(type, context);
		}
		return contexts.get(type);
	}

	FREObject call(String type, String function, FREObject... args) {
		FREContext context = context(type);
		// Assumes both the type and the function exist; otherwise this throws
		// NullPointerException.
		FREObject result = context.getFunctions().get(function).call(context, args);
		// Runs before returning, so the async effects of the call are already visible to the
		// caller.
		settle();
		return result;
	}

	void dispose(String type) {
		// Removed first, so a later context(type) creates and attaches a new context.
		FREContext context = contexts.remove(type);
		if (context != null)
			context.dispose();
	}

	//----------------------------------------------------------------------------------------------

	/**
	 * The user taps the notification posted under that code; the system cancels an auto-cancel one.
	 */
	void tap(String code) throws Exception {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification posted : notifications.getActiveNotifications())
			if (posted.getId() == code.hashCode()) {
				posted.getNotification().contentIntent.send();
				// The notification is cancelled here, as the system would do for an auto-cancel
				// notification on a tap.
				if ((posted.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0)
					notifications.cancel(posted.getId());
			}
		settle();
	}

	/**
	 * The messaging service delivers a message to this app's registration id.
	 */
	boolean push(Bundle extras) {
		// Addresses the id stored by C2DMessaging, so a push sent before registration goes to
		// whatever readFile returns.
		boolean delivered = messaging.send(C2DMessaging.getRegistrationId(app), extras);
		settle();
		return delivered;
	}

	void setForeground(boolean foreground) {
		// Reports a single process for this package, at foreground or cached importance, to code
		// that asks the ActivityManager.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
	}

	//----------------------------------------------------------------------------------------------

	void settle() {
		// Repeats until no started service is left, because running a service or a registrar
		// thread can start more work. Each pass idles the main looper, joins the registrar
		// threads, and then takes one service intent.
		for (;;) {
			shadowOf(Looper.getMainLooper()).idle();
			// Threads are found by the name DeviceRegistrar.send gives them.
			for (Thread thread : Thread.getAllStackTraces().keySet())
				if (thread.getName().equals("DeviceRegistrar"))
					join(thread);
			Intent intent = shadowOf(app).getNextStartedService();
			if (intent == null)
				break;
			// The app's own services run; the billing service's bind intent is not one.
			if (!messaging.handle(intent) && intent.getComponent() != null)
				runService(intent);
		}
	}

	@SuppressWarnings("unchecked")
	private void runService(Intent intent) {
		try {
			// The component's class is assumed to be an IntentService. An unknown class becomes
			// IllegalStateException so that the test fails.
			Class<? extends IntentService> service = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
			// onHandleIntent runs synchronously within this chain, before settle moves on.
			Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void join(Thread thread) {
		try {
			// The wait is capped at 10 seconds, so a hung request cannot stall the test forever.
			// The thread may still be alive when join returns.
			thread.join(10000);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that join cleared.
			Thread.currentThread().interrupt();
		}
	}

	//----------------------------------------------------------------------------------------------

	/**
	 * The activities started since the last look; a PushWebview is created and shows the page
	 * that it loaded.
	 */
	List<String> startedActivities() {
		List<String> started = new ArrayList<String>();
		// getNextStartedActivity consumes each intent, so every activity is reported only once.
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
			ComponentName component = intent.getComponent();
			if (component != null && component.getClassName().equals(PushWebview.class.getName())) {
				PushWebview webview = Robolectric.buildActivity(PushWebview.class, intent).setup().get();
				// The WebView is the first child of the content view, since PushWebview passes it
				// to setContentView.
				WebView page = (WebView) ((ViewGroup) webview.findViewById(android.R.id.content)).getChildAt(0);
				started.add("PushWebview showing " + shadowOf(page).getLastLoadedUrl());
			} else {
				// An explicit intent is reported by its short class name. An implicit one is
				// reported by its action and data string.
				started.add(component != null ? component.getShortClassName() : intent.getAction() + " " + intent.getDataString());
			}
		}
		return started;
	}

	//----------------------------------------------------------------------------------------------

	@Override
	public void onStatusEvent(FREContext context, String code, String level) {
		// Stored as level, then a space, then code.
		events.add(level + " " + code);
	}

	void close() {
		// Null entries left by unknown types are skipped.
		for (FREContext context : contexts.values())
			if (context != null)
				context.dispose();
		extension.dispose();
		// Stopped last, after the extension is disposed.
		pushProvider.stop();
	}

	//----------------------------------------------------------------------------------------------

}
