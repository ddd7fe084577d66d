/*
 * Screen for turning the import password on and off, following the AppStateStore status.
 * onViewReady registers as the store's listener and sets the views to match DISABLED, ENABLING or
 * ENABLED. The approve button submits a typed code while disabled and clears it while enabled. The
 * store reports results through onPasswordChanged, which posts an ImportStatusUpdater to a Handler
 * so the view changes run on that handler's thread, and onClose removes the listener and any
 * pending posts.
 */
package org.galnevik.jpgexplore.buylist;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.app.state.AppComponent;
import org.galnevik.jpgexplore.app.state.AppComponentImpl;
import org.galnevik.jpgexplore.app.state.AppStateStore;
import org.galnevik.jpgexplore.model.Alert;
import org.galnevik.jpgexplore.navigation2.FragmentFactory;
import org.galnevik.jpgexplore.navigation2.HelpTipFragment;
import org.galnevik.jpgexplore.navigation2.Navigator;

import app.model.AccessCode;
import app.util.FormatException;

public final class ImportDataFragment extends HelpTipFragment implements View.OnClickListener, AppStateStore.Listener {

	private TextView generatedView;
	private Button approveButton;
	private Button cancelButton;
	/**
	 * Package-visible because ImportStatusUpdater sets its text and visibility directly.
	 */
	TextView statusView;
	private EditText passwordInput;
	private Navigator mFragmentManager;
	private AppStateStore importManager;
	/**
	 * Created in onViewReady; carries store results to the thread that created it.
	 */
	private Handler handler;
	public static final FragmentFactory FACTORY = new ImportFragmentFactory();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.import_data_fragment, container, false);
	}

	/**
	 * Enabled look: the code is shown and the input hidden, though left enabled for a later switch
	 * back, and approve becomes the disable button.
	 */
	void showGeneratedPassword(AccessCode accessCode) {
		generatedView.setText(accessCode.toString());
		generatedView.setVisibility(View.VISIBLE);
		passwordInput.setVisibility(View.GONE);
		passwordInput.setEnabled(true);
		approveButton.setText(R.string.button_disable);
		approveButton.setEnabled(true);
		statusView.setVisibility(View.GONE);
	}

	// Returns null when the entered text is not a valid code.
	private AccessCode readPassword() {
		try {
			return AccessCode.create(passwordInput.getText().toString());
		} catch (FormatException e) {
			return null;
		}
	}

	/**
	 * The screen is removed through the navigator only while it is still attached to an activity.
	 */
	private void closeScreen() {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			mFragmentManager.remove(activity);
		}
	}

	/**
	 * An invalid code only shows a status message and leaves the store untouched. A valid one
	 * switches to the enabling look first and then goes to the store, whose result arrives later
	 * through onPasswordChanged.
	 */
	private void submitPassword() {
		AccessCode password = readPassword();
		if (password == null) {
			statusView.setText(R.string.import_invalid_pass);
			statusView.setVisibility(View.VISIBLE);
		} else {
			showEnablingState();
			importManager.setAccessCode(password);
		}
	}

	/**
	 * The stored password text is read back into the input before the store's code is cleared with
	 * null, so the last code stays visible for editing.
	 */
	private void disableImport() {
		showDisabledState();
		passwordInput.setText(importManager.getPasswordText());
		importManager.setAccessCode(null);
	}

	final void showDisabledState() {
		generatedView.setVisibility(View.GONE);
		passwordInput.setVisibility(View.VISIBLE);
		passwordInput.setEnabled(true);
		approveButton.setText(R.string.button_enable);
		approveButton.setEnabled(true);
		statusView.setVisibility(View.GONE);
	}

	/**
	 * Input and approve are disabled while waiting, so a second submit cannot start until the
	 * result arrives.
	 */
	private void showEnablingState() {
		generatedView.setVisibility(View.GONE);
		passwordInput.setVisibility(View.VISIBLE);
		passwordInput.setEnabled(false);
		approveButton.setText(R.string.button_enable);
		approveButton.setEnabled(false);
		statusView.setText(R.string.status_enabling);
		statusView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onViewReady(Context context, View view, Bundle savedInstanceState) {
		Alert.Builder builder = Alert.Builder.create();
		builder.setCode(R.string.help_import_hangar_plugin);
		// The help tip is added before the base onViewReady runs.
		addHelpTip(builder.build());

		super.onViewReady(context, view, savedInstanceState);

		// A no-argument Handler binds to the looper of the thread running onViewReady, which is
		// where posted updates will run.
		handler = new Handler();

		AppComponent app = AppComponentImpl.get(context);
		mFragmentManager = app.getNavigator();
		importManager = app.getAppStateStore();

		passwordInput = (EditText)view.findViewById(R.id.pass_import_user);
		InputFilter[] filters = new InputFilter[1];
		// Caps typed input at 12 characters.
		filters[0] = new InputFilter.LengthFilter(12);
		passwordInput.setFilters(filters);
		generatedView = (TextView)view.findViewById(R.id.pass_import_generated);
		approveButton = (Button)view.findViewById(R.id.pass_import_approve);
		cancelButton = (Button)view.findViewById(R.id.pass_import_cancel);
		statusView = (TextView)view.findViewById(R.id.pass_import_status);

		approveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		importManager.setListener(this);
		// The views start in the state the store already has, so reopening the screen during or
		// after enabling shows the right controls; ENABLED with a null code leaves the layout as
		// inflated.
		switch (importManager.getStatus()) {
			case DISABLED:
				showDisabledState();
				passwordInput.setText(importManager.getPasswordText());
				break;
			case ENABLING:
				showEnablingState();
				passwordInput.setText(importManager.getPasswordText());
				break;
			case ENABLED:
				AccessCode password = importManager.getAccessCode();
				if (password != null) {
					showGeneratedPassword(password);
				}
				break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.pass_import_approve:
				AppStateStore.Status status = importManager.getStatus();
				// Approve acts only in DISABLED and ENABLED; while ENABLING it does nothing, and
				// the button is disabled then anyway.
				if (status == AppStateStore.Status.DISABLED) {
					submitPassword();
				} else if (status == AppStateStore.Status.ENABLED) {
					disableImport();
				}
				break;
			case R.id.pass_import_cancel:
				closeScreen();
				break;
			default:
				break;
		}
	}

	@Override
	public void onPasswordChanged(AccessCode password, boolean result) {
		// The store may call this from another thread, so the view update is posted rather than
		// applied here.
		handler.post(new ImportStatusUpdater(this, result, password));
	}

	@Override
	public boolean onSaveState(Bundle outState) {
		super.onSaveState(outState);
		// Nothing of this screen's own is written to the bundle.
		return false;
	}

	@Override
	public void onClose() {
		importManager.setListener(null);
		approveButton.setOnClickListener(null);
		cancelButton.setOnClickListener(null);

		// Pending status updates are dropped so none touches the views after close.
		handler.removeCallbacksAndMessages(null);
		super.onClose();
	}
}
