/*
 * Shows a full-screen settings dialog whose rows take their starting state from app config, shared
 * preferences and account data, and write changes back as soon as a switch or picker changes.
 * onCreateView sets the layout, onViewCreated fills labels and wires listeners, and onResume
 * measures the map tile cache and the DSM folder on background tasks each time the dialog comes
 * back to the front. The clear actions delete first and then call the same size readers, so the
 * label shows what is left. Area unit changes restart the app directly, emulator changes offer a
 * restart, and onDestroyView saves the user config once more on close.
 */
package com.ralranix.agri.operation.app.home.drawer.setting

import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.alibaba.android.arouter.launcher.ARouter
import com.xa.kit.widget.item.GroupSaoItem
import com.xa.kit.widget.item.SwitchSaoItem
import com.xa.kit.widget.item.TextSaoItem
import com.xa.xdk.common.Res
import com.xa.xdk.util.GuideCheckList
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.common.config.SPUtils
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.common.utils.SharedPreHelper
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.app.home.drawer.nofly.NoFlyManagerFragment
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.config.helper.ConfigHelper
import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.agri.operation.base.util.AppUtil
import com.ralranix.agri.operation.view.dialog.BaseDialogFragment
import com.ralranix.agri.operation.view.dialog.SimpleTextListAdapter
import com.ralranix.agri.operation.view.dialog.TextFormatter
import com.ralranix.agri.operation.view.dialog.select.ListSelectDialog
import com.dorravia.support.unit.AreaUnits
import com.dorravia.support.unit.Unit

import java.io.File
import java.util.Locale

import org.osmdroid.config.Configuration
import org.osmdroid.tileprovider.modules.SqlTileWriter

