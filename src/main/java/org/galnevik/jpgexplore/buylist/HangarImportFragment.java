/*
 * Lets the user import a hangar under an owner name, optionally overwriting an existing hangar
 * with that name. A three-value ImportStatus drives updateViews, which sets the checkbox, name
 * field, buttons and status line; showError and onImportComplete change the status and then
 * refresh. Arguments parsed as MessageParams supply a suggested name, the known names passed to
 * the import and a hangar id to make active once the import completes. The status and error
 * message id are written in onSaveState and read back in onViewReady, and onClose detaches the
 * listeners onViewReady attached.
 */
package org.galnevik.jpgexplore.buylist;

import android.content.Context;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.util.StringUtil;
import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.navigation2.HelpTipFragment;

public final class HangarImportFragment extends HelpTipFragment implements View.OnClickListener {

    private static final String TAG = "v";

    private app.hangar.cache.HangarApi hangars;
    private org.galnevik.jpgexplore.app.state.AppStateStore navigator;
    private org.galnevik.jpgexplore.navigation2.Navigator mFragmentManager;

    private AutoCompleteTextView ownerNameField;
    private CheckBox overwriteCheckBox;
    private Button startButton;
    private Button cancelButton;
    private TextView statusText;
    private Button blockButton;

    /**
     * Passed unchanged to importHangar; stays null when no arguments are present.
     */
    private String[] knownNames;
    private String hangarName;
    /**
     * -1 means there is no hangar to activate; a real id is used once, after the first completed
     * import.
     */
    private int targetHangarId = -1;
    /**
     * ERROR shows errorMessageId in the status line, while COMPLETE locks the form.
     */
    private ImportStatus state = ImportStatus.READY;
    private int errorMessageId;

    /**
     * Created with the fragment, added to the name field in onViewReady and removed in onClose.
     */
    private final TextWatcher textWatcher = new OwnerNameWatcher(this);

    enum ImportStatus {
        READY, ERROR, COMPLETE
    }

    public final static class HangarImportFactory implements org.galnevik.jpgexplore.navigation2.FragmentFactory {
        /**
         * Kept so createInfo can hand the app state store to MessageParams.fromBundle.
         */
        private final org.galnevik.jpgexplore.app.state.AppComponent component;

        public HangarImportFactory(org.galnevik.jpgexplore.app.state.AppComponent component) {
            this.component = component;
        }

        @Override
        public org.galnevik.jpgexplore.navigation2.ManagedFragment createFragment(String key) {
            return new HangarImportFragment();
        }

        @Override
        public org.galnevik.jpgexplore.navigation2.NavEntry createInfo(String key, Bundle args) {
            return org.galnevik.jpgexplore.filter.MessageParams.fromBundle(component.getAppStateStore(), args);
        }
    }

    public HangarImportFragment() {
    }

    private void showError(int messageId) {
        // The message id is stored before updateViews, which reads it for the ERROR state.
        this.errorMessageId = messageId;
        state = ImportStatus.ERROR;
        updateViews();
    }

