package com.ralranix.agri.auth.ui

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.xa.xdk.R

/**
 * Passwords are reset by the team's administrator on the server: the dialog tells how to get a new one.
 */
class ForgetPasswordDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.auth_forget_password)
            .setMessage(R.string.auth_forget_password_message)
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }
}
