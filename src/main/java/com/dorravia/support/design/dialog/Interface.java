package com.dorravia.support.design.dialog;

/**
 * The listener interfaces of the dialogs.
 */
public final class Interface {
    private Interface() {
    }

    /**
     * Told when a dialog is dismissed or cancelled.
     */
    public interface OnDismissOrCancelListener {
        void onDismissOrCancel();
    }
}
