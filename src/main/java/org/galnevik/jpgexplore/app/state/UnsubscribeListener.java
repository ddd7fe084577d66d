/*
 * Completion handler for one topic's unsubscribe task. On success it removes that topic from the
 * owner's subscribedTopics set. On failure it only logs a warning under the owner's tag, and the
 * topic stays recorded as subscribed.
 */
package org.galnevik.jpgexplore.app.state;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class UnsubscribeListener implements OnCompleteListener<Void> {
	final CloudMessagingManager owner;
	final String topic;

	UnsubscribeListener(CloudMessagingManager owner, String topic) {
		this.owner = owner;
		this.topic = topic;
	}

	@Override
	public void onComplete(Task<Void> task) {
		if (task.isSuccessful()) {
			owner.subscribedTopics.remove(topic);
		} else {
			Log.w(CloudMessagingManager.TAG, "Unsubscribe from topic failed: " + topic);
		}
	}
}
