package org.galnevik.jpgexplore.app.state;

import android.app.Application;
import android.util.SparseArray;

import app.messaging.IncomingMessageHandler;
import app.messaging.TopicNames;
import app.model.AccessCode;
import app.util.LogLevel;
import app.util.Logger;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.galnevik.jpgexplore.filter.MessageParams;
import org.galnevik.jpgexplore.navigation.AppNavigator;
import org.galnevik.jpgexplore.storage.PersonalInfoStore;

/**
 * Hangar import over push messages. An access code subscribes this device to the topic
 * import_&lt;code&gt;; messages on that topic go through IncomingMessageHandler, and each imported
 * message is kept under an id and opened in the import screen. The enabled code is kept in
 * PersonalInfoStore as its full text, so after a restart the topic stays known but no AccessCode
 * object exists for it.
 */
public final class CloudMessagingManager implements AppStateStore, IncomingMessageHandler.ImportListener {
	static final String TAG = "CloudMessaging";

	/** Topics this device may be subscribed to; UnsubscribeListener drops one once unsubscribed. */
	final Set<String> subscribedTopics = Collections.synchronizedSet(new HashSet<String>());
	private final Set<String> unsubscribing = new HashSet<>();

	private final Application application;
	private final Logger logger;
	private final PersonalInfoStore personalInfo;
	private final IncomingMessageHandler messageHandler;
	private final SparseArray<String[]> messages = new SparseArray<>();
	private int nextMessageId;

	private Status status = Status.DISABLED;
	private AccessCode accessCode;
	private String activeTopic;
	private Listener listener;

	public CloudMessagingManager(Application application, Logger logger, PersonalInfoStore personalInfo) {
		this.application = application;
		this.logger = logger;
		this.personalInfo = personalInfo;
		this.messageHandler = new IncomingMessageHandler(logger, this, false);

		String stored = personalInfo.getImportPassword();
		if (stored != null && AccessCode.isValidCode(stored)) {
			status = Status.ENABLED;
			activeTopic = "import_" + stored;
			subscribedTopics.add(activeTopic);
		}
	}

	@Override
	public synchronized boolean isSubscribed(String topic) {
		// A topic being enabled counts: its messages show that the subscription already holds.
		return status != Status.DISABLED && topic.equals(activeTopic);
	}

	@Override
	public synchronized boolean isUnsubscribing(String topic) {
		return unsubscribing.contains(topic);
	}

	@Override
	public synchronized void unsubscribe(final String topic) {
		if (!unsubscribing.add(topic)) {
			return;
		}
		Task<Void> task = FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
		task.addOnCompleteListener(new UnsubscribeListener(this, topic));
		task.addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> result) {
				synchronized (CloudMessagingManager.this) {
					unsubscribing.remove(topic);
				}
			}
		});
	}

	@Override
	public void updateToken(String token) {
		personalInfo.setDeviceToken(token);
	}

	@Override
	public void dispatchMessage(String from, Map<String, String> data) {
		messageHandler.receive(from, data);
	}

	@Override
	public void onImport(String handle, String[] items) {
		openImport(handle, items);
	}

	@Override
	public void onMissingItems(String handle) {
		// Opened with no items, so the import screen reports that the message held no data.
		openImport(handle, new String[0]);
	}

	private void openImport(String handle, String[] items) {
		int messageId;
		synchronized (this) {
			messageId = nextMessageId++;
			messages.put(messageId, items);
		}
		MessageParams.Builder builder = new MessageParams.Builder(this, messageId);
		builder.setRsiHandle(handle);
		AppNavigator.openImportHangar(application, builder);
	}

	@Override
	public synchronized String[] loadMessageTexts(int messageId) {
		return messages.get(messageId);
	}

	@Override
	public synchronized void releaseMessage(int messageId) {
		messages.remove(messageId);
	}

	/**
	 * Called with the message id once its hangar is imported: its texts are dropped, so the same
	 * message can't be imported twice.
	 */
	@Override
	public synchronized void setActiveHangarId(int messageId) {
		messages.remove(messageId);
	}

	/**
	 * A code subscribes to its topic (ENABLING until the task completes, then ENABLED, or DISABLED
	 * on failure; the listener hears the outcome). Null disables import: the stored code is cleared
	 * and the old topic unsubscribed.
	 */
	@Override
	public void setAccessCode(final AccessCode code) {
		final String topic = code != null ? TopicNames.importTopicFor(code) : null;
		String oldTopic;
		synchronized (this) {
			oldTopic = activeTopic;
			activeTopic = topic;
			accessCode = code;
			personalInfo.setImportPassword(null);
			status = code != null ? Status.ENABLING : Status.DISABLED;
		}
		if (oldTopic != null && !oldTopic.equals(topic)) {
			unsubscribe(oldTopic);
		}
		if (code == null) {
			return;
		}
		FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				Listener target;
				synchronized (CloudMessagingManager.this) {
					if (accessCode != code) {
						// A later call replaced this code.
						return;
					}
					if (task.isSuccessful()) {
						status = Status.ENABLED;
						subscribedTopics.add(topic);
						personalInfo.setImportPassword(code.toString());
					} else {
						logger.log(LogLevel.WARNING, TAG, "Subscribe to topic failed: " + topic, task.getException());
						status = Status.DISABLED;
						accessCode = null;
						activeTopic = null;
					}
					target = listener;
				}
				if (target != null) {
					target.onPasswordChanged(code, task.isSuccessful());
				}
			}
		});
	}

	@Override
	public synchronized AccessCode getAccessCode() {
		return accessCode;
	}

	/**
	 * The password part of the code (without its four-digit suffix), or null when import is off.
	 */
	@Override
	public synchronized String getPasswordText() {
		if (accessCode != null) {
			return accessCode.getCode();
		}
		String stored = status == Status.ENABLED ? personalInfo.getImportPassword() : null;
		return stored != null ? stored.substring(0, stored.length() - 4) : null;
	}

	@Override
	public synchronized Status getStatus() {
		return status;
	}

	@Override
	public synchronized void setListener(Listener listener) {
		this.listener = listener;
	}
}
