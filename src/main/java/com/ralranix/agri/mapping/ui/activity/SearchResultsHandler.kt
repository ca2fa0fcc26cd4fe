/*
 * Receives finished search results and dismisses the loading dialog if it is still attached. It
 * then either toasts that nothing was found or shows the results. Non-empty results switch the
 * lands list to the search adapter and feed the same list to the search overlay. The soft keyboard
 * is hidden after 200 ms.
 */
package com.ralranix.agri.mapping.ui.activity

import androidx.recyclerview.widget.RecyclerView
import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.model.SearchResult
import com.ralranix.agri.mapping.utils.InputUtil

class SearchResultsHandler(
    private val activity: LandsActivity,
    private val loadingDialog: LoadingDialog
) : (ArrayList<SearchResult>) -> Unit {
    override fun invoke(it: ArrayList<SearchResult>) {
        if (loadingDialog.isAdded) {
            loadingDialog.dismiss()
        }
        if (it.isEmpty()) {
            activity.kit.showToast(activity.getString(R.string.mapping_search_result_none))
        } else {
            activity.findViewById<RecyclerView>(R.id.rv_lands).adapter = activity.searchAdapter
            activity.searchAdapter.setData(it)
            activity.searchResultOverlay.data = it
            activity.kit.runDelay(Runnable {
                InputUtil.hideSoftInputFromWindow(activity)
            }, 200L)
        }
    }
}
