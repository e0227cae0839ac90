/*
 * Exercises NotificationsContext through the host. It covers local notifications posted and
 * cancelled under ids derived from their codes, and taps that are dispatched at once or kept until
 * checkSelected when the context has been disposed. It also covers device registration against
 * host.pushProvider, and pushes received in the foreground or in the background. Results are
 * asserted as "kind payload" strings read from host.events.
 */
package com.dalratro.extensions;

import static com.adobe.fre.FREObject.newObject;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.adobe.fre.FREObject;
import com.dalratro.extensions.notifications.C2DMessaging;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class NotificationsContextTest extends HostedTest {

	private static final String N = "NotificationsContext";

	private NotificationManager notifications;

	@Before
	public void setUp() {
		notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Posts a notification whose title, body and ongoing flag are always set. The icon and params
	 * properties are added only when they are non-null, so the extension's defaults for missing
	 * properties are exercised too.
	 */
	private void notify(String code, String icon, String params) {
		FREObject properties = FREObject.newObject("Object", null);
		properties.setProperty("title", newObject("Reward"));
		properties.setProperty("body", newObject("Gold waits"));
		properties.setProperty("ongoing", newObject(true));
		if (icon != null)
			properties.setProperty("icon", newObject(icon));
		if (params != null)
			properties.setProperty("params", newObject(params));
		host.call(N, "notify", newObject(code), properties);
	}

	/**
	 * Looks up the notification by its integer id and turns its small-icon resource id back into
	 * an entry name, so tests can compare names instead of generated ids.
	 */
	private String iconName(int code) {
		return host.app.getResources().getResourceEntryName(shadowOf(notifications).getNotification(code).icon);
	}

	private Bundle message(String key, String value) {
		Bundle extras = new Bundle();
		extras.putString("title", "News");
		extras.putString(key, value);
		return extras;
	}

	private void register() {
		host.call(N, "register", newObject("APP-1"), newObject("sender"));
	}

	//----------------------------------------------------------------------------------------------

	@Test
	public void notifyPostsAndCancelRemoves() {
		notify("a", "info", null);
		notify("b", null, null);

		// The posted id is the Java hashCode of the code string, so "a" is looked up as
		// "a".hashCode().
		Notification posted = shadowOf(notifications).getNotification("a".hashCode());
		assertEquals("info_icon", iconName("a".hashCode()));
		assertEquals("icon", iconName("b".hashCode()));
		assertEquals("Reward", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Gold waits", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// FLAG_SHOW_LIGHTS is masked out, so the check does not depend on whether the lights
		// default adds it. Only the ongoing and auto-cancel flags are compared.
		assertEquals(Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL, posted.flags & ~Notification.FLAG_SHOW_LIGHTS);
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, posted.defaults);

		host.call(N, "cancel", newObject("a"));
		assertNull(shadowOf(notifications).getNotification("a".hashCode()));
		host.call(N, "cancelAll");
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void tapWithoutContextIsKeptForCheckSelected() throws Exception {
		notify("daily", null, "reward=1");
		// Disposing the context first means the tap has no context to dispatch to, so the
		// extension must keep it.
		host.dispose(N);
		host.tap("daily");

		host.call(N, "checkSelected");
		// The second checkSelected adds no event, so a kept tap is delivered only once.
		host.call(N, "checkSelected");
		assertEquals(Arrays.asList("local reward=1"), host.events);
		assertEquals("daily", host.call(N, "getNotificationCode").getAsString());
		// getNotificationCode also answers only once: first "daily", then null.
		assertNull(host.call(N, "getNotificationCode"));
	}

	@Test
	public void tapWithContextDispatchesAtOnce() throws Exception {
		notify("daily", null, "reward=1");
		host.tap("daily");
		assertEquals(Arrays.asList("local reward=1"), host.events);
	}

	@Test
	public void registerRegistersTheDeviceAndThenAnswersFromCache() {
		register();
		assertEquals(1, host.events.size());
		// The event is "register " followed by the id issued by the push provider, and here that
		// id is cut out for the checks that follow.
		String id = host.events.get(0).substring("register ".length());
		assertEquals(Collections.singletonMap("device-1", id), host.pushProvider.devices("APP-1"));

		host.events.clear();
		// The second register adds no device. It answers with the same id from the cache.
		register();
		assertEquals(Arrays.asList("register " + id), host.events);
	}

	@Test
	public void cachedIdIsReadWholeAcrossMultibyteCharacters() {
		// "a" followed by 40 copies of é is 41 characters but 81 bytes in UTF-8. The cached id
		// must come back with all 41 characters.
		String id = "a" + "\u00e9".repeat(40);
		C2DMessaging.setRegistrationId(host.app, id);
		register();
		assertEquals(Arrays.asList("register " + id), host.events);
	}

	@Test
	public void registerWithoutSenderGivesEmptyCode() {
		// Without a sender the extension does not register and reports an empty code, so the event
		// ends right after the space.
		host.call(N, "register", newObject("APP-1"), null);
		assertEquals(Arrays.asList("register "), host.events);
	}

	@Test
	public void unregisterRemovesTheDeviceAndNeedsAnAppId() {
		register();
		host.events.clear();

		host.call(N, "unregister", newObject("APP-1"));
		// The cast passes one null argument rather than a null varargs array. A missing app id
		// yields "unregister error", while the earlier call succeeds and removes the device.
		host.call(N, "unregister", (FREObject) null);
		assertEquals(Arrays.asList("unregister ", "unregister error"), host.events);
		assertTrue(host.pushProvider.devices("APP-1").isEmpty());
	}

	@Test
	public void pushInForegroundDispatchesRemote() {
		register();
		host.events.clear();

		// push returns true when the message was delivered. In the foreground the "u" extra is
		// dispatched at once as a "remote" event.
		assertTrue(host.push(message("u", "quest=7")));
		assertEquals(Arrays.asList("remote quest=7"), host.events);
	}

	@Test
	public void pushInForegroundWithoutContextIsKeptForCheckSelected() throws Exception {
		register();
		host.dispose(N);
		host.events.clear();

		host.push(message("u", "quest=7"));
		host.tap("C2DM");
		host.call(N, "checkSelected");
		assertEquals(Arrays.asList("remote quest=7"), host.events);
	}

	@Test
	public void pushInBackgroundNotifiesAndTapOpensThePageOrLink() throws Exception {
		register();
		// In the background a push posts a notification under the code "C2DM" instead of
		// dispatching, and only a tap acts on it.
		host.setForeground(false);

		// An "h" extra is formatted into the provider's content address and opened in PushWebview.
		// An "l" extra is opened with ACTION_VIEW. Each tap also starts .AppEntry afterwards.
		host.push(message("h", "notes-12"));
		host.tap("C2DM");
		assertEquals(Arrays.asList("PushWebview showing " + String.format("https://cp.pushwoosh.com/content/%s", "notes-12"), ".AppEntry"), host.startedActivities());

		host.push(message("l", "https://example.com/news"));
		host.tap("C2DM");
		assertEquals(Arrays.asList(Intent.ACTION_VIEW + " https://example.com/news", ".AppEntry"), host.startedActivities());
	}

}
