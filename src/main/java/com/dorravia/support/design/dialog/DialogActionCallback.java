package com.dorravia.support.design.dialog;

/**
 * The yes and no answers of an XDialogFragment; each does nothing unless overridden.
 */
public interface DialogActionCallback {
    default void onYes(XDialogFragment dialogFragment) {
    }

    default void onNo(XDialogFragment dialogFragment) {
    }
}
