/*
 * Declares the messaging state contract: topic subscription queries and unsubscribing, dispatch of
 * incoming message data, message text lookup and release by id, an access code with a
 * password-change listener, a token update hook and a three-step status. AppComponentImpl exposes
 * its CloudMessagingManager through this interface.
 */
package org.galnevik.jpgexplore.app.state;

import app.model.AccessCode;

import java.util.Map;

public interface AppStateStore {
	public static enum Status {
		DISABLED, ENABLING, ENABLED,
	}

	public boolean isSubscribed(String topic);
	public void setListener(Listener listener);
	public void dispatchMessage(String from, Map<String, String> data);

	public void unsubscribe(String topic);

	public String[] loadMessageTexts(int messageId);
	public void releaseMessage(int messageId);

	public void setAccessCode(AccessCode accessCode);
	public AccessCode getAccessCode();

	public void setActiveHangarId(int messageId);
	public boolean isUnsubscribing(String topic);

	public Status getStatus();

	public void updateToken(String token);
	public String getPasswordText();

	/**
	 * Receives the new access code and whether the change succeeded.
	 */
	public static interface Listener {
		public void onPasswordChanged(AccessCode code, boolean success);
	}
}
