package org.galnevik.jpgexplore.app.state;

import app.model.AccessCode;

import java.util.Map;

/**
 * AppComponentImpl returns its CloudMessagingManager as this store.
 */
public interface AppStateStore {
	public static enum Status {
		DISABLED, ENABLING, ENABLED,
	}

	public boolean isMatching(String query);
	public void setListener(Listener listener);
	public void setValues(String accessCode, Map<String, String> tokens);

	public void setOwner(String username);

	public String[] getStrings(int index);

	public void setAccessCode(AccessCode accessCode);
	public AccessCode getAccessCode();

	public void setAttempts(int attempts);
	public boolean hasValue(String pass);

	public Status getStatus();

	public void setToken(String token);
	public String getToken();

	public static interface Listener {
		public void onStateChanged(AccessCode code, boolean index);
	}
}
