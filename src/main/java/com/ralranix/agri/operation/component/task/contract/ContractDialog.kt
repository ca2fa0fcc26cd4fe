/*
 * Shows a full-screen list of the user's contracts from the local database, with search, create,
 * edit, share and delete, and pulls server changes into that database page by page. initView sets
 * up the pull-to-refresh header and the list, and initData subscribes to the view model's list and
 * then starts a refresh. The refresh delegate calls syncContract unless syncContract itself
 * started the refresh, which the refreshFromSync flag tracks. Tapping an item passes its guid to
 * the callback set by onContractClick and closes the dialog, and each item's "more" button opens a
 * bottom sheet that routes to share or delete.
 */
package com.ralranix.agri.operation.component.task.contract

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.a2.dorravia.util.SoftInputUtils
import com.xa.xdk.common.Res
import com.xa.xdk.common.WXHelper
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.auth.util.AuthErrorHandler
import com.ralranix.agri.base.adapter.OnItemTouchEventListener
import com.ralranix.agri.base.adapter.decoration.ItemSpaceDecoration
import com.ralranix.agri.base.fragment.BaseDialogFragment
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.common.exception.message.ExceptionMessage
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.utils.GsonFactory
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.db.ProfileUtil
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.db.db.personal.entity.ContractEntity
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.view.menu.BottomSheet
import com.ralranix.agri.operation.view.menu.BottomSheetItem
import com.ralranix.agri.operation.view.menu.IconTextBottomSheetItem
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.agri.exception.AuthApiException
import com.ralranix.cloud.agri.model.ContractRequestBody
import com.ralranix.cloud.agri.model.ContractsBean
import com.ralranix.cloud.agri.model.NewContractBody
import com.ralranix.cloud.util.XARequest
import com.dorravia.support.design.dialog.ConfirmDialogFragment
import com.dorravia.support.design.dialog.DialogActionCallback
import com.dorravia.support.design.dialog.XDialogFragment

class ContractDialog : BaseDialogFragment() {
    /**
     * Set through onContractClick and given the guid of the tapped contract; when it is null, a
     * tap only dismisses the dialog.
     */
    private var onContractClickAction: ((String) -> Unit)? = null

    /**
     * True only while syncContract calls beginRefreshing, so it only blocks a delegate callback
     * that runs inside that call, and keeps the delegate from starting a second sync.
     */
    private var refreshFromSync = false

    override fun getLayoutId() = R.layout.operation_contract

    private val adapter by lazy { ContractListAdapter() }

    /**
     * Scoped to this fragment, so the same view model instance backs both the full list and search
     * results.
     */
    private val viewModel: ContractLandViewModel by lazy {
        ViewModelProviders.of(this).get(ContractLandViewModel::class.java)
    }

