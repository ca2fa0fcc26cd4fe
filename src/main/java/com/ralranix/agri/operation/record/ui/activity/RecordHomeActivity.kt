/*
 * Opens a database for the signed-in user, shows the day view, and clears every table of that
 * database whenever the activity stops.
 */
package com.ralranix.agri.operation.record.ui.activity

import android.os.Bundle

import com.xa.kit.util.MD5Util
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.base.util.StatusBarUtil
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.record.R
import com.ralranix.agri.operation.record.db.RecordDataBase
import com.ralranix.agri.operation.record.ui.fragment.DayFragment

class RecordHomeActivity: RecordBaseActivity(){
    override fun getLayoutId(): Int {
        return R.layout.operation_record_activity_home
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBarColor(this,getUiHelper().getColor(R.color.base_color_background))
        StatusBarUtil.setStatusBarStyle(this,true)
        // The database is opened before the first fragment is put into the content frame.
        initDB()
        val fragment = DayFragment()
        fragmentKit.replaceFragment(R.id.fl_main_content,fragment)
    }

    private fun initDB(){
        val guid = AccountManager.getInstance().user.guid
        // The name comes from the MD5 of the user's guid, so each guid maps to its own database
        // name.
        RecordDataBase.inti(applicationContext,"operation_record_${MD5Util.getMD5(guid)}")
    }

    override fun onStop() {
        super.onStop()
        // Table clearing runs inside a started Task rather than directly in onStop, and a failure
        // is only printed.
        Task.singleTask({
            try{
                RecordDataBase.getDB().clearAllTables()
            }catch (e:Exception){
                e.printStackTrace()
            }
        }).start()

    }
}
