// Small working replacement for the cloud-messaging (C2DM) service: it takes the REGISTER and
// UNREGISTER requests that an app starts as a service, keeps a registration id per app and sender,
// answers with the REGISTRATION broadcast, and delivers messages to a registered id as RECEIVE.
package standin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps two maps in step. handle fills ids and packages on REGISTER and empties both for the
 * creator package on UNREGISTER, and send looks the package up by id. Every answer and message is
 * a broadcast limited to that package and carrying it as category.
 */
public class MessagingStandIn {

	private final Context context;

	/**
	 * Registration id by "package sender", and the package of each id.
	 */
	private final Map<String, String> ids = new HashMap<String, String>();
	private final Map<String, String> packages = new HashMap<String, String>();

	//----------------------------------------------------------------------------------------------

	public MessagingStandIn(Context context) {
		this.context = context;
	}

	//----------------------------------------------------------------------------------------------

	/**
	 * Handles a request that an app sent to the service; false when the intent is not one.
	 */
	public boolean handle(Intent request) {
		String action = request.getAction();
		PendingIntent app = request.getParcelableExtra("app");
		boolean register = "com.google.android.c2dm.intent.REGISTER".equals(action);

		if (app == null || !register && !"com.google.android.c2dm.intent.UNREGISTER".equals(action))
			return false;

		String pkg = app.getCreatorPackage();
		Intent answer = new Intent("com.google.android.c2dm.intent.REGISTRATION");

		if (register) {
			String sender = request.getStringExtra("sender");
			if (sender == null || sender.isEmpty()) {
				answer.putExtra("error", "INVALID_SENDER");
			} else {
				String id = ids.get(pkg + " " + sender);
				if (id == null) {
					id = UUID.randomUUID().toString();
					ids.put(pkg + " " + sender, id);
					packages.put(id, pkg);
				}
				answer.putExtra("registration_id", id);
			}
		} else {
			packages.values().removeIf(pkg::equals);
			ids.keySet().removeIf(key -> key.startsWith(pkg + " "));
			answer.putExtra("unregistered", pkg);
		}

		deliver(answer, pkg);
		return true;
	}

	//----------------------------------------------------------------------------------------------

	/**
	 * Delivers a message with the given extras to a registered id; false for an unknown id.
	 */
	public boolean send(String registrationId, Bundle extras) {
		String pkg = packages.get(registrationId);
		if (pkg == null)
			return false;

		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(extras), pkg);
		return true;
	}

	//----------------------------------------------------------------------------------------------

	private void deliver(Intent intent, String pkg) {
		context.sendBroadcast(intent.setPackage(pkg).addCategory(pkg));
	}

	//----------------------------------------------------------------------------------------------

}
