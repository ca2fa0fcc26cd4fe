/*
 * Adds blank vertical space between entries in a bottom sheet menu; it has no title and no click
 * behaviour of its own. The separator's height comes either from a dimension resource or from a
 * pixel value the caller passes in.
 */
package com.ralranix.agri.operation.view.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralranix.agri.operation.R;

public class SeparatorBottomSheetItem extends BottomSheetItem {

    /**
     * Height in pixels; the explicit constructor also writes it into the view's layout params.
     */
    private int height = 0;
    public SeparatorBottomSheetItem(Context context){
        // Every separator uses id 0, so it cannot be told apart from another separator by id.
        super(context,0);
        // getDimensionPixelSize turns the margin dimension into whole pixels for the current
        // screen.
        height = context.getResources().getDimensionPixelSize(R.dimen.operation_dimen_margin);
    }
    /**
     * height is in pixels, not dp, because it is copied straight into the layout params.
     */
    public SeparatorBottomSheetItem(Context context,int height) {
        super(context,0);
        this.height = height;
        // The view was inflated in super(), before this field was set, so the height is applied here.
        getView().getLayoutParams().height = height;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root) {
        return inflater.inflate(R.layout.bottom_sheet_menu_separator, root, false);
    }
}