    /**
     * Uses requireView, so the layout must already be inflated when this runs.
     */
    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        fullScreen = true
        topBarVisible = false
        BGANormalRefreshViewHolder(container.context, false).apply {
            setPullDownRefreshText(resources.getString(R.string.swipe_refresh))
            setRefreshingText(resources.getString(R.string.refreshing))
            setReleaseRefreshText(resources.getString(R.string.release_refresh))
            requireView().findViewById<BGARefreshLayout>(R.id.operation_contract_list_refresh_layout).setRefreshViewHolder(this)
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(container.context)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(ItemSpaceDecoration(KitUtil.dp2px(8f)))
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // Resets the search box so the dialog opens with empty, unfocused search text and the
        // cancel button hidden.
        onSearchTextInputEnd()
    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageButton>(R.id.btn_back).setOnClickListener { dismiss() }
        requireView().findViewById<Button>(R.id.btn_new).setOnClickListener { onNewContract() }
        // The cancel button is visible only while the search field has focus, and losing focus
        // also hides the soft keyboard.
        requireView().findViewById<AppCompatEditText>(R.id.et_search).setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                requireView().findViewById<TextView>(R.id.btn_search_cancel).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.btn_search_cancel).visibility = View.GONE
                SoftInputUtils.hideInput(requireView().findViewById<AppCompatEditText>(R.id.et_search))
            }
        }
        // Only the search IME action is handled. Trimmed empty text returns false, so the action
        // is not consumed. Non-empty text runs the search, hides the keyboard and consumes the
        // action. Any other action falls through to false.
        requireView().findViewById<AppCompatEditText>(R.id.et_search).setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    val searchText = requireView().findViewById<AppCompatEditText>(R.id.et_search).text.toString().trim()
                    if (searchText.isEmpty()) {
                        return@setOnEditorActionListener false
                    } else {
                        search(searchText)
                        SoftInputUtils.hideInput(requireView().findViewById<AppCompatEditText>(R.id.et_search))
                        return@setOnEditorActionListener true
                    }
                }
            }
            false
        }
        // Clears and unfocuses the field, then calls search with a null key.
        requireView().findViewById<TextView>(R.id.btn_search_cancel).setOnClickListener {
            onSearchTextInputEnd()
            search(null)
        }
        // Load-more is refused by returning false, so only pull-down refresh triggers work here.
        requireView().findViewById<BGARefreshLayout>(R.id.operation_contract_list_refresh_layout).setDelegate(object : BGARefreshLayout.BGARefreshLayoutDelegate {
            override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
                return false
            }

            override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
                if (!refreshFromSync) {
                    syncContract()
                }
            }
        })
        // getItemAt can return null for a position, and in that case both handlers do nothing.
        adapter.setOnItemTouchEventListener(object : OnItemTouchEventListener {
            override fun onItemClick(view: View, position: Int) {
                val contractEntity = adapter.getItemAt(position)
                contractEntity?.let {
                    onContractClickAction?.invoke(it.guid)
                    dismiss()
                }
            }

            override fun onItemChildClick(view: View, position: Int) {
                val contractEntity = adapter.getItemAt(position)
                contractEntity?.let {
                    when (view.id) {
                        R.id.btn_more -> {
                            // The ids given to the items (2 and 3) are what the onClick below
                            // switches on: 2 shares via WeChat and 3 asks to delete.
                            BottomSheet.ofMenu(context)
                                    .addItem(IconTextBottomSheetItem(context, 2)
                                            .setIcon(R.drawable.base_ic_menu_share)
                                            .setTitle(resources.getString(R.string.share_task)))
                                    .addItem(IconTextBottomSheetItem(context, 3)
                                            .setIcon(R.drawable.base_ic_menu_delete)
                                            .setTitle(resources.getString(R.string.delete_task)))
                                    .setOnItemClickListener(object : BottomSheetItem.OnClickListener {
                                        override fun onClick(item: BottomSheetItem) {
                                            when (item.getId()) {
                                                1 -> {
                                                    editContract(contractEntity)
                                                }
                                                2 -> {
                                                    shareContractByWX(contractEntity)
                                                }
                                                3 -> {
                                                    deleteContract(contractEntity)
                                                }
                                            }
                                        }

                                    })
                                    .show()
                        }
                        else -> {}
                    }
                }
            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                return false
            }

        })
    }

    /**
     * Subscribing first shows whatever is already stored locally. beginRefreshing then fires the
     * delegate with refreshFromSync false, which starts syncContract.
     */
    override fun initData(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        loadContracts()
        requireView().findViewById<BGARefreshLayout>(R.id.operation_contract_list_refresh_layout).beginRefreshing()
    }

    /**
     * Each call observes the LiveData returned for this key with the fragment as owner, and
     * replaces the adapter's list on every emission.
     */
    private fun search(key: String?) {
        viewModel.searchContract(key).observe(this, Observer {
            adapter.submitList(it)
        })
    }

    /**
     * The add form is shown as a child fragment, and a successful create triggers a sync so the
     * new contract arrives from the server.
     */
    private fun onNewContract() {
        val f = ContractAddFragment()
        f.setOnCreateContractListener(object : ContractAddFragment.OnCreateContractListener {
            override fun onCreate() {
                syncContract()
            }
        })
        f.show(childFragmentManager)
    }

    /**
     * Returns this so the callback can be set in a chain when the dialog is built.
     */
    fun onContractClick(action: ((String) -> Unit)): ContractDialog {
        onContractClickAction = action
        return this
    }

    /**
     * With isFully true, the local contract table is emptied and paging starts at position 0.
     * Otherwise paging resumes from the position stored for the logged-in user. The loop runs on a
     * background task and repeats while the server returns a positive position.
     */
    internal fun syncContract(isFully: Boolean = false) {
        // The finally block resets the flag even if requireView or beginRefreshing throws, so
        // later pull-downs still start a sync.
        refreshFromSync = true
        try {
            requireView().findViewById<BGARefreshLayout>(R.id.operation_contract_list_refresh_layout).beginRefreshing()
        } finally {
            refreshFromSync = false
        }
        Task
                .singleTask {
                    val loginUser = AccountManager.instance.user
                    val privateDB = PrivateDB.getDatabase()
                    if (isFully) {
                        privateDB.contractDao().deleteAll()
                    }
                    // The stored position is keyed by the user's guid, so each account resumes
                    // from its own point.
                    var position = if (!isFully) ProfileUtil.getLong("CONTRACT_POSITION", loginUser.guid, "PROFILE_CONTRACT_SYNC_POSITION", 0L) else 0L
                    do {
                        val data: ContractsBean
                        try {
                            val result = Cloud.AGRI.getContracts(loginUser.accessToken, ContractRequestBody(position))
                            // A null result from execute is turned into a "no data" error, which
                            // stops the loop.
                            data = XARequest(result).execute()
                                    ?: throw RuntimeException(Res.getString(R.string.operation_common_no_data))
                        } catch (e: Exception) {
                            // AuthApiException is rethrown unchanged so the AuthErrorHandler in
                            // the error branch can recognise it. Other exceptions are rewrapped
                            // with a readable message.
                            if (e is AuthApiException) throw e
                            throw RuntimeException(ExceptionMessage.getMessage(e))
                        }
                        try {
                            // Each page first removes the guids listed in deletes inside a
                            // transaction, then inserts the page's contracts outside it. Any
                            // database failure becomes one generic error.
                            privateDB.runInTransaction {
                                data.deletes.forEach {
                                    privateDB.contractDao().deleteByGuid(it)
                                }
                            }
                            privateDB.contractDao().insert(EntityHelper.createContractEntity(data.data))
                        } catch (ignore: Exception) {
                            throw RuntimeException(Res.getString(R.string.operation_0228_143))
                        }
                        // Example: starting at 0, a page returning 120 saves 120 and loops. A next
                        // page returning 0 ends the loop without saving, so the next incremental
                        // sync starts again from 120.
                        position = data.position
                        if (position > 0) {
                            ProfileUtil.putLong("CONTRACT_POSITION", loginUser.guid, "PROFILE_CONTRACT_SYNC_POSITION", position)
                        }
                    } while (position > 0)
                }
                .success {
                    // The list is refreshed, scrolled to the top, and the refresh header is
                    // closed.
                    safeUI {
                        adapter.notifyDataSetChanged()
                        requireView().findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(0)
                        requireView().findViewById<BGARefreshLayout>(R.id.operation_contract_list_refresh_layout).endRefreshing()
                    }
                }
                .error { t: Throwable ->
                    safeUI {
                        // The refresh header is closed first, so it never stays spinning after a
                        // failure.
                        requireView().findViewById<BGARefreshLayout>(R.id.operation_contract_list_refresh_layout).endRefreshing()
                        // AuthErrorHandler checks the throwable. The lambda shows a toast with the
                        // error's message, or a fallback string when the message is null. After a
                        // successful re-login, the sync is retried with the same isFully value.
                        AuthErrorHandler(fragmentManager) {
                            KitUtil.showErrorToast(it.message ?: Res.getString(R.string.operation_0228_144))
                        }.reLoginSuccess {
                            syncContract(isFully)
                        }.check(t)
                    }
                }
                .start()
    }

    /**
     * Keeps the adapter in step with the view model's full contract list for as long as the
     * fragment is alive.
     */
    private fun loadContracts() {
        viewModel.getContractList().observe(this, Observer {
            adapter.submitList(it)
        })
    }

    /**
     * Moving focus to the refresh layout takes it away from the search field. Once initListener
     * has registered the focus listener, that also hides the keyboard.
     */
    private fun onSearchTextInputEnd() {
        requireView().findViewById<TextView>(R.id.btn_search_cancel).visibility = View.GONE
        requireView().findViewById<AppCompatEditText>(R.id.et_search).text?.clear()
        requireView().findViewById<AppCompatEditText>(R.id.et_search).clearFocus()
        requireView().findViewById<BGARefreshLayout>(R.id.operation_contract_list_refresh_layout).requestFocus()
    }

    /**
     * Copies the entity's fields into a NewContractBody and opens the add form in
     * "CONTRACT_UPDATE" mode. Saving there triggers a sync, as creating does.
     */
    internal fun editContract(contract: ContractEntity) {
        val f = ContractAddFragment()
        f.setOnCreateContractListener(object : ContractAddFragment.OnCreateContractListener {
            override fun onCreate() {
                syncContract()
            }
        })
        f.setMode("CONTRACT_UPDATE")
        val contractBody = NewContractBody()
        contractBody.name = contract.name
        contractBody.guid = contract.guid
        contractBody.crop = contract.crop
        contractBody.area_size = contract.areaSize
        contractBody.unit_price = contract.unitPrice
        contractBody.start_at = contract.startAt
        contractBody.end_at = contract.endAt
        contractBody.address = contract.address
        contractBody.lat = contract.lat
        contractBody.lng = contract.lng
        // A contract without a range is sent with type 0 and an empty target list instead of null.
        val type = contract.range?.type ?: 0
        val targets = contract.range?.targets ?: ArrayList()
        contractBody.range = NewContractBody.Range(type, targets)
        contractBody.user_uid = contract.userUid
        contractBody.description = contract.description
        f.setBody(contractBody)
        // The form is added to fl_root through the parent fragment manager. If that manager is
        // null, nothing is shown.
        fragmentManager?.let {
            val transaction = it.beginTransaction()
            transaction.add(R.id.fl_root, f)
            transaction.commit()
        }
    }

    /**
     * Shows a loading dialog while a background task asks the server for a share link and opens
     * the WeChat mini-program share. The dialog is dismissed on both success and failure.
     */
    internal fun shareContractByWX(contract: ContractEntity) {
        val loading = Dialogs.loading(resources.getString(R.string.operation_open_wechat))
                .show(childFragmentManager)
        Task.singleTask {
            val contractGuid = contract.guid
            val user = AccountManager.instance.user
            // The guid is sent as a one-element JSON array. A missing response body or missing
            // data is raised as an error, which ends up in the error branch.
            val shareDownloadUrl = Cloud.AGRI.share(user.accessToken, "2", GsonFactory.gson.toJson(arrayOf(contractGuid))).execute().body() ?: throw RuntimeException("no body")
            val downloadUrl = shareDownloadUrl.data ?: throw RuntimeException("no data")
            // When WeChat is not installed, the error carries a message that the error branch
            // shows as a toast.
            if (WXHelper.isWXAppInstalled()) {
                // The preview image is read as raw bytes from a bundled resource. use closes the
                // stream even if reading fails.
                val preview = resources.openRawResource(R.raw.base_bg_wx_share_contract).use {
                    it.readBytes()
                }
                WXHelper.shareMiniProgram(downloadUrl, Res.getString(R.string.operation_contract_share) + " " + contract.name,
                        contract.name,
                        preview)
            } else {
                throw RuntimeException(Res.getString(R.string.operation_wx_no_install))
            }
        }.success {
            loading.dismiss()
        }.error {
            // A failure whose message is null only dismisses the loading dialog, with no toast.
            loading.dismiss()
            it.message?.let {
                KitUtil.showErrorToast(it)
            }
        }.start()
    }

    /**
     * Asks for confirmation, naming the contract, before deleting it on the server.
     */
    internal fun deleteContract(contract: ContractEntity) {
        val loginUser = AccountManager.instance.user
        // The request is built up front but only enqueued when the user answers yes. Answering no
        // just closes the dialog.
        val call = Cloud.AGRI.deleteContract(loginUser.accessToken, contract.guid)
        val fragment = ConfirmDialogFragment()
        fragment.setIcon(R.drawable.operation_ic_warning)
        fragment.setMessage(Res.getString(R.string.operation_contract_delete_confirm) + contract.name)
        fragment.setCallback(object : DialogActionCallback {
                    override fun onYes(xDialogFragment: XDialogFragment?) {
                        val dialog = Dialogs.loading(Res.getString(R.string.operation_contract_deleting))
                                .show(childFragmentManager)
                        xDialogFragment?.dismiss()
                        XARequest(call)
                                .onSuccess {
                                    // The local row is removed right away, and the following sync
                                    // then pulls any remaining server changes.
                                    PrivateDB.getDatabase().contractDao().delete(contract)
                                    safeUI {
                                        syncContract()
                                    }
                                    dialog.dismiss()
                                }
                                .onError {
                                    safeUI {
                                        // toString on a null message yields the text "null" in the
                                        // toast.
                                        KitUtil.showErrorToast(it.message.toString())
                                    }
                                    dialog.dismiss()
                                }.enqueue()
                    }

                    override fun onNo(xDialogFragment: XDialogFragment?) {
                        xDialogFragment?.dismiss()
                    }

                })
        fragment.show(fragmentManager)
    }
}
