/*
 * Shows a bottom sheet menu with item id 1 for mapping and id 2 for AI lands, then dispatches on
 * the clicked id. Id 1 calls the activity's newLand(), and id 2 opens AILandActivity. The branch
 * for id 3 imports lands from a JSON file in a background task.
 */
package com.ralranix.agri.mapping.ui.activity

import android.content.Intent
import android.view.View
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.base.widget.bottomsheet.MenuSheetItem
import com.ralranix.agri.base.widget.bottomsheet.SimpleSheetMenu
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.mapping.enums.LandStatusEnum
import com.ralranix.agri.mapping.server.ServerRegistry
import com.ralranix.agri.mapping.utils.LandFactory
import com.ralranix.agri.mapping.utils.imports.xsas.XSASFileConverterStandard
import java.io.File

/**
 * 新建地块按钮点击：弹出新建地块菜单（测绘 / AI 地块）
 */
class NewLandMenuListener(private val activity: LandsActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // 展示弹窗菜单
        SimpleSheetMenu.of(activity)
            .setTitle(activity.getString(R.string.mapping_lands_new_land))
            .addItem(1, MenuSheetItem(activity, activity.getString(R.string.mapping_lands_mapping), activity.getString(R.string.mapping_lands_mapping_description)))
            .addItem(2, MenuSheetItem(activity, activity.getString(R.string.mapping_lands_ai_land), activity.getString(R.string.mapping_lands_ai_land_description), true))
            .onItemClick {
                when (it.id) {
                    1 -> {
                        activity.newLand()
                    }

                    2 -> {
                        // The Intent uses the application context, but the activity itself starts
                        // it, so no new-task flag is needed.
                        val intent = Intent(activity.applicationContext, AILandActivity::class.java)
                        activity.startActivity(intent)
                    }

                    3 -> {
                        Task.singleTask {
                            // The file is converted for the current user's guid. Each resulting
                            // land becomes a V5 data record marked with INIT status and is
                            // inserted into the repository one at a time.
                            val list = XSASFileConverterStandard().convert(AccountManager.getInstance().user.guid, File("/sdcard/xag/debug/大中地块数据.json"))
                            for (land in list) {
                                val data = LandFactory.createLandV5Data(land)
                                data.status = LandStatusEnum.INIT.type
                                ServerRegistry.getInstance().dataRepo.insertLandV5(data)
                            }
                        }.start()
                    }
                }
            }
            .show()
    }
}
