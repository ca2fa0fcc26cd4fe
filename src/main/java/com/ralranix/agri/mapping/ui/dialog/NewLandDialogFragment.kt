/*
 * Collects a name, land type and land source for a new survey land, saves it locally with status
 * INIT and opens MappingActivity to record its boundary. A second path copies an existing land: an
 * EditTextDialog takes a numeric id, LandViewModel queries that land, and the result is saved as a
 * fresh local record owned by the current user. Both save paths write through
 * dataRepo.insertLandV5 on a disk-IO executor, so the writes run off the main thread. The fragment
 * then starts the activity or dismisses itself without waiting for the write to finish.
 * landViewModel is assigned in initData and must exist before any copy query runs.
 */
package com.ralranix.agri.mapping.ui.dialog

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.base.fragment.BaseDialogFragment
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.base.widget.dialog.EditTextDialog
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.app.AppExecutors
import com.ralranix.agri.mapping.mapping.enums.LandEnum
import com.ralranix.agri.mapping.mapping.enums.LandSourceEnum
import com.ralranix.agri.mapping.model.SurveyLand
import com.ralranix.agri.mapping.server.ServerRegistry
import com.ralranix.agri.mapping.ui.activity.MappingActivity
import com.ralranix.agri.mapping.ui.viewmodel.LandViewModel
import com.ralranix.agri.mapping.utils.LocalMappintOption
import com.ralranix.agri.mapping.mapping.enums.LandStatusEnum
import com.ralranix.agri.mapping.utils.LandFactory
import com.ralranix.cloud.agri.model.LandBean
import com.ralranix.cloud.util.RequestState
import java.util.UUID

class NewLandDialogFragment : BaseDialogFragment() {

    private lateinit var landNameEt: EditText
    private lateinit var landTypeRg: RadioGroup
    private lateinit var landSourceRg: RadioGroup
    private lateinit var confirmBtn: Button
    private lateinit var tagMagicToolTv:TextView
    private lateinit var newLandByMagicBtn: Button

    private lateinit var landViewModel: LandViewModel

    var onLandCreateListener: OnLandCreateListener? = null

