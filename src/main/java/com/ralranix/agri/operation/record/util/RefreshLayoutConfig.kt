/*
 * Collects refresh and load-more settings through chainable setters, then applies them to a
 * BGARefreshLayout in config. config installs a normal refresh view holder with its texts and a
 * delegate that forwards both events to the stored callbacks.
 */
package com.ralranix.agri.operation.record.util

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout

class RefreshLayoutConfig {

  private var onLoadingMore: (() -> Unit)? = null
  private var onBeginRefreshing: (() -> Unit)? = null
  private var loadMore: Boolean = false

  /**
   * This value is read only inside config, so it must be set before config is called to take
   * effect.
   */
  fun enabledLoadMore(enabled: Boolean): RefreshLayoutConfig {
    loadMore = enabled
    return this
  }

  fun onLoadingMore(action: () -> Unit): RefreshLayoutConfig {
    onLoadingMore = action
    return this
  }

  fun onBeginRefreshing(action: () -> Unit): RefreshLayoutConfig {
    onBeginRefreshing = action
    return this
  }

  fun config(refresh_layout: BGARefreshLayout) {
    val app = refresh_layout.context
    val refreshViewHolder = BGANormalRefreshViewHolder(app, loadMore)
    refreshViewHolder.setLoadingMoreText("load more data")
    refreshViewHolder.setPullDownRefreshText(app.getString(com.xa.xdk.R.string.xdk_pull_down_refresh))
    refreshViewHolder.setRefreshingText(app.getString(com.xa.xdk.R.string.xdk_refreshing))
    refreshViewHolder.setReleaseRefreshText(app.getString(com.xa.xdk.R.string.xdk_release_refresh))
    refresh_layout.setRefreshViewHolder(refreshViewHolder)
    refresh_layout.setDelegate(object : BGARefreshLayout.BGARefreshLayoutDelegate {
      // The callbacks are read when the event fires, so they may be set after config; true is
      // returned even when no callback is set.
      override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout): Boolean {
        onLoadingMore?.invoke()
        return true
      }

      override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout) {
        onBeginRefreshing?.invoke()
      }

    })
  }
}
