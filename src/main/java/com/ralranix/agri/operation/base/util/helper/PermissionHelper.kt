package com.ralranix.agri.operation.base.util.helper

import android.Manifest
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission

/**
 * Asks for the runtime permissions of Android permission groups
 * (Manifest.permission_group.*) and reports whether all of them were granted.
 */
object PermissionHelper {

    interface OnPermissionGrantedListener {
        fun onPermissionGranted()
    }

    interface OnPermissionDeniedListener {
        fun onPermissionDenied()
    }

    fun request(
        grantedListener: OnPermissionGrantedListener,
        deniedListener: OnPermissionDeniedListener,
        vararg permissionGroups: String
    ) {
        val permissions = permissionGroups.flatMap { groupPermissions(it).asList() }.distinct()
        AndPermission.with(KitUtil.app)
            .runtime()
            .permission(*permissions.toTypedArray())
            .onGranted { grantedListener.onPermissionGranted() }
            .onDenied { deniedListener.onPermissionDenied() }
            .start()
    }

    /**
     * The permissions of one group; a name that is no group is taken as a single permission.
     */
    private fun groupPermissions(group: String): Array<String> = when (group) {
        Manifest.permission_group.LOCATION -> Permission.Group.LOCATION
        Manifest.permission_group.STORAGE -> Permission.Group.STORAGE
        else -> arrayOf(group)
    }
}