    override fun getLayoutId(): Int = R.layout.mapping_dialog_new_land

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        // Makes this dialog fill the screen.
        fullScreen = true
        topBar.setTitleTextColor(uiHelper.getColor(R.color.base_color_text))
        landNameEt = container.findViewById(R.id.mapping_et_new_land_name)
        confirmBtn = container.findViewById(R.id.mapping_btn_new_land_confirm)
        landTypeRg = container.findViewById(R.id.mapping_rg_new_land_type)
        landSourceRg = container.findViewById(R.id.mapping_rg_new_land_source)
        tagMagicToolTv = container.findViewById(R.id.mapping_tv_new_land_tag_magic_tool)
        newLandByMagicBtn = container.findViewById(R.id.mapping_btn_new_land_new_land_by_magic)
        // Preselects a type and a source so newLand always finds a checked button.
        landTypeRg.check(R.id.mapping_rb_new_land_type_stander)
        landSourceRg.check(R.id.mapping_rb_new_land_source_rover)
    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        confirmBtn.setOnClickListener {

            // A blank or whitespace-only name stops the flow here, with a toast and nothing saved.
            if (checkRouteInfoFill()) {
                val newLand = newLand()
                saveRoute(newLand)
                // The land guid is passed on right away, while the insert in saveRoute may still
                // be running on the IO thread.
                goRecord(newLand.fieldGuid)
                dismiss()
            }
        }
        newLandByMagicBtn.setOnClickListener {
            openCopyLandByIdDialog()
        }
    }

    private fun openCopyLandByIdDialog() {
        val dialog = EditTextDialog()
        dialog.setInputType(InputType.TYPE_CLASS_NUMBER)
        dialog.title = "拷贝地块"
        dialog.setOnApplyListener(object :EditTextDialog.OnApplyListener{
            override fun onApply(text: String) {
                try{
                    // Non-numeric text or a value outside the Long range throws here and only
                    // shows a toast. The dialog stays open and no query is made.
                    val toLong = text.toLong()
                    queryLandById(toLong)

                }catch (e:Exception){
                    kit.showToast("输入id不合法")
                    e.printStackTrace()
                }
            }
        })

        dialog.show(fragmentManager)

    }

    /**
     * Each call observes a new LiveData and creates its own loading dialog. The isAdded checks
     * stop the loading dialog from being shown twice or dismissed when it was never shown.
     */
    private fun queryLandById(id:Long) {
        val loadingDialog = Dialogs.loading("正在拷贝地块")
        landViewModel.queryLand(id).observe(this, Observer{
            when( it?.state){
                RequestState.LOADING->{
                    if(!loadingDialog.isAdded){
                        loadingDialog.show(fragmentManager)
                    }
                }
                RequestState.FAIL->{
                    kit.showToast("地块拷贝失败")
                    if(loadingDialog.isAdded){
                        loadingDialog.dismiss()
                    }
                    // Closes this dialog after a failed copy as well as after a successful one.
                    dismiss()
                }
                RequestState.SUCCESS->{

                    val data = it.data
                    // A SUCCESS state with no land data is handled as a failure, but the dialog
                    // still closes below.
                    if(data==null){
                        kit.showToast("地块拷贝失败")
                    }else{
                        saveLand(data)
                    }

                    if(loadingDialog.isAdded){
                        loadingDialog.dismiss()
                    }
                    dismiss()
                }
                else -> {}
            }
        })
    }

    /**
     * Changes the fetched bean in place on the IO thread so that it is stored as a new record. It
     * gets a new random guid, an id of 0, the current user's guid, and a fresh create time and
     * modify time.
     */
    private fun saveLand(landBean: LandBean) {
        AppExecutors().diskIO().execute {
            landBean.guid = UUID.randomUUID().toString()
            landBean.id = 0
            landBean.user_uid = AccountManager.getInstance().user.guid
            landBean.create_at = System.currentTimeMillis()
            landBean.extends.modify_at = System.currentTimeMillis()
            val data = LandFactory.createLandV5Data(landBean)
            data.status = LandStatusEnum.INIT.type
            ServerRegistry.getInstance().dataRepo.insertLandV5(data)
        }
    }

    /**
     * Converts the survey land to its stored form and inserts it with status INIT on the disk-IO
     * executor, so it never blocks the click handler.
     */
    private fun saveRoute(surveyLand: SurveyLand) {
        ServerRegistry.getInstance().appExecutors.diskIO().execute {
            val landV5Data = LandFactory.createLandV5Data(surveyLand)
            landV5Data.status = LandStatusEnum.INIT.type
            ServerRegistry.getInstance().dataRepo.insertLandV5(landV5Data)
        }

    }

    override fun initData(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        title = getString(R.string.mapping_dialog_title_new_land)
        landViewModel = ViewModelProviders.of(this).get(LandViewModel::class.java)
    }

    /**
     * Notifies onLandCreateListener before it builds and starts the MappingActivity intent.
     */
    private fun goRecord(fieldGuid: String?) {
        onLandCreateListener?.onLandCreate()
        val intent = Intent(context, MappingActivity::class.java)


        // Bundle.getDouble returns 0.0 for a missing key, so these fallback values apply only when
        // the fragment has no arguments bundle at all.
        val lat = arguments?.getDouble("lat") ?: 23.142234
        val lng = arguments?.getDouble("lng") ?: 113.345353453
        val level = arguments?.getDouble("level") ?: 18.0

        intent.putExtra("land_guid", fieldGuid)
        intent.putExtra("land_edit_type", 1)
        intent.putExtra("lat", lat)
        intent.putExtra("lng", lng)
        intent.putExtra("level", level)
        startActivity(intent)
    }

    private fun newLand(): SurveyLand {

        // Any checked id not listed here, including none at all, maps to RTK. The type switch
        // below falls back to STANDER in the same way.
        val landSourceType = when (landSourceRg.checkedRadioButtonId) {
            R.id.mapping_rb_new_land_source_rover -> LandSourceEnum.RTK
            R.id.mapping_rb_new_land_source_hmap -> LandSourceEnum.HMAP

            else -> LandSourceEnum.RTK
        }

        val landType = when (landTypeRg.checkedRadioButtonId) {
            R.id.mapping_rb_new_land_type_stander -> LandEnum.STANDER
            R.id.mapping_rb_new_land_type_spot -> LandEnum.SPOT
            R.id.mapping_rb_new_land_type_custom -> LandEnum.CUSTOM
            else -> LandEnum.STANDER
        }

        val name = landNameEt.text.toString().trim()
        val userId = AccountManager.getInstance().user.guid
        val surveyLand = SurveyLand.newInstance(name, userId, landType, landSourceType)


        // Copies the locally stored spray width and safety distances into the new land, so each
        // new land starts from the current saved options.
        val option = LocalMappintOption.load(requireContext())
        surveyLand.extends.sprayWidth = option.sprayWidth
        surveyLand.extends.boundSafeDistance = option.boundSafeDistance
        surveyLand.extends.obstacleBoundSafeDistance = option.obstacleBoundSafeDistance
        surveyLand.extends.noSprayBoundSafeDistance = option.noSprayBoundSafeDistance

        return surveyLand
    }

    /**
     * Trims the name before checking it, so an entry such as "   " counts as empty.
     */
    private fun checkRouteInfoFill(): Boolean {

        val name = landNameEt.text.toString().trim()
        if (name.isEmpty()) {
            val string = getString(R.string.mapping_new_land_warning_name_empty)
            kit.showToast(string)
            return false
        }
        return true
    }

    interface OnLandCreateListener {
        fun onLandCreate()
    }
}
