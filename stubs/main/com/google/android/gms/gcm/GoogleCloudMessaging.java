// Stand-in for Google Cloud Messaging (Google's push server, not reachable here): message types
// read from the intent as GCM delivers them, and a registration id made for this install.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

	public static GoogleCloudMessaging getInstance(Context context) { return new GoogleCloudMessaging(); }

	/** A message with no message_type is a plain message. */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0) throw new IOException("MISSING_SENDER");
		// Made locally from the first sender id and a random UUID; the real register blocks on a
		// network call to GCM.
		return senderIds[0] + ":" + UUID.randomUUID();
	}
}
