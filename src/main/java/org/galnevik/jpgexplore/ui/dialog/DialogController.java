/*
 * Wraps an AlertDialog built from DialogParams and a content layout, and routes its button clicks
 * through itself. A button is added only when its listener is set. Each listener receives this
 * controller rather than the raw dialog, so a cancel or dismiss made from a listener goes through
 * the overrides in subclasses. Subclasses pass their builder and layout to the constructor and
 * then look up their widgets in contentView. cancel and dismiss drop the listeners before closing,
 * and any click after that does nothing.
 */
package org.galnevik.jpgexplore.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

public class DialogController implements DialogInterface, DialogInterface.OnClickListener {
    /**
     * Package-visible so subclasses can look up its buttons and attach a show listener.
     */
    final AlertDialog dialog;
    final View contentView;

    private OnClickListener neutralListener;
    private OnClickListener positiveListener;
    private OnClickListener negativeListener;

    DialogController(DialogParams dialogParams, int layoutResId) {
        this.neutralListener = dialogParams.neutralButtonListener;
        this.positiveListener = dialogParams.positiveButtonListener;
        this.negativeListener = dialogParams.negativeButtonListener;

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(dialogParams.context);

        // A titleRes of 0 means the dialog gets no title.
        if (dialogParams.titleRes != 0) {
            alertBuilder.setTitle(dialogParams.titleRes);
        }

        if (this.neutralListener != null) {
            alertBuilder.setNeutralButton(dialogParams.neutralButtonTextRes, this);
        }

        if (this.positiveListener != null) {
            alertBuilder.setPositiveButton(dialogParams.positiveButtonTextRes, this);
        }

        if (this.negativeListener != null) {
            alertBuilder.setNegativeButton(dialogParams.negativeButtonTextRes, this);
        }

        LayoutInflater inflater = LayoutInflater.from(dialogParams.context);

        // Inflated with no parent because the AlertDialog attaches it as its custom view just
        // below.
        contentView = inflater.inflate(layoutResId, null);
        dialog = alertBuilder.create();
        dialog.setView(contentView);
    }

    private void clearListeners() {
        neutralListener = null;
        positiveListener = null;
        negativeListener = null;
    }

    public DialogInterface show() {
        dialog.show();
        return this;
    }

    @Override
    public void cancel() {
        clearListeners();
        dialog.cancel();
    }

    @Override
    public void dismiss() {
        clearListeners();
        dialog.dismiss();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        OnClickListener listener;

        // Picks the stored listener for the pressed button; a button whose listener was cleared,
        // or any other which value, is ignored.
        switch (which) {
            case DialogInterface.BUTTON_NEUTRAL:
                if ((listener = neutralListener) == null) {
                    return;
                }

                break;
            case BUTTON_POSITIVE:
                if ((listener = positiveListener) == null) {
                    return;
                }

                break;
            case BUTTON_NEGATIVE:
                if ((listener = negativeListener) == null) {
                    return;
                }

                break;
            default:
                return;
        }

        // Passes this controller, not the AlertDialog, so a cancel or dismiss made inside the
        // listener also clears listeners and any subclass state.
        listener.onClick(this, which);
    }


    /**
     * Collects the title, button texts and listeners for DialogController. Subclasses add their
     * own fields and a build method that passes the builder to a subclass constructor. A button
     * given a null listener is left off the dialog.
     */
    public abstract static class DialogParams {
        private final Context context;

        private int titleRes;

        private int neutralButtonTextRes;
        private int positiveButtonTextRes;
        private int negativeButtonTextRes;

        private OnClickListener neutralButtonListener;
        private OnClickListener positiveButtonListener;
        private OnClickListener negativeButtonListener;

        public DialogParams(Context context) {
            this.context = context;
        }

        public void setTitle(int titleRes) {
            this.titleRes = titleRes;
        }

        public void setNeutralButton(int textRes, OnClickListener listener) {
            this.neutralButtonTextRes = textRes;
            this.neutralButtonListener = listener;
        }

        public void setPositiveButton(int textRes, OnClickListener listener) {
            this.positiveButtonTextRes = textRes;
            this.positiveButtonListener = listener;
        }

        public void setNegativeButton(int textRes, OnClickListener listener) {
            this.negativeButtonTextRes = textRes;
            this.negativeButtonListener = listener;
        }

    }

}