class SettingDialogFragment : BaseDialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Layout and full-screen mode are set before the base onCreateView runs, and its result is
        // returned as this fragment's view.
        setContentView(inflater, R.layout.main_settings)
        setFullScreen(true)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both helpers look rows up through requireView, so they can only run from here, once the
        // view exists.
        initView()
        initListener()
    }

    private fun initView() {
        setTitle(R.string.operation_setting_title)
        // Shows the name of the current default area unit; showAreaUnitPicker refreshes this same
        // label after a new pick.
        requireView().findViewById<TextSaoItem>(R.id.btn_area_unit)
            .setText(AreaUnits.getDefault().name)
        requireView().findViewById<TextSaoItem>(R.id.btn_switch_team)
            .setText(AccountManager.getInstance().myTeam.name)
        requireView().findViewById<GroupSaoItem>(R.id.item_setting_operation).visibility =
            View.VISIBLE
    }

    private fun initListener() {
        requireView().findViewById<TextSaoItem>(R.id.btn_area_unit).setOnClickAction {
            showAreaUnitPicker()
        }
        requireView().findViewById<TextSaoItem>(R.id.btn_no_fly_zoom).setOnClickAction {
            NoFlyManagerFragment().show(parentFragmentManager)
        }
        // Logout goes through a yes/no warning first, so a stray tap does not sign the user out.
        requireView().findViewById<TextView>(R.id.operation_btn_logout).setOnClickListener {
            Dialogs.warningYesNo(R.string.operation_setting_logout_message)
                .setOnYesClick {
                    // context?.run skips the whole logout if the fragment is already detached;
                    // otherwise the account is logged out before the login route opens and the
                    // hosting activity is finished.
                    context?.run {
                        AccountManager.getInstance().logout(this)
                        ARouter.getInstance().build("/auth/login").navigation()
                        activity?.finish()
                    }
                }.show(parentFragmentManager)
        }
        // The team screen is only shown when the route resolves to a DialogFragment; any other
        // result is dropped by the safe cast.
        requireView().findViewById<TextSaoItem>(R.id.btn_switch_team).setOnClickAction {
            (ARouter.getInstance().build("/auth/teamManage")
                .navigation() as? DialogFragment)?.show(
                parentFragmentManager,
                ""
            )
        }
        requireView().findViewById<TextSaoItem>(R.id.btn_about).setOnClickAction {
            AboutDialogFragment().show(parentFragmentManager, "ABOUT_DIALOG")
        }
        // The emulator row is hidden, but its checked state and listener are still set up from the
        // USER_EMULATOR preference, which defaults to false.
        requireView().findViewById<SwitchSaoItem>(R.id.sw_emulator).visibility = View.GONE
        requireView().findViewById<SwitchSaoItem>(R.id.sw_emulator).setActionClickable(true)
        requireView().findViewById<SwitchSaoItem>(R.id.sw_emulator).checked =
            SPUtils.getInstance(requireContext())
                .getBoolean("USER_EMULATOR", false)
        // The new value goes into both AppConfig and the preference before the restart dialog
        // appears, so closing the dialog without pressing OK still keeps the choice stored.
        requireView().findViewById<SwitchSaoItem>(R.id.sw_emulator)
            .setSwitchChangedAction { item ->
                AppConfig.USER_EMULATOR = item.checked
                SPUtils.getInstance(requireContext())
                    .put("USER_EMULATOR", item.checked)
                Dialogs.warningOK(Res.getString(R.string.operation_setting_reset_confirm))
                    .setOnOkClick {
                        try {
                            AppUtil.restartApp(requireActivity())
                        } catch (e: Exception) {
                        }
                    }.show(parentFragmentManager)
            }
        requireView().findViewById<SwitchSaoItem>(R.id.item_setting_operation_continued_mission)
            .visibility = View.VISIBLE
        requireView().findViewById<SwitchSaoItem>(R.id.item_setting_operation_continued_mission).checked =
            AppConfig.USER.CONTINUED_MISSION
        // Each toggle saves the whole AppConfig.USER object through ConfigHelper, not just this
        // flag.
        requireView().findViewById<SwitchSaoItem>(R.id.item_setting_operation_continued_mission)
            .setSwitchChangedAction { item ->
                AppConfig.USER.CONTINUED_MISSION = item.checked
                ConfigHelper.save(requireContext(), AppConfig.USER)
            }
        requireView().findViewById<TextSaoItem>(R.id.item_other_tips_reset).setOnClickAction {
            // resetAll runs on a background task; the success dialog shows only after it finishes,
            // and errors end silently.
            Task.singleTask {
                GuideCheckList.instance.resetAll()
            }.success {
                Dialogs.successOK(R.string.operation_setting_reset_guide_ok)
                    .show(parentFragmentManager)
            }.error {
            }.start()
        }
        requireView().findViewById<SwitchSaoItem>(R.id.item_setting_spray_ignore_container_error_01).checked =
            AppConfig.USER.SPRAY_CONFIG.ALARM_CONTAINER_ERROR_01
        // The two spray switches save only the SPRAY_CONFIG sub-object, unlike the
        // continued-mission switch, which saves AppConfig.USER.
        requireView().findViewById<SwitchSaoItem>(R.id.item_setting_spray_ignore_container_error_01)
            .setSwitchChangedAction { item ->
                AppConfig.USER.SPRAY_CONFIG.ALARM_CONTAINER_ERROR_01 = item.checked
                ConfigHelper.save(requireContext(), AppConfig.USER.SPRAY_CONFIG)
            }
        requireView().findViewById<SwitchSaoItem>(R.id.item_setting_spray_empty_action)
            .visibility = View.VISIBLE
        requireView().findViewById<SwitchSaoItem>(R.id.item_setting_spray_empty_action).checked =
            AppConfig.USER.SPRAY_CONFIG.ENABLED_CONTAINER_EMPTY_GOHOME
        requireView().findViewById<SwitchSaoItem>(R.id.item_setting_spray_empty_action)
            .setSwitchChangedAction { item ->
                AppConfig.USER.SPRAY_CONFIG.ENABLED_CONTAINER_EMPTY_GOHOME = item.checked
                ConfigHelper.save(requireContext(), AppConfig.USER.SPRAY_CONFIG)
            }

        requireView().findViewById<GroupSaoItem>(R.id.group_mapping).visibility = View.VISIBLE
        requireView().findViewById<SwitchSaoItem>(R.id.item_setting_ai_obstacle)
            .visibility = View.VISIBLE
        // The store name is built from the signed-in user's guid plus a fixed suffix, so each user
        // keeps a separate mapping_ai_obstacle flag.
        val helper =
            SharedPreHelper(
                requireContext(),
                OperationGlobal.user.guid + " _mapping_config"
            )
        requireView().findViewById<SwitchSaoItem>(R.id.item_setting_ai_obstacle).run {
            checked = helper.getBoolean("mapping_ai_obstacle", false)
        }
        requireView().findViewById<SwitchSaoItem>(R.id.item_setting_ai_obstacle)
            .setSwitchChangedAction { item ->
                helper.setBoolean("mapping_ai_obstacle", item.checked)
            }
        // Overrides the VISIBLE set above: the AI obstacle row stays shown only when the default
        // locale's country code is CN.
        requireView().findViewById<SwitchSaoItem>(R.id.item_setting_ai_obstacle)
            .visibility = if (Locale.getDefault().country == "CN") View.VISIBLE else View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the sizes are measured again after the user returns from
        // another screen; the label reads computing until the task finishes.
        requireView().findViewById<TextSaoItem>(R.id.btn_clear_map_cache)
            .setText(Res.getString(R.string.common_computing))
        Task.singleTask {
            getMapCacheSize()
        }.success {
            safeUI {
                requireView().findViewById<TextSaoItem>(R.id.btn_clear_map_cache)
                    .setText(FloatFormat.f1(it / 1024.0 / 1024.0) + " MB")
                requireView().findViewById<TextSaoItem>(R.id.btn_clear_map_cache).isEnabled = true
                // The clear action is attached only after a successful size read, so a failed read
                // leaves nothing to clear from this row.
                requireView().findViewById<TextSaoItem>(R.id.btn_clear_map_cache)
                    .setOnClickAction {
                        clearTileCache()
                    }
            }
        }.error {
            safeUI {
                // On a failed read the row shows N/A and is disabled until the next resume tries
                // again.
                requireView().findViewById<TextSaoItem>(R.id.btn_clear_map_cache).setText("N/A")
                requireView().findViewById<TextSaoItem>(R.id.btn_clear_map_cache).isEnabled = false
            }
        }.start()
        requireView().findViewById<TextSaoItem>(R.id.btn_clear_dsm_cache)
            .setText(Res.getString(R.string.common_computing))
        Task.singleTask {
            getDsmCacheSize()
        }.success {
            safeUI {
                requireView().findViewById<TextSaoItem>(R.id.btn_clear_dsm_cache)
                    .setText(FloatFormat.f1(it / 1024.0 / 1024.0) + " MB")
                requireView().findViewById<TextSaoItem>(R.id.btn_clear_dsm_cache).isEnabled = true
                requireView().findViewById<TextSaoItem>(R.id.btn_clear_dsm_cache)
                    .setOnClickAction {
                        clearDsmCache()
                    }
            }
        }.error {
            safeUI {
                requireView().findViewById<TextSaoItem>(R.id.btn_clear_dsm_cache).setText("N/A")
                requireView().findViewById<TextSaoItem>(R.id.btn_clear_dsm_cache).isEnabled = false
            }
        }.start()
    }

    /**
     * Saves AppConfig.USER when the view goes away, but only if the fragment still has a context.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        context?.run {
            ConfigHelper.save(this, AppConfig.USER)
        }
    }

    /**
     * Offers square metres, mu and hectares as a single list, with the current default unit
     * preselected.
     */
    private fun showAreaUnitPicker() {
        val list = ArrayList<Unit>().apply {
            add(AreaUnits.M2)
            add(AreaUnits.MU)
            add(AreaUnits.HA)
        }
        val adapter =
            SimpleTextListAdapter<Unit>().apply {
                setTextFormatter(object : TextFormatter<Unit> {
                    override fun format(item: Unit): String {
                        return item.name
                    }
                })
                setNewData(list)
                // Matches by id rather than by object, and stops at the first hit so at most one
                // row starts selected.
                for (i in 0 until itemCount) {
                    if (getItem(i)?.id == AreaUnits.getDefault().id) {
                        setSelected(i, true)
                        break
                    }
                }
            }
        ListSelectDialog().apply {
            setTitle(Res.getString(R.string.operation_setting_area_unit))
            setAdapter(adapter)
            setOnItemSelectListener(object : ListSelectDialog.OnItemSelectListener {
                override fun onSelect(selections: ArrayList<Int>) {
                    // Only the first selected index is used; its unit id is saved, the label is
                    // refreshed, and then the app restarts.
                    AreaUnits.save(this@SettingDialogFragment.context, adapter.getItem(selections[0])?.id)
                    this@SettingDialogFragment.requireView().findViewById<TextSaoItem>(R.id.btn_area_unit)
                        .setText(AreaUnits.getDefault().name)
                    AppUtil.restartApp(this@SettingDialogFragment.activity)
                }
            })
            show(this@SettingDialogFragment.parentFragmentManager, "DIALOG")
        }
    }

    private fun getMapCacheSize(): Long {
        // mkdirs makes sure the osmdroid tile cache folder exists before the database path inside
        // it is built.
        Configuration.getInstance().osmdroidTileCache.mkdirs()
        val path =
            Configuration.getInstance().osmdroidTileCache.absolutePath + File.separator + "cache.db"
        val file = File(path)
        // Only the cache.db file is measured; if it is absent the size is 0.
        return if (file.exists()) {
            file.length()
        } else {
            0L
        }
    }

    private fun getDsmCacheSize(): Long {
        // The DSM data lives in a dsm folder directly under the external storage root.
        val file = File(Environment.getExternalStorageDirectory(), "/dsm")
        return getFolderSize(file)
    }

    /**
     * Sums file lengths recursively, e.g. a folder with a 2 MB file and a subfolder holding 3 MB
     * returns 5 MB. If listFiles returns null, as for a missing folder, the exception is caught
     * and the total summed so far is returned, which is 0 for a missing root.
     */
    private fun getFolderSize(file: File): Long {
        var size: Long = 0
        try {
            file.listFiles().forEach {
                size += if (it.isDirectory) {
                    getFolderSize(it)
                } else {
                    it.length()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return size
    }

    /**
     * Disables the row and shows a cleaning label while the purge runs, so a second tap cannot
     * start another purge.
     */
    fun clearTileCache() {
        requireView().findViewById<TextSaoItem>(R.id.btn_clear_map_cache).isEnabled = false
        requireView().findViewById<TextSaoItem>(R.id.btn_clear_map_cache)
            .setText(Res.getString(R.string.operation_setting_mapcache_cleaning))
        Task.singleTask {
            // After osmdroid's SqlTileWriter purges its cache, the same file is measured again, so
            // the label shows the size that remains.
            SqlTileWriter().purgeCache()
            getMapCacheSize()
        }.success {
            safeUI {
                requireView().findViewById<TextSaoItem>(R.id.btn_clear_map_cache)
                    .setText(FloatFormat.f1(it / 1024.0 / 1024.0) + " MB")
                requireView().findViewById<TextSaoItem>(R.id.btn_clear_map_cache).isEnabled = true
            }
        }.error {
            // Unlike the failed read in onResume, a failed purge re-enables the row so the user
            // can try again.
            safeUI {
                requireView().findViewById<TextSaoItem>(R.id.btn_clear_map_cache).setText("N/A")
                requireView().findViewById<TextSaoItem>(R.id.btn_clear_map_cache).isEnabled = true
            }
        }.start()
    }

    /**
     * Uses the same disable, work, re-measure and re-enable steps as clearTileCache, but for the
     * dsm folder.
     */
    fun clearDsmCache() {
        requireView().findViewById<TextSaoItem>(R.id.btn_clear_dsm_cache).isEnabled = false
        requireView().findViewById<TextSaoItem>(R.id.btn_clear_dsm_cache)
            .setText(Res.getString(R.string.operation_setting_mapcache_cleaning))
        Task.singleTask {
            val dsmDir = File(Environment.getExternalStorageDirectory(), "/dsm")
            // Deletes the files and subfolders and then the dsm folder itself, so the following
            // size read usually finds no folder and reports 0.
            deleteDirectoryFiles(dsmDir)
            getDsmCacheSize()
        }.success {
            safeUI {
                requireView().findViewById<TextSaoItem>(R.id.btn_clear_dsm_cache)
                    .setText(FloatFormat.f1(it / 1024.0 / 1024.0) + " MB")
                requireView().findViewById<TextSaoItem>(R.id.btn_clear_dsm_cache).isEnabled = true
            }
        }.error {
            safeUI {
                requireView().findViewById<TextSaoItem>(R.id.btn_clear_dsm_cache).setText("N/A")
                requireView().findViewById<TextSaoItem>(R.id.btn_clear_dsm_cache).isEnabled = true
            }
        }.start()
    }

    /**
     * Deletes depth first: files are removed and subfolders are emptied by recursion before each
     * folder is deleted. A null or non-directory argument does nothing.
     */
    private fun deleteDirectoryFiles(directory: File?) {
        if (directory == null) return
        if (directory.exists() && directory.isDirectory) {
            if (directory.exists() && directory.isDirectory) {
                directory.listFiles().forEach {
                    if (it.isFile) {
                        it.delete()
                    } else if (it.isDirectory) {
                        deleteDirectoryFiles(it)
                    }
                }
            }
            // Runs after the loop because File.delete only removes a folder once it is empty; a
            // file that could not be deleted leaves its folder in place.
            directory.delete()
        }
    }
}
