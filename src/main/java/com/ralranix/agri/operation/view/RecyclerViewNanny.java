/*
 * Switches a RecyclerView between its list, a loading view and an empty view, based on a loading
 * flag and the adapter's item count. attachTo registers an adapter observer whose insert, remove
 * and full-change callbacks rerun the empty check. showLoading and hideLoading flip the flag and
 * the list's visibility. The adapter must already be set on the RecyclerView when attachTo runs,
 * because the observer is registered on it there. Before attaching, showLoading only records the
 * flag, and attachTo replays it.
 */
package com.ralranix.agri.operation.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewNanny {
    private RecyclerView recyclerView;
    private View loadingView;
    private View emptyView;
    private View errorView;
    /**
     * Guards checkEmpty and the view changes in showLoading. It is false before attachTo and after
     * detach.
     */
    private boolean attached;
    private boolean isLoading;
    private RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkEmpty();
        }
    };

    public void attachTo(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        this.recyclerView = recyclerView;
        this.recyclerView.getAdapter().registerAdapterDataObserver(observer);
        this.attached = true;

        // Runs an initial empty check for the current item count, then replays any loading
        // requested earlier.
        observer.onChanged();
        if (isLoading) {
            showLoading();
        }
    }

    public void detach() {
        if(this.recyclerView != null){
            this.recyclerView.getAdapter().unregisterAdapterDataObserver(observer);
        }
        // The views keep whatever visibility they last had, and later adapter changes no longer
        // update them.
        this.attached = false;
    }

    public void hideLoading() {
        this.isLoading = false;
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.GONE);
        }
        // Unlike showLoading, this step does not check the attached flag and makes the list
        // visible directly.
        recyclerView.setVisibility(View.VISIBLE);
        checkEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setErrorView(View errorView) {
        this.errorView = errorView;
    }

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    public void showLoading() {
        this.isLoading = true;
        if (!attached) {
            return;
        }
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.VISIBLE);
        }
        recyclerView.setVisibility(View.GONE);
        checkEmpty();
    }

    private void checkEmpty() {
        if (!attached) {
            return;
        }
        // The empty view shows only for an adapter with zero items while not loading. A null adapter hides it.
        if (!isLoading && emptyView != null && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }
}
