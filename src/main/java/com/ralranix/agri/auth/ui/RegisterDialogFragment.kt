package com.ralranix.agri.auth.ui

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.xa.xdk.R

/**
 * Accounts are made by the team's administrator on the server, not in the app: the dialog tells how to get one.
 */
class RegisterDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.auth_register)
            .setMessage(R.string.auth_register_message)
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }
}
