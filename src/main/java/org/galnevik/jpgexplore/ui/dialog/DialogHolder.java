/*
 * Keeps at most one open dialog. Setting a new dialog cancels the previous one first, and dismiss
 * cancels the held dialog and then forgets it.
 */
package org.galnevik.jpgexplore.ui.dialog;

import android.content.DialogInterface;

public final class DialogHolder {
    private DialogInterface dialog;

    public void dismiss() {
        if (this.dialog != null) {
            try {
                this.dialog.cancel();
            } catch (IllegalArgumentException ignored) {
                // A failing cancel is ignored; the dialog is dropped either way.
            }

            this.dialog = null;
        }
    }

    public void setDialog(DialogInterface dialog) {
        dismiss();

        this.dialog = dialog;
    }

    public DialogInterface getDialog() {
        return this.dialog;
    }

}
