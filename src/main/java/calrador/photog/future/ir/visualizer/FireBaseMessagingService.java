/*
 * Receives Firebase Cloud Messaging callbacks and only logs them: the sender of each incoming
 * message, its data payload when that is non-empty, and its notification body when there is one.
 * Each new registration token goes to VisualUtils.logDebug before the base class handles it.
 * Deleted-message, sent and send-error callbacks pass straight to the base class.
 */
package calrador.photog.future.ir.visualizer;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.videoencoder.VisualUtils;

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
		Log.d(VisualUtils.logTag, "From: " + remoteMessage.getFrom());

		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0)
		{
			Log.d(VisualUtils.logTag, "Message data payload: " + remoteMessage.getData());
		}

		// Check if message contains a notification payload.
		if (remoteMessage.getNotification() != null)
		{
			Log.d(VisualUtils.logTag, "Message Notification Body: " + remoteMessage.getNotification().getBody());
		}
	}

	@Override
	public void onMessageSent(String s)
	{
		super.onMessageSent(s);
	}

	@Override
	public void onNewToken(String s)
	{
		VisualUtils.logDebug(s);
		super.onNewToken(s);
	}

	@Override
	public void onSendError(String s, Exception e)
	{
		super.onSendError(s, e);
	}
}