    private void close() {
        // getActivity is null once the fragment is detached, in which case nothing is removed.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            mFragmentManager.remove(activity);
        }
    }

    private void startImport() {
        // The typed name is trimmed before import, and the checkbox decides whether an existing
        // hangar of that name may be replaced.
        app.hangar.cache.HangarApi.ImportResult result = hangars.importHangar(knownNames, ownerNameField.getText().toString().trim(),
            overwriteCheckBox.isChecked());
        int messageId;
        // COMPLETE returns early; each listed error picks its message and any other result falls
        // back to the wrong-data message. For example, ERROR_NO_DATA ends in state ERROR with
        // import_no_data shown.
        switch (result) {
            case COMPLETE:
                onImportComplete();
                return;
            case ERROR_INVALID_HANGAR_NAME:
                messageId = R.string.invalid_characters;
                break;
            case ERROR_NO_DATA:
                messageId = R.string.import_no_data;
                break;
            case ERROR_NO_HANGAR_NAME:
                messageId = R.string.import_no_hangar_name;
                break;
            default:
                messageId = R.string.import_wrong_data;
                break;
        }
        showError(messageId);
    }

    private void blockHangar() {
        // Clears the access code in the app state store by setting it to null.
        navigator.setAccessCode(null);
    }

    private void onImportComplete() {
        // The status is switched before the views refresh; the target hangar is then made active
        // and reset to -1, so a repeat completion does not set it again.
        state = ImportStatus.COMPLETE;
        updateViews();
        if (targetHangarId != -1) {
            navigator.setActiveHangarId(targetHangarId);
            targetHangarId = -1;
        }
    }

    /**
     * Not private, so code elsewhere in the package can call it as well as updateViews.
     */
    final void updateCheckboxState() {
        String ownerText = ownerNameField.getText().toString().trim();
        // Matches the trimmed text against the current hangar names; overwriting only makes sense
        // for a name that already exists.
        boolean exists = hangars.getHangarNames().contains(ownerText);
        switch (state) {
            case READY:
                // READY always clears the check, so a fresh entry starts without overwrite.
                overwriteCheckBox.setEnabled(exists);
                overwriteCheckBox.setChecked(false);
                break;
            case ERROR:
                // ERROR keeps the user's check while the name still exists, so a retry keeps that
                // choice; it is cleared once the name no longer matches.
                overwriteCheckBox.setEnabled(exists);
                if (!exists) {
                    overwriteCheckBox.setChecked(false);
                }
                break;
            case COMPLETE:
                // COMPLETE only disables the checkbox and leaves its checked state as it was.
                overwriteCheckBox.setEnabled(false);
                break;
        }
    }

    private void updateViews() {
        // The checkbox is updated first because its rules depend on the same state.
        updateCheckboxState();
        switch (state) {
            case READY:
                ownerNameField.setEnabled(true);
                startButton.setVisibility(View.VISIBLE);
                cancelButton.setText(R.string.button_cancel);
                statusText.setVisibility(View.GONE);
                break;
            case ERROR:
                ownerNameField.setEnabled(true);
                startButton.setVisibility(View.VISIBLE);
                cancelButton.setText(R.string.button_cancel);
                statusText.setText(errorMessageId);
                statusText.setVisibility(View.VISIBLE);
                break;
            case COMPLETE:
                // After completion the name field and start button are locked out and cancel
                // becomes close.
                ownerNameField.setEnabled(false);
                startButton.setVisibility(View.GONE);
                cancelButton.setText(R.string.button_close);
                statusText.setText(R.string.import_complete);
                statusText.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onViewReady(Context context, View view, Bundle savedState) {
        super.onViewReady(context, view, savedState);
        org.galnevik.jpgexplore.app.state.AppComponent component = org.galnevik.jpgexplore.app.state.AppComponentImpl.get(context);
        hangars = component.getHangarApi();
        mFragmentManager = component.getNavigator();
        navigator = component.getAppStateStore();

        ownerNameField = view.findViewById(R.id.hangar_import_owner_name);
        // The dropdown offers the hangar names as copied into an array at this point; names added
        // later do not appear.
        ArrayAdapter<String> hangarNameAdapter = new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line,
            hangars.getHangarNames().toArray(new String[0]));
        ownerNameField.setAdapter(hangarNameAdapter);
        ownerNameField.setDropDownWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        overwriteCheckBox = view.findViewById(R.id.hangar_import_overwrite_existing);
        startButton = view.findViewById(R.id.hangar_import_start);
        cancelButton = view.findViewById(R.id.hangar_import_cancel);
        statusText = view.findViewById(R.id.hangar_import_status);
        blockButton = view.findViewById(R.id.hangar_import_block);

        startButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        blockButton.setOnClickListener(this);
        ownerNameField.addTextChangedListener(textWatcher);
        // Reset to READY before any saved state is applied.
        state = ImportStatus.READY;

        org.galnevik.jpgexplore.filter.MessageParams args = org.galnevik.jpgexplore.filter.MessageParams.fromBundle(navigator, getArguments());
        // Without arguments the suggested name, known names and target id keep their defaults.
        if (args != null) {
            hangarName = args.getRsiHandle();
            knownNames = args.getMessageTexts();
            targetHangarId = args.getMessageId();
        }
        // The suggested name fills the field only when the field is empty and a non-empty name was
        // given.
        if (StringUtil.isNullOrEmpty(ownerNameField.getText().toString()) && !StringUtil.isNullOrEmpty(hangarName)) {
            ownerNameField.setText(hangarName);
        }

        if (savedState != null) {
            try {
                // A missing key yields READY; an unknown name throws IllegalArgumentException,
                // which is logged and leaves READY in place.
                state = ImportStatus.valueOf(savedState.getString("status", ImportStatus.READY.name()));
            } catch (IllegalArgumentException exc) {
                Log.w(TAG, "Invalid previous state: ", exc);
            }
            // Defaults to 0 when the key is absent.
            errorMessageId = savedState.getInt("errorMessageId");
        }
        // Runs after the restore so the views match the restored state.
        updateViews();
    }

    @Override
    public boolean onSaveState(Bundle state) {
        super.onSaveState(state);
        // The status is saved by enum name so valueOf in onViewReady can read it back.
        state.putString("status", this.state.name());
        state.putInt("errorMessageId", errorMessageId);
        return false;
    }

    @Override
    public void onClose() {
        // The text watcher and click listeners attached in onViewReady are removed before the base
        // close.
        ownerNameField.removeTextChangedListener(textWatcher);
        startButton.setOnClickListener(null);
        cancelButton.setOnClickListener(null);
        blockButton.setOnClickListener(null);
        super.onClose();
    }

    @Override
    public void onClick(View view) {
        // Block, cancel and start are dispatched by view id; other ids are ignored.
        switch (view.getId()) {
            case R.id.hangar_import_block:
                blockHangar();
                break;
            case R.id.hangar_import_cancel:
                close();
                break;
            case R.id.hangar_import_start:
                startImport();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.import_hangar_fragment, container, false);
    }

}
