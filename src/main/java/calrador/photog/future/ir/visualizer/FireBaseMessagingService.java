package calrador.photog.future.ir.visualizer;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.videoencoder.VisualUtils;

/**
 * Incoming messages are only written to the debug log; nothing is shown to the user or stored.
 */
public class FireBaseMessagingService extends FirebaseMessagingService
{
	@Override
	public void onDeletedMessages()
	{
		super.onDeletedMessages();
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		Log.d(VisualUtils.logTag, "From: " + remoteMessage.H());

		// Check if message contains a data payload.
		if (remoteMessage.F().size() > 0)
		{
			Log.d(VisualUtils.logTag, "Message data payload: " + remoteMessage.F());
		}

		// Check if message contains a notification payload.
		if (remoteMessage.I() != null)
		{
			// Runs only when the notification payload is non-null, so a data-only message never
			// reaches the body lookup.
			Log.d(VisualUtils.logTag, "Message Notification Body: " + remoteMessage.I().a());
		}
	}

	@Override
	public void r(String s)
	{
		super.r(s);
	}

	@Override
	public void s(String s)
	{
		// The string is logged before the base class handles it.
		VisualUtils.logDebug(s);
		super.s(s);
	}

	@Override
	public void onSendError(String s, Exception e)
	{
		super.onSendError(s, e);
	}
}
