/*
 * Receives push messages and refreshed tokens and forwards them to the app state store, which is
 * fetched in onCreate. A message from a topic is dispatched only while the store reports that
 * topic as subscribed. Otherwise an unsubscribe is started, unless one is already under way. A
 * message from a sender with no topic goes to handleDataMessage.
 */
package org.galnevik.jpgexplore.services;

import android.content.Context;

import app.messaging.TopicNames;
import app.util.StringUtil;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.galnevik.jpgexplore.app.state.AppComponent;
import org.galnevik.jpgexplore.app.state.AppComponentImpl;
import org.galnevik.jpgexplore.app.state.AppStateStore;

public final class MessagingService extends FirebaseMessagingService {
	private AppStateStore repository;

	private void handleDataMessage(
		Map<String, String> data
	) {
	}

	@Override
	public void onCreate(
	) {
		super.onCreate();
		Context context = getApplicationContext();
		AppComponent component = AppComponentImpl.get(context);
		// The store is set only here, so every callback below depends on onCreate having run
		// first.
		repository = component.getAppStateStore();
	}

	@Override
	public void onDeletedMessages(
	) {
	}

	@Override
	public void onMessageReceived(
		RemoteMessage message
	) {
		String from = message.getFrom();
		// A message with a null sender is dropped entirely.
		if (from != null) {
			String topic = TopicNames.fromTopicPath(from);
			if (!StringUtil.isNullOrEmpty(topic)) {
				if (repository.isSubscribed(topic)) {
					repository.dispatchMessage(from, message.getData());
				} else if (!repository.isUnsubscribing(topic)) {
					repository.unsubscribe(topic);
				}
			} else {
				handleDataMessage(message.getData());
			}
		}
	}

	@Override
	public void onMessageSent(
		String messageId
	) {
	}

	@Override
	public void onNewToken(
		String token
	) {
		// A null token never reaches the store.
		if (token != null) {
			repository.updateToken(token);
		}
	}

	@Override
	public void onSendError(
		String messageId,
		Exception error
	) {
	}
}
