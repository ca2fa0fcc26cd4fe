package com.dorravia.support.design.dialog;

/**
 * A ConfirmDialogFragment with only the Yes button.
 */
public class AlertDialogFragment extends ConfirmDialogFragment {
    @Override
    protected boolean hasNoButton() {
        return false;
    }
}
