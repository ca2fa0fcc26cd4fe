/*
 * Shows a dialog where the user picks an algorithm type from a wrapping Flexbox list and sees a
 * preview image for one fixed map rectangle. Clicking a type shows its description and asks
 * PreviewPrescriptionLogic for the image URL. The logic reports back through three callbacks that
 * this dialog installs, and each one moves to the UI thread to drive a progress dialog, a toast or
 * a Glide load. After an image is shown, the selected type name is passed on through
 * callChoseType.
 */
package com.ralranix.agri.prescription.dialog.preview

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.ralranix.agri.prescription.R

/**
 * 预览处方图的对话框
 */
class PreviewPrescriptionDialog(
    context: Activity,
    val visualAlgorithms: List<TypeBean>,
    val rectangleBean: RectangleBean
) :
    Dialog(context) {

    class TypeBean(val typeName: String, val typeDescribe: String)

    /**
     * Map bounds, user ID and map level, sent unchanged with every image request.
     */
    class RectangleBean(
        val minX: Double,
        val maxX: Double,
        val minY: Double,
        val maxY: Double,
        val userID: String,
        val mapLevel: Int

    )

    val logic: PreviewPrescriptionLogic = PreviewPrescriptionLogic(rectangleBean)

    private val loadingDialog =ProgressDialog(context)

    /**
     * Optional listener that receives the type name after each successful image display, whether
     * from cache or network.
     */
    var callChoseType: ((String) -> Unit)? = null

    init {
        val parentView = layoutInflater.inflate(R.layout.dialog_preview_prescription, null)
        val typeRv: RecyclerView = parentView.findViewById(R.id.type_rv)
        val showIv: ImageView = parentView.findViewById(R.id.show_iv)
        val descTv: TextView = parentView.findViewById(R.id.desc_tv)
        val layoutManager = FlexboxLayoutManager(context)
        layoutManager.apply {
            flexDirection = FlexDirection.ROW
            justifyContent = JustifyContent.FLEX_START
            flexWrap = FlexWrap.WRAP
        }
        typeRv.layoutManager = layoutManager

        val typeAdapter = VisualAlgorithmsAdapter(visualAlgorithms, context)
        typeAdapter.checkCall = { bean ->
            descTv.text = bean.typeDescribe
            //请求图片
            val typeName = bean.typeName
            logic.getPicUrl(typeName)
        }
        typeRv.adapter = typeAdapter
        // These callbacks may be invoked off the main thread, so each one posts its view work
        // through runOnUiThread.
        logic.picUrlCall = { picUrl ->
            context.runOnUiThread {
                // A cache hit calls back without loadingNet ever showing the progress dialog,
                // hence the isShowing check.
                if (loadingDialog.isShowing) loadingDialog.hide()
                Glide.with(context).load(picUrl).into(showIv)
                logic.currentVisualAlgorithms?.let {
                    callChoseType?.invoke(it)
                }
            }
        }
        logic.loadingNet = {
            context.runOnUiThread {
                loadingDialog.show()
            }
        }
        logic.loadingNetError = { errorMessage ->
            context.runOnUiThread {
                loadingDialog.hide()
                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show()
            }
        }
        setContentView(parentView)
    }

    override fun dismiss() {
        // The progress dialog is only hidden elsewhere, so it is dismissed here together with this
        // dialog.
        loadingDialog.dismiss()
        super.dismiss()
    }

    override fun show() {
        super.show()
        //设置显示的大小
        window.let {
            val attributes = it.attributes
            attributes.width = context.resources.getDimensionPixelOffset(R.dimen.preview_dialog_w)
            attributes.height = context.resources.getDimensionPixelOffset(R.dimen.preview_dialog_H)
            it.attributes = attributes
            it.setBackgroundDrawableResource(R.drawable.dialog_preview_prescription_bg)
        }
    }
}
