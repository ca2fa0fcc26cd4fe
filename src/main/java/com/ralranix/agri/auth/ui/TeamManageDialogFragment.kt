package com.ralranix.agri.auth.ui

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.ralranix.agri.account.AccountManager
import com.xa.xdk.R

/**
 * The account's team (Settings, switch team): shows the team the account works in. Teams are given by the team's
 * administrator on the server, not in the app: the dialog tells so.
 */
class TeamManageDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val team = AccountManager.getInstance().myTeam.name
        val current = if (team.isEmpty()) getString(R.string.auth_team_none) else getString(R.string.auth_team_current, team)
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.auth_team_manage)
            .setMessage(current + "\n\n" + getString(R.string.auth_team_manage_message))
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }
}
