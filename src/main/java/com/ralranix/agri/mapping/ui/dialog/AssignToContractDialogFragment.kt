/*
 * Shows a full-screen dialog listing contracts and assigns the lands in landGuids to whichever
 * contract the user taps. Pull-to-refresh, also started in onStart, syncs contracts through
 * ContractViewModel, while the paged list observed in initData feeds the adapter. A tap calls
 * LandViewModel.assignLandToContract, shows a loading dialog and observes the result to toast,
 * close both dialogs, or send auth failures to re-login. The view models come from onCreate, and
 * initListener and initData use the adapter built in initView.
 */
package com.ralranix.agri.mapping.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.ralranix.agri.base.adapter.OnItemTouchEventListener
import com.ralranix.agri.base.adapter.decoration.ItemSpaceDecoration
import com.ralranix.agri.base.fragment.BaseDialogFragment
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.common.exception.message.ExceptionMessage
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.model.Contract
import com.ralranix.agri.mapping.ui.adapter.ContractAdapter
import com.ralranix.agri.mapping.ui.viewmodel.ContractViewModel
import com.ralranix.agri.mapping.ui.viewmodel.LandViewModel
import com.ralranix.agri.mapping.utils.MappingLoginHelper
import com.ralranix.cloud.agri.exception.AuthApiException
import com.ralranix.cloud.util.RequestResult
import com.ralranix.cloud.util.RequestState

