/*
 * Shows a full-screen search dialog that looks up lands in the local data repository and places
 * through the AMap POI API, then lists both kinds of result in one list. The searchType bit mask
 * picks which sources run and which hint the keyword field shows. A search click hides the
 * keyboard and runs both lookups one after the other on a background thread, posting each batch of
 * results to the main thread. Tapping a row hands the result to onSearchResultSelectListener. A
 * land row's menu button opens nested menus that either edit the land in MappingActivity or assign
 * it to a contract.
 */
package com.ralranix.agri.mapping.ui.dialog

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralranix.agri.base.adapter.OnItemTouchEventListener
import com.ralranix.agri.base.adapter.decoration.ItemSpaceDecoration
import com.ralranix.agri.base.fragment.BaseDialogFragment
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.mapping.enums.LandStatusEnum
import com.ralranix.agri.mapping.model.SearchLand
import com.ralranix.agri.mapping.model.SearchResult
import com.ralranix.agri.mapping.model.SimpleMenuItem
import com.ralranix.agri.mapping.ui.activity.MappingActivity
import com.ralranix.agri.mapping.ui.adapter.LandAdapter
import com.ralranix.agri.mapping.ui.adapter.SearchAdapter
import com.ralranix.agri.mapping.ui.viewmodel.LandViewModel
import com.ralranix.agri.mapping.utils.InputUtil
import com.ralranix.agri.mapping.manager.CloudManager
import com.ralranix.agri.mapping.server.ServerRegistry
import com.ralranix.agri.mapping.model.SearchPOI
import com.ralranix.agri.mapping.utils.LandFactory

class SearchDialogFragment : BaseDialogFragment() {
    companion object {
        /**
         * Single-bit flags meant to be combined with or: LAND is 1 and POI is 2, so both together
         * give 3.
         */
        const val SEARCH_TYPE_LAND = 0x00000001
        const val SEARCH_TYPE_POI = 0x00000002


    }

    private lateinit var resultRv: RecyclerView
    private lateinit var backBtn: ImageButton
    private lateinit var searchBtn: Button
    private lateinit var keywordEt: EditText
    private lateinit var landViewModel: LandViewModel
    private lateinit var landAdapter: LandAdapter
    private lateinit var searchAdapter: SearchAdapter

    /**
     * Bit mask read by initView for the hint and by searchLand at search time, so it must be set
     * before the view is built for the hint to match. The default 3 searches both sources; 2 skips
     * the local land query.
     */
    var searchType = SEARCH_TYPE_LAND or SEARCH_TYPE_POI
    /**
     * Called only from a row click, and only when that row's item is non-null. The dialog stays
     * open afterward, so closing it is up to the caller.
     */
    var onSearchResultSelectListener: OnSearchResultSelectListener? = null


    override fun getLayoutId(): Int {
        return R.layout.mapping_dialog_search
    }

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        fullScreen = true
        topBar.visibility = View.GONE

        resultRv=container.findViewById(R.id.mapping_rv_search_land_result)
        backBtn=container.findViewById(R.id.mapping_btn_search_land_back)
        searchBtn=container.findViewById(R.id.mapping_btn_search_land_search)
        keywordEt=container.findViewById(R.id.mapping_et_search_land_keyword)

        landAdapter = LandAdapter()
        searchAdapter = SearchAdapter()

        resultRv.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        resultRv.adapter = searchAdapter
        val itemDecoration = ItemSpaceDecoration(uiHelper.getDimens(R.dimen.mapping_item_divider_x).toInt())
        resultRv.addItemDecoration(itemDecoration)

