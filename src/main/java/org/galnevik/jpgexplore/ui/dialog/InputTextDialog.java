/*
 * Shows a dialog with a single text field whose content an optional TextValidator checks on every
 * change. A failing check shows the returned error string under the field and disables the
 * positive button; a passing check hides the error and enables the button. An optional maximum
 * length is enforced both by an input filter and by setText. The text watcher is added in the
 * constructor and removed in cancel and dismiss, before the base class clears its listeners.
 */
package org.galnevik.jpgexplore.ui.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.galnevik.jpgexplore.R;

public final class InputTextDialog extends DialogController {

    private final EditText inputEdit;
    private final TextView validateResultView;

    private final TextValidator validator;

    private final int maxLength;

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            validate(s.toString());
        }
    };

    private InputTextDialog(InputTextBuilder builder) {
        super(builder, R.layout.dialog_input_text);

        this.inputEdit = contentView.findViewById(R.id.input_text);
        this.validateResultView = contentView.findViewById(R.id.validate_result);

        this.validator = builder.validator;

        this.maxLength = builder.maxLength;

        TextView textView = contentView.findViewById(R.id.input_header);

        // A titleRes2 of 0 leaves the header text from the layout unchanged, and a hintRes of 0
        // likewise leaves the hint alone.
        if (builder.titleRes2 != 0) {
            textView.setText(builder.titleRes2);
        }

        if (builder.hintRes != 0) {
            this.inputEdit.setHint(builder.hintRes);
        }

        // The builder default of -1 means no limit. A value of 0 or more installs a LengthFilter,
        // so typed or pasted text is cut to that many characters.
        if (this.maxLength >= 0) {
            this.inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.maxLength)});
        }

        this.inputEdit.addTextChangedListener(this.textWatcher);

        // Runs before show. Here getButton returns null, so only the error text is set; the
        // positive button is set when the dialog is shown.
        validate(this.inputEdit.getText().toString());
        // getButton returns a button only once the dialog is shown, so this pass makes the
        // positive button match the current text.
        dialog.setOnShowListener(shown -> validate(this.inputEdit.getText().toString()));
    }

    private void setPositiveEnabled(boolean enabled) {
        Button positiveButton = dialog.getButton(BUTTON_POSITIVE);

        if (positiveButton != null) {
            positiveButton.setEnabled(enabled);
        }
    }

    /**
     * With no validator, every text counts as valid. Otherwise a nonzero result is a string
     * resource that is shown as the error.
     */
    final void validate(String text) {
        if (this.validator != null) {
            int errorRes = this.validator.validate(text);

            if (errorRes != 0) {
                this.validateResultView.setText(errorRes);
                this.validateResultView.setVisibility(View.VISIBLE);

                setPositiveEnabled(false);

                return;
            }
        }

        this.validateResultView.setVisibility(View.GONE);

        setPositiveEnabled(true);
    }

    public InputTextDialog show4() {
        super.show();

        return this;
    }

    public void setHint(int hintRes) {
        this.inputEdit.setHint(hintRes);
    }

    /**
     * Rejects a value longer than maxLength, or one the validator fails, by returning false and
     * leaving the field as it was; for example, with maxLength 3 a four-character value returns
     * false. A null value clears the field, and the empty field is then validated like any other
     * text.
     */
    public boolean setText(String value) {
        if (value != null) {
            if (this.maxLength >= 0 && value.length() > this.maxLength) {
                return false;
            }

            if (this.validator != null && this.validator.validate(value) != 0) {
                return false;
            }

            this.inputEdit.setText(value);
        } else {
            this.inputEdit.setText(null);
        }

        // Brings the error text and the positive button in line with the new content.
        validate(this.inputEdit.getText().toString());

        return true;
    }

    public String getText() {
        return this.inputEdit.getText().toString();
    }

    @Override
    public void cancel() {
        this.inputEdit.removeTextChangedListener(this.textWatcher);

        super.cancel();
    }

    @Override
    public void dismiss() {
        this.inputEdit.removeTextChangedListener(this.textWatcher);

        super.dismiss();
    }

    /**
     * Builds an InputTextDialog; maxLength starts at -1, meaning unlimited, and the validator
     * stays null until it is set.
     */
    public static final class InputTextBuilder extends DialogParams {
        private int hintRes;
        private int titleRes2;

        private TextValidator validator;

        private int maxLength = -1;

        public InputTextBuilder(Context context) {
            super(context);
        }

        public InputTextBuilder setValidator(TextValidator validator) {
            this.validator = validator;

            return this;
        }

        public InputTextDialog build() { return new InputTextDialog(this); }

        public InputTextBuilder setMaxLength(int maxLength) {
            this.maxLength = maxLength;

            return this;
        }
    }

    public interface TextValidator {
        // Returns an error string resource, or 0 when the text is valid.
        int validate(String text);
    }
}
