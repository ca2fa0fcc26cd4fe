/*
 * Edits a list of numeric debug values on a Uav. onResume reads the entry names from a CSV file on
 * external storage in a SimpleTask. If uav.xinchenDebug already has entries, it shows those cached
 * values. If the cache is empty, it calls refreshData, which reads the values from the vehicle
 * page by page, writes them into the adapter rows and copies the rows back into the cache.
 * Pull-down refresh also calls refreshData. Tapping a row opens a numeric input, and saveData
 * sends the entered value to the vehicle under that row's index.
 */
package com.ralranix.agri.operation.component.uav.detail.module

import android.os.Bundle
import android.os.Environment
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.xa.xdk.common.Res
import com.ralranix.agri.base.widget.dialog.EditTextDialog
import com.ralranix.agri.common.executor.SimpleTask
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.XinChenDebug
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.agri.operation.view.dialog.BaseFullWindowDialogFragment
import com.ralranix.agri.operation.view.recyclerview.DividerItemDecoration
import java.io.File

class XinChenDebugDialog : BaseFullWindowDialogFragment() {

    /**
     * Every task reads this field. While it is null, onResume shows only the names, and every read
     * or write ends in the error path.
     */
    var uav: Uav? = null
    /**
     * A row's position is the index sent to the vehicle by saveData, and refreshData fills the
     * rows in that same order.
     */
    val itemAdapter = ItemAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is handed to the base class before its onCreateView builds and returns the
        // view.
        setContentView(inflater, R.layout.operation_debug_xinchen)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle("欣辰DEBUG")
        val context = view.context
        itemAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                val item = adapter.getItem(i)
                if (item is XinChenItem) {
                    val dialog = EditTextDialog()
                    dialog.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                    dialog.title = item.title
                    dialog.text = item.value.toString()
                    dialog.setOnApplyListener(object : EditTextDialog.OnApplyListener {
                        override fun onApply(text: String) {
                            // The clicked position i becomes the parameter index. This means the
                            // row order has to match the order of values on the vehicle.
                            saveData(text, i)
                        }
                    })
                    dialog.show(fragmentManager)
                }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rv_items).setAdapter(itemAdapter)
        requireView().findViewById<RecyclerView>(R.id.rv_items).setLayoutManager(LinearLayoutManager(context, RecyclerView.VERTICAL, false))
        requireView().findViewById<RecyclerView>(R.id.rv_items).addItemDecoration(DividerItemDecoration(context, RecyclerView.VERTICAL, OperationRes.getColor(R.color.operation_color_divider)))
        val refreshViewHolder = BGANormalRefreshViewHolder(context, false)
        refreshViewHolder.setPullDownRefreshText("下拉更新")
        refreshViewHolder.setRefreshingText(Res.getString(R.string.operation_0320_11))
        refreshViewHolder.setReleaseRefreshText("更新完毕")
        requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).setRefreshViewHolder(refreshViewHolder)
        // Only pull-down refresh is handled. Returning false turns down load-more.
        requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).setDelegate(object : BGARefreshLayout.BGARefreshLayoutDelegate {
            override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout) {
                refreshData()
            }

            override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout): Boolean {
                return false
            }
        })
    }

    private fun saveData(text: String, index: Int) {
        object : SimpleTask<Void, Boolean>() {
            override fun run(): Boolean {
                // Empty text fails before parsing. As with every other error thrown in run,
                // onError then shows only the generic failure toast.
                if (text.isEmpty()) {
                    throw RuntimeException("输入数据不能为空")
                }
                try {
                    // toFloat throws NumberFormatException on input such as "1.2.3". The catch
                    // below rethrows it as a RuntimeException, so it takes the same error path.
                    val value = text.toFloat()
                    val uav = uav ?: throw RuntimeException("No UAV")
                    val session = SessionManager.getLocalSession() ?: throw RuntimeException("No Session")
                    val endPoint = uav.localEndpoint ?: throw RuntimeException("No EndPoint")
                    val cmd = CommandManager.fcCommand.setXinChenDebugData(XinChenDebug.SetData.Param(index, value))
                    // The command goes to the uav's local endpoint with retry(3) and
                    // timeout(1000). A missing result is thrown as an error.
                    val result = session.call(cmd).setTo(endPoint).retry(3).timeout(1000).execute().result
                            ?: throw RuntimeException("No Result")
                    // A nonzero result code counts as success, and only then is the cached value
                    // updated. The bounds check stops an index past the cache from throwing. For
                    // example, index 5 with an empty cache leaves the cache alone but still
                    // returns true.
                    if (result.result != 0 && index < uav.xinchenDebug.size) {
                        uav.xinchenDebug[index].value = value
                    }
                    return result.result != 0
                } catch (e: NumberFormatException) {
                    throw RuntimeException("输入数据格式不正确")
                }
            }
        }.onSuccess(object : SimpleTask.Action<Boolean?> {
            override fun call(b: Boolean?) {
                // These callbacks can arrive after the dialog is detached, so isAdded guards all
                // UI work here and in the other callbacks.
                if (!isAdded) return
                if (b != true) {
                    KitUtil.showErrorToast("修改失败")
                    return
                }
                KitUtil.showSuccessToast("修改成功")
                // The row shows the new value because the adapter rows and uav.xinchenDebug hold
                // the same XinChenItem objects, which refreshData and onResume arrange.
                itemAdapter.notifyDataSetChanged()
            }
        }).onError(object : SimpleTask.Action<Throwable?> {
            override fun call(throwable: Throwable?) {
                if (!isAdded) return
                KitUtil.showErrorToast("修改失败")
            }
        }).start()
    }

    override fun onResume() {
        super.onResume()
        object : SimpleTask<Unit, List<XinChenItem>>() {
            override fun run(): List<XinChenItem> {
                val params = ArrayList<XinChenItem>()
                var line = 0
                // The second column of each CSV line is the entry name. A line with fewer than two
                // columns aborts the whole load. A line whose name is "name" is skipped but still
                // counted, so a line number in an error starts from 0 and includes that line. For
                // example, " 1, gain " adds "gain".
                for (text in File(Environment.getExternalStorageDirectory().absolutePath, "/xag/debug/xinchen/vehicle_params.csv").readLines()) {
                    val data = text.split(",")
                    if (data.size < 2) {
                        throw RuntimeException("行$line 格式数据不正确")
                    }
                    val dataKey = data[1].trim()
                    if (dataKey != "name")
                        params.add(XinChenItem(dataKey))
                    line++
                }
                return params
            }
        }.onSuccess(object : SimpleTask.Action<List<XinChenItem>?> {
            override fun call(xinChenItems: List<XinChenItem>?) {
                if (!isAdded) return
                if (xinChenItems != null) {
                    // The CSV names are shown first. When the cache already has entries, the
                    // cached list replaces them, so the CSV rows are kept only when the cache is
                    // empty.
                    itemAdapter.setNewData(xinChenItems)
                    val uav = uav
                    if (uav != null) {
                        if (uav.xinchenDebug.size == 0) {
                            // refreshData fills these CSV rows in place.
                            refreshData()
                        } else {
                            itemAdapter.setNewData(uav.xinchenDebug)
                            itemAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        }).onError(object : SimpleTask.Action<Throwable?> {
            override fun call(throwable: Throwable?) {
                // A failed load is only logged, and the list stays empty.
                throwable?.printStackTrace()
                if (!isAdded) return
            }
        }).start()
    }

    /**
     * Reads pages starting at 0 until the totalPage of the latest reply is reached or 15 pages
     * have been read. Each page's byte array must have exactly the reported size and is decoded as
     * size / 4 floats in order. For example, size 40 gives 10 floats, and with size 42 the last 2
     * bytes are not read. Any error discards every page read so far.
     */
    private fun refreshData() {
        object : SimpleTask<Void, List<Float>>() {
            override fun run(): List<Float> {
                val session = SessionManager.getLocalSession() ?: throw RuntimeException("No Session")
                val endPoint = uav?.localEndpoint ?: throw RuntimeException("No EndPoint")
                val result = ArrayList<Float>()
                var page = 0
                var readCount = 0
                var totalPage: Int
                do {
                    val cmd = CommandManager.fcCommand.getXinChenDebugData(XinChenDebug.GetData.Param(page))
                    val _result = session.call(cmd).setTo(endPoint).retry(3).timeout(500).execute().result
                            ?: throw RuntimeException("No Result")
                    // The reply must echo the requested page number, or the whole read fails.
                    if (_result.currPage != page) throw RuntimeException("读取分页数据错误")
                    val data = _result.data ?: throw RuntimeException("Data为NULL")
                    val size = _result.size
                    if (data.size != size) {
                        throw RuntimeException("Data与Size不匹配")
                    }
                    val bufferConverter = BufferConverter(data)
                    for (i in 0 until size / 4) {
                        result.add(bufferConverter.float)
                    }
                    totalPage = _result.totalPage
                    page++
                    readCount++
                } while (page < totalPage && readCount < 15) //小于总页数继续读取，最多读取15页
                return result
            }
        }.onSuccess(object : SimpleTask.Action<List<Float>> {
            override fun call(floats: List<Float>) {
                if (!isAdded) return
                val data = itemAdapter.data
                // Values are written only when there are no more floats than rows. For example, 12
                // floats for 10 rows change nothing, while 8 floats fill rows 0 to 7 and leave the
                // rest unchanged. The cache is then replaced with a copy of the row list that
                // holds the same item objects.
                if (floats.size <= data.size) {
                    var i = 0
                    for (aFloat in floats) {
                        data[i++].value = aFloat
                    }
                    itemAdapter.notifyDataSetChanged()
                    val items = ArrayList(data)
                    uav?.xinchenDebug?.clear()
                    uav?.xinchenDebug?.addAll(items)
                }
                // The refresh indicator is ended and the success toast shown even when nothing was
                // written. This also happens when the read started from onResume rather than from
                // a pull.
                requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).endRefreshing()
                KitUtil.showSuccessToast("读取成功")
            }
        }).onError(object : SimpleTask.Action<Throwable> {
            override fun call(throwable: Throwable) {
                if (!isAdded) return
                // The rows are redrawn, but the values they already held are kept.
                requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).endRefreshing()
                itemAdapter.notifyDataSetChanged()
                KitUtil.showErrorToast("读取失败, " + throwable.message)
            }
        }).start()
    }

    /**
     * Each row shows the title and the value as Float.toString.
     */
    inner class ItemAdapter : BaseQuickAdapter<XinChenItem, BaseViewHolder>(R.layout.operation_debug_xinchen_item) {
        override fun convert(helper: BaseViewHolder, item: XinChenItem) {
            helper.setText(R.id.tv_title, item.title)
            helper.setText(R.id.tv_value, item.value.toString())
        }
    }
}
