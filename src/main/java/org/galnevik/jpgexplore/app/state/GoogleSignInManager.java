package org.galnevik.jpgexplore.app.state;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import app.hangar.cache.ShipLoader;
import app.remote.source.AccessTokenSource;
import app.util.LogLevel;
import app.util.Logger;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.api.services.sheets.v4.SheetsScopes;

import org.galnevik.jpgexplore.data.OAuth2TokenStore;
import org.galnevik.jpgexplore.storage.PersonalInfoStore;

/**
 * Google sign-in of the seller whose sell list syncs with a sheet. The start screen starts the
 * sign-in intent (request code 1) and MainActivity hands its result to onResult. The server auth
 * code of the signed-in account goes to the OAuth2TokenStore, which is the sheet sync's token
 * source while someone is signed in. Sign-in listeners hear the account (onRecord) and the outcome
 * (onProgress: code 0 when the account granted no access, -1 otherwise); the sign-out listener
 * hears whether signing out succeeded.
 */
public final class GoogleSignInManager implements ShipLoader {
	private static final String TAG = "GoogleSignIn";

	private static final String CLIENT_ID = "YOUR_CLIENT_ID";
	private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

	private final Logger logger;
	private final GoogleSignInClient client;
	private final OAuth2TokenStore tokenStore;

	private ShipRecord account;
	private LoadListener signInListener;
	private ResultListener signOutListener;

	public GoogleSignInManager(Application application, Logger logger, PersonalInfoStore personalInfo) {
		this.logger = logger;
		GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.requestServerAuthCode(CLIENT_ID)
				.requestScopes(new Scope(SheetsScopes.SPREADSHEETS))
				.build();
		client = GoogleSignIn.getClient(application, options);
		tokenStore = new OAuth2TokenStore(application, logger, CLIENT_ID, CLIENT_SECRET);

		GoogleSignInAccount last = GoogleSignIn.getLastSignedInAccount(application);
		if (last != null) {
			account = toRecord(last);
		}
	}

	private static ShipRecord toRecord(GoogleSignInAccount signIn) {
		Uri photo = signIn.getPhotoUrl();
		String name = signIn.getDisplayName() != null ? signIn.getDisplayName() : signIn.getEmail();
		return new ShipRecord(name, signIn.getEmail(), photo != null ? photo.toString() : null);
	}

	public Intent createSignInIntent() {
		return client.getSignInIntent();
	}

	/**
	 * The result of the sign-in intent.
	 */
	public void onResult(Intent data) {
		Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
		if (task.isSuccessful()) {
			applyAccount(task.getResult(), true);
		} else {
			logger.log(LogLevel.WARNING, TAG, "Sign-in failed: ", task.getException());
			LoadListener listener = signInListener;
			if (listener != null) {
				listener.onProgress(false, -1);
			}
		}
	}

	private void applyAccount(GoogleSignInAccount signIn, boolean report) {
		String authCode = signIn.getServerAuthCode();
		LoadListener listener = signInListener;
		if (authCode == null) {
			// Without a server auth code the sheet can't be reached.
			if (report && listener != null) {
				listener.onProgress(false, 0);
			}
			return;
		}
		tokenStore.setAuthCode(authCode);
		account = toRecord(signIn);
		if (listener != null) {
			listener.onRecord(account);
			if (report) {
				listener.onProgress(true, -1);
			}
		}
	}

	/**
	 * Asks for the current account again without showing anything; a lost sign-in is reported as
	 * a null account.
	 */
	public void refreshSignIn() {
		client.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
			@Override
			public void onComplete(Task<GoogleSignInAccount> task) {
				if (task.isSuccessful()) {
					applyAccount(task.getResult(), false);
				} else if (account != null) {
					account = null;
					LoadListener listener = signInListener;
					if (listener != null) {
						listener.onRecord(null);
					}
				}
			}
		});
	}

	public void signOut() {
		client.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				if (task.isSuccessful()) {
					account = null;
					tokenStore.setAuthCode(null);
				}
				ResultListener listener = signOutListener;
				if (listener != null) {
					listener.onResult(task.isSuccessful());
				}
			}
		});
	}

	public ShipRecord getSignedAccount() {
		return account;
	}

	@Override
	public ShipRecord getRecord() {
		return account;
	}

	/**
	 * The token source of the signed-in account, or null when no one is signed in.
	 */
	@Override
	public AccessTokenSource getDataSource() {
		return account != null ? tokenStore : null;
	}

	public void setSignInListener(LoadListener listener) {
		signInListener = listener;
	}

	public void setSignOutListener(ResultListener listener) {
		signOutListener = listener;
	}
}