        // Matches the exact mask value. 3 gets the combined hint and 2 the location hint; any
        // other value, such as 1 alone, leaves the layout's hint unchanged.
        when (searchType) {
            (SearchDialogFragment.SEARCH_TYPE_LAND or SearchDialogFragment.SEARCH_TYPE_POI) -> keywordEt.hint =
                getString(R.string.mapping_search_hint_location_or_land)
            SearchDialogFragment.SEARCH_TYPE_POI -> keywordEt.hint = getString(R.string.mapping_search_hint_location)
        }
    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        backBtn.setOnClickListener {
            dismiss()
        }
        searchBtn.setOnClickListener {
            val keyword = keywordEt.text.toString()
            // An empty keyword only shows a toast, so no search or loading dialog starts.
            // Whitespace-only text is not empty and still searches.
            if (keyword.isEmpty()) {
                kit.showToast(getString(R.string.mapping_search_error_keyword_empty))
                return@setOnClickListener
            }
            InputUtil.hideSoftInputFromWindow(activity)
            searchLand(keyword)

        }
        searchAdapter.setOnItemTouchEventListener(object : OnItemTouchEventListener {
            override fun onItemClick(view: View, position: Int) {
                val searchResult = searchAdapter.getItem(position)
                if (searchResult != null) {
                    onSearchResultSelectListener?.onSearchResultSelect(searchResult)
                }
            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                return false
            }

            // Only land results respond to child clicks, because the cast returns early for POI
            // rows. Among child views, only the menu button does anything.
            override fun onItemChildClick(view: View, position: Int) {
                val searchResult = searchAdapter.getItem(position)
                if (searchResult != null) {
                    val searchLand = searchResult.result as? SearchLand ?: return
                    when (view.id) {
                        R.id.mapping_ib_item_search_land_menu -> openLandMenu(searchLand)
                        else -> {
                        }
                    }
                }
            }
        })
    }

    private fun openLandMenu(land: SearchLand) {
        // Assign starts enabled only for lands whose status equals the SYNC type, while Edit is
        // always enabled.
        val isEnable = land.status == LandStatusEnum.SYNC.type
        val menuDialog = MenuDialogFragment()
        menuDialog.addMenuItem(
            SimpleMenuItem(
                R.drawable.mapping_selector_button_assign,
                isEnable, getString(R.string.mapping_common_assign)
            )
        )
        menuDialog.addMenuItem(SimpleMenuItem(R.drawable.mapping_selector_button_edit, getString(R.string.mapping_common_edit)))

        menuDialog.onMenuItemClickListener = object : MenuDialogFragment.OnMenuItemClickListener {
            override fun onMenuItemClick(menuItem: SimpleMenuItem) {
                // Clicks are routed by comparing the displayed title with the string resources, so
                // the two menu titles must stay different.
                when (menuItem.title) {
                    getString(R.string.mapping_common_assign) -> openAssignLandDialog(land)
                    getString(R.string.mapping_common_edit) -> {
                        // A land with no containerFieldGuid cannot be edited; the click does
                        // nothing and the dialog stays open. Otherwise this dialog closes once
                        // MappingActivity is started.
                        if (land.containerFieldGuid != null) {
                            goRecord(land.containerFieldGuid!!)
                            dismiss()
                        }
                    }
                    else -> {
                    }
                }
            }
        }
        menuDialog.show(fragmentManager!!, "")
    }

    private fun openAssignLandDialog(land: SearchLand) {
        val menuDialog = MenuDialogFragment()
        // The item is enabled for any status other than INIT. The click handler below still
        // requires SYNC, so an enabled but not yet uploaded land gets a toast instead.
        menuDialog.addMenuItem(
            SimpleMenuItem(
                R.drawable.mapping_selector_button_assign,
                land.status != LandStatusEnum.INIT.type,
                getString(R.string.mapping_land_assign_to_contract)
            )
        )
        menuDialog.onMenuItemClickListener = object : MenuDialogFragment.OnMenuItemClickListener {
            override fun onMenuItemClick(menuItem: SimpleMenuItem) {
                when (menuItem.title) {
                    getString(R.string.mapping_land_assign_to_contract) -> {
                        if (land.status != LandStatusEnum.SYNC.type) {
                            kit.showToast(getString(R.string.mapping_lands_assign_error_not_uploaded))

                        } else {
                            // A null containerFieldGuid becomes an empty string here, so the
                            // contract dialog always receives exactly one id.
                            assignToContract(arrayListOf(land.containerFieldGuid ?: ""))

                        }
                    }
                    else -> {
                    }
                }
            }
        }

        menuDialog.show(this.fragmentManager!!, "")
    }

    /**
     * Copies the ids into the new dialog's landGuids before showing it, so they are in place when
     * it opens.
     */
    private fun assignToContract(uids: List<String>) {
        val dialog = AssignToContractDialogFragment()
        dialog.landGuids.addAll(uids)
        dialog.show(fragmentManager)
    }

    /**
     * Opens MappingActivity for the given land. The extras "land_guid" and "land_edit_type" = 1
     * are what that activity receives; openLandMenu's Edit item reaches it through here.
     */
    fun goRecord(guid: String) {
        val intent = Intent(context, MappingActivity::class.java)
        intent.putExtra("land_guid", guid)
        intent.putExtra("land_edit_type", 1)
        startActivity(intent)
    }


    private fun searchLand(keyword: String) {
        // SQL LIKE pattern for the local land query
        val temKeyword = "%$keyword%"
        // The loading dialog is dismissed by whichever branch runs last. With mask 3, only the POI
        // branch closes it, because the land branch's check at its end fails.
        val resultDialog = Dialogs.loading(R.string.mapping_searching)
        resultDialog.show(fragmentManager)
        // Clearing happens before the thread starts, so results from an earlier search do not mix
        // with the new ones.
        searchAdapter.clear()
        Thread(Runnable {
            // A bit test rather than equality, so both 1 and 3 run the local query. The query
            // itself runs off the main thread, and adapter changes are posted back to the main
            // thread.
            if (searchType and SearchDialogFragment.SEARCH_TYPE_LAND == SearchDialogFragment.SEARCH_TYPE_LAND) {
                val dbLands = ServerRegistry.getInstance().dataRepo.queryLandByKeyword(temKeyword)
                kit.runOnMainThread(Runnable {
                    dbLands.forEach {
                        println("search land:" + it.name)
                        val land = LandFactory.createSearchLand(it)
                        searchAdapter.addFirstItem(SearchResult(SearchResult.Type.LAND, land))
                    }
                    // The land branch finishes the search only when POI is not requested. isAdded
                    // keeps getString and dismiss from running after the fragment has been
                    // detached.
                    if (searchType and SearchDialogFragment.SEARCH_TYPE_POI != SearchDialogFragment.SEARCH_TYPE_POI && isAdded) {
                        if (searchAdapter.itemCount <= 0) {
                            kit.showToast(getString(R.string.mapping_search_result_none))
                        }
                        resultDialog.dismiss()
                    }

                })
            }
            if (searchType and SearchDialogFragment.SEARCH_TYPE_POI == SearchDialogFragment.SEARCH_TYPE_POI) {
                try {
                    val amapPoiResponse =
                        CloudManager.getAMapApi()!!.searchPoi("YOUR_AMAP_API_KEY", keyword).execute()
                    // A null API or a null response body throws here and lands in the catch below.
                    val amapPoiResult = amapPoiResponse.body()!!
                    kit.runOnMainThread(Runnable {
                        amapPoiResult.pois.forEach {
                            println("search poi:" + it.name)
                            val searchPOI =
                                SearchPOI(it.id, it.type, it.name, it.location)
                            searchAdapter.addFirstItem(SearchResult(SearchResult.Type.POI, searchPOI))
                        }
                        if (isAdded) {
                            if (searchAdapter.itemCount <= 0) {
                                kit.showToast(getString(R.string.mapping_search_result_none))
                            }
                            resultDialog.dismiss()
                        }
                    })
                } catch (e: Exception) {
                    // On failure, the loading dialog is closed without the no-results toast. Any
                    // land rows already added stay in the list.
                    e.printStackTrace()
                    kit.runOnMainThread(Runnable {
                        if (isAdded) {
                            resultDialog.dismiss()
                        }
                    })
                }
            }
        }).start()
    }

    override fun initData(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        // The view model is scoped to this fragment, so it lives as long as this dialog instance
        // does.
        landViewModel = ViewModelProviders.of(this).get(LandViewModel::class.java)

    }

    /**
     * Host callback for a chosen row. The SearchResult carries either a SearchLand or a SearchPOI,
     * tagged by its Type.
     */
    interface OnSearchResultSelectListener {
        fun onSearchResultSelect(searchResult: SearchResult)
    }
}
