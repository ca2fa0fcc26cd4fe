/*
 * Shows a bottom sheet listing prescription map algorithms, marks the one the logic object
 * currently uses and lets the user switch to another. Tapping a row's checker shows a loading
 * dialog and asks the logic to load that algorithm. On success the sheet records the new position,
 * redraws the list and notifies the owner. On failure it speaks and toasts an error and redraws,
 * so the previous selection returns. chosePosstion is shared by the sheet and its adapter and
 * decides which row is drawn checked.
 */
package com.ralranix.agri.operation.component.route.prescription

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xa.kit.widget.item.ListSaoItem
import com.ralranix.agri.base.fragment.BaseSheetFragment
import com.ralranix.agri.base.stysle.DividerItemDecoration
import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.operation.R
import com.ralranix.agri.prescription.model.PrescriptionAlgorithmsBean.DataBean

class ChosePrescriptionAlgorithmsBottomSheetDialog(val logic: PrescriptionLogicV2,
                                                   var types:ArrayList<DataBean.AlgorithmsBean>  //换处方图类型
):BaseSheetFragment(){

    var choseTypeCallError:((DataBean.AlgorithmsBean)->Unit)? = null
    /**
     * Called after the chosen algorithm has loaded, once the list has been redrawn with the new
     * selection.
     */
    var choseTypeCallSucessful:((DataBean.AlgorithmsBean)->Unit)? = null
    var clearTypeCall:(()->Unit)? = null
    /**
     * Index into types of the checked row, or -1 when no row is checked, for example when the
     * current algorithm name is empty or matches no item.
     */
    var chosePosstion = -1

    /**
     * Kept so that hideLoading can dismiss it and showLoading can avoid opening a second one.
     */
    private var loadingDialog: LoadingDialog? = null

    override fun getLayoutId(): Int {
        return  R.layout.operation_dialog_bottom_sheet_prescription_type
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set here, before the dialog is created, so that it takes effect.
        setStyle(STYLE_NORMAL, R.style.Base_BottomSheetDialogThemeV2)
    }

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        super.initView(inflater, container, savedInstanceState)
        // Closes the sheet without changing the selection.
        view!!.findViewById<ImageView>(R.id.back).setOnClickListener {
            dismiss()
        }
        // Preselect the algorithm currently in use (last match wins)
        logic.getCurrentAlgriothm()?.name?.apply {
            // An empty name is skipped, so it can never match an item that has an empty name.
            if(isNotEmpty()){
                for (item in types.withIndex()){
                    // Here this is the current algorithm's name, so names [A, B, A] with current A
                    // leave chosePosstion at 2.
                    if(this == item.value.name){
                        chosePosstion = item.index
                    }
                }
            }
        }

        // The adapter is attached after the preselection so that the first binding already sees
        // chosePosstion.
        view!!.findViewById<RecyclerView>(R.id.prescription_algorithm_recycler).apply {
            val linearLayoutManager = LinearLayoutManager(this.context)
            linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
            layoutManager = linearLayoutManager
            adapter = TypesAdapter(types)
            addItemDecoration(
                DividerItemDecoration(
                    context,
                    1,
                    ContextCompat.getColor(context, R.color.base_color_divider),
                    true
                )
            )
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        // A dim amount of zero leaves the screen behind the sheet undimmed. The safe calls skip
        // this if no dialog or window exists yet.
        dialog?.window?.setDimAmount(0f)
    }

    /**
     * An inner class, so it reads and writes the sheet's chosePosstion and calls logic directly.
     */
    inner class TypesAdapter(val types:ArrayList<DataBean.AlgorithmsBean>):RecyclerView.Adapter<TypesAdapter.TyperViewHolder>(){

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TyperViewHolder {
            val itemView = LayoutInflater.from(context).inflate(R.layout.operation_dialog_bottom_sheet_prescription_type_item,parent,false)
            return TyperViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return types.size
        }

        override fun onBindViewHolder(holder: TyperViewHolder, position: Int) {
            // A row is drawn checked only when its position equals chosePosstion.
            holder.init(position,chosePosstion,types[position])
        }

        inner class TyperViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
            val typeItem = itemView.findViewById<ListSaoItem>(R.id.type_item)
            fun init(index:Int,choseIndex:Int,bean : DataBean.AlgorithmsBean){
                typeItem.setChecked(index == choseIndex)
                typeItem.setTitle(bean.chineseName)
                typeItem.setDescription(bean.description)
                typeItem.setCheckerClickAction {
                    // The tapped row is checked at once, before loading finishes.
                    typeItem.setChecked(true)
                    if(typeItem.getChecked()){
                        showLoading("正在为您加载"+bean.chineseName+"数据")
                        // Both callbacks wrap their view work in safeUI.
                        logic.getCurrentBean(bean,{
                            safeUI {
                                hideLoading()
                                chosePosstion = index
                                // Redrawing every row clears the check on the previously selected
                                // row.
                                notifyDataSetChanged()
                                choseTypeCallSucessful?.invoke(bean)
                            }
                        },{
                            safeUI {
                                hideLoading()
                                getKit().speak("加载处方图数据失败请重试")
                                getKit().showToast(it.message.toString())
                                // chosePosstion has not changed, so this redraw removes the early
                                // check from the tapped row and puts it back on the previous row.
                                notifyDataSetChanged()
                            }
                        })
                    }else{
                        chosePosstion = -1
                        clearTypeCall?.invoke()
                        logic.clearAlgriothm()
                    }
                }
            }
        }
    }

    fun showLoading(message:String){
        // A new dialog is created only when no dialog is added or visible. A second tap during
        // loading therefore keeps the first message.
        if(loadingDialog?.isAdded != true && loadingDialog?.isVisible != true){
            loadingDialog = LoadingDialog().setMessage(message)
            loadingDialog?.show(childFragmentManager)
        }
    }

    fun hideLoading(){
        // Does nothing if showLoading was never called.
        loadingDialog?.dismiss()
    }
}
