/*
 * Binds menu data to rows of a vertical bottom sheet list. The base adapter holds the data, the
 * click listener and the inflater, and this subclass supplies a holder built from the vertical
 * item layout.
 */
package com.ralranix.agri.operation.view.menu.config;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralranix.agri.operation.R;

import java.util.List;

/**
 * Only onCreateViewHolder is overridden, so binding data to a holder and handling clicks are left
 * to the base class.
 */
public class BaseVerticalAdapter extends BaseBottomSheetRecycleAdapter<BaseVerticalAdapter.VerticalViewHolder> {
    public BaseVerticalAdapter(Context context, List<BottomSheetMenuData> bottomSheetMenuDatas, BottomSheetMenuData.OnClickListener onClickListener) {
        super(context, bottomSheetMenuDatas, onClickListener);
    }

    @Override
    public VerticalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        VerticalViewHolder verticalViewHolder = null;
        // Every view type gets the same vertical row layout, because viewType is not checked.
        View itemView = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog_v_item, parent, false);
        verticalViewHolder = new VerticalViewHolder(itemView);

        return verticalViewHolder;
    }

    public class VerticalViewHolder extends BaseViewHolder{

        /**
         * Passes the row's title and icon views to the base holder so the base binding code can
         * fill them in.
         */
        public VerticalViewHolder(View itemView) {
            super(itemView);
            setTitle((TextView) itemView.findViewById(R.id.title));
            setImageView((ImageView)itemView.findViewById(R.id.icon));
        }
    }
}