class AssignToContractDialogFragment : BaseDialogFragment(), BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Callers fill this before the user taps a contract; the whole list is sent with every
     * assignment, even if it is empty.
     */
    val landGuids: MutableList<String> = ArrayList()
    /**
     * Set in initView; onStart calls beginRefreshing on it, so initView must have run before the
     * dialog starts.
     */
    private lateinit var contractsRefreshRg: BGARefreshLayout
    private lateinit var contractsRv: RecyclerView

    private lateinit var contractViewModel: ContractViewModel
    private lateinit var landViewModel: LandViewModel
    private lateinit var contractAdapter: ContractAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both view models are scoped to this fragment, so they are kept across configuration
        // changes of the dialog.
        contractViewModel = ViewModelProviders.of(this).get(ContractViewModel::class.java)
        landViewModel = ViewModelProviders.of(this).get(LandViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.mapping_dialog_assign_to_contract
    }

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        fullScreen = true
        topBarShadowVisible = true
        title = getString(R.string.mapping_dialog_title_assign_to_contract)
        topBar.setTitleTextColor(uiHelper.getColor(R.color.base_color_text))
        contractsRefreshRg = container.findViewById(R.id.mapping_rl_assign_to_contract)
        contractsRv = container.findViewById(R.id.mapping_rv_assign_to_contract)
        // Makes a pull gesture call onBGARefreshLayoutBeginRefreshing, which runs refreshContract.
        contractsRefreshRg.setDelegate(this)
        // The false flag turns off the load-more footer, which matches
        // onBGARefreshLayoutBeginLoadingMore returning false.
        val viewHolder = BGANormalRefreshViewHolder(context, false)
        viewHolder.setRefreshingText(getString(R.string.mapping_common_refreshing))
        viewHolder.setReleaseRefreshText(getString(R.string.mapping_common_release_refresh))
        viewHolder.setPullDownRefreshText(getString(R.string.mapping_common_pull_down_refresh))
        contractsRefreshRg.setRefreshViewHolder(viewHolder)
        contractsRv.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The padding dimension is truncated to whole pixels for the spacing between contract
        // rows.
        val space = ItemSpaceDecoration(uiHelper.getDimens(R.dimen.mapping_padding).toInt())
        contractsRv.addItemDecoration(space)
        contractAdapter = ContractAdapter()
        contractsRv.adapter = contractAdapter
    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        contractAdapter.setOnItemTouchEventListener(object : OnItemTouchEventListener {
            override fun onItemLongClick(view: View, position: Int): Boolean {
                return false
            }

            override fun onItemClick(view: View, position: Int) {
                // A null item at the tapped position is ignored, so no assignment starts.
                val data = contractAdapter.getItemAt(position)
                if (data != null) {
                    assignLandToContract(data)
                }
            }

            override fun onItemChildClick(view: View, position: Int) {
            }
        })
    }

    private fun assignLandToContract(contract: Contract) {
        val guid = contract.guid
        // A contract without a guid is skipped silently, and no loading dialog appears.
        if (guid != null) {
            val data = landViewModel.assignLandToContract(guid, landGuids)
            val loadingDialog = Dialogs.loading(R.string.mapping_lands_assigning_to_contract)
                .show(fragmentManager)
            // Each tap creates a new LiveData and observer tied to this fragment's lifecycle, so
            // repeated taps run separate requests.
            data.observe(this, object : Observer<RequestResult<Any>> {
                override fun onChanged(result: RequestResult<Any>?) {
                    val state = result?.state
                    if (state != null) {
                        when (state) {
                            RequestState.SUCCESS -> {
                                // getString needs an attached fragment, so results that arrive
                                // after the dialog has gone are dropped here.
                                if (!isAdded) {
                                    return
                                }
                                val message = getString(R.string.mapping_lands_assign_success)
                                kit.showToast(message)
                                // Closes this dialog on success, then the loading dialog if it is
                                // still attached.
                                dismiss()
                                if (loadingDialog.isAdded) {
                                    loadingDialog.dismiss()
                                }
                            }
                            RequestState.FAIL -> {
                                if (!isAdded) {
                                    return
                                }
                                val message = getString(R.string.mapping_lands_assign_fail)
                                kit.showToast(message)
                                if (loadingDialog.isAdded) {
                                    loadingDialog.dismiss()
                                }
                                // After the generic failure toast, an AuthApiException is routed
                                // to the re-login check, and any other error shows a second toast
                                // with its mapped message.
                                val throwable = result.throwable
                                if (throwable is AuthApiException) {
                                    MappingLoginHelper.checkNeedReLogin(activity, throwable)
                                } else {
                                    val msg = ExceptionMessage.getMessage(throwable!!)
                                    kit.showToast(msg)
                                }
                            }
                            else -> {
                            }
                        }
                    }
                }
            })
        }
    }

    override fun initData(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        // Each new PagedList from the query replaces the adapter's list, so rows appear without a
        // manual refresh.
        contractViewModel.queryContracts()
            .observe(this, object : Observer<PagedList<Contract>> {
                override fun onChanged(contracts: PagedList<Contract>?) {
                    contractAdapter.submitList(contracts)
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Every start, including a return from the background, shows the refresh header and runs a
        // contract sync through the delegate callback.
        contractsRefreshRg.beginRefreshing()
    }

    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout) {
        refreshContract()
    }

    /**
     * Each refresh subscribes to a fresh sync LiveData with this fragment as the lifecycle owner.
     */
    private fun refreshContract() {
        contractViewModel.syncContracts()
            .observe(this, object : Observer<RequestResult<Boolean>> {
                override fun onChanged(booleanRequestResult: RequestResult<Boolean>?) {
                    val state = booleanRequestResult?.state
                    if (state != null) {
                        when (state) {
                            RequestState.SUCCESS -> {
                                // The spinner is stopped on both success and failure, then the
                                // list jumps to the top and is redrawn.
                                contractsRefreshRg.endRefreshing()
                                contractsRv.scrollToPosition(0)
                                contractAdapter.notifyDataSetChanged()
                            }
                            RequestState.FAIL -> {
                                contractsRefreshRg.endRefreshing()
                                val throwable = booleanRequestResult.throwable
                                // A missing context means the fragment is detached, so the error
                                // toast and the re-login check are skipped.
                                if (throwable != null && context != null) {
                                    if (throwable is AuthApiException) {
                                        MappingLoginHelper.checkNeedReLogin(activity, throwable)
                                    } else {
                                        val message =
                                            ExceptionMessage.getMessage(throwable)
                                        kit.showToast(message)
                                    }
                                }
                            }
                            else -> {
                            }
                        }
                    }
                }
            })
    }

    /**
     * Returning false tells the layout there is nothing more to load, so paging happens only
     * through the PagedList.
     */
    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout): Boolean {
        return false
    }
}
