/*
 * Lists a single large line of text as one entry in a bottom sheet menu. It builds its row from a
 * text-item layout and keeps the title view so the title can be set afterwards.
 */
package com.ralranix.agri.operation.view.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.ralranix.agri.operation.R;

/**
 * 底部Sheet操作项
 */

public class LargeTextBottomSheetItem extends BottomSheetItem {

    /**
     * Stays null until onCreateView has run, and both setTitle overloads check for that.
     */
    private TextView tv_title;

    public LargeTextBottomSheetItem(Context context, int id) {
        super(context, id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root) {
        // The row is inflated with attachToRoot false, so the caller decides where it is added.
        View view  = inflater.inflate(R.layout.bottom_sheet_menu_text_item, root, false);
        tv_title  = (TextView)view.findViewById(R.id.tv_title);
        return view;
    }

    /**
     * Sets the title from a string resource and returns this so calls can be chained; it does
     * nothing while tv_title is still null.
     */
    public LargeTextBottomSheetItem setTitle(@StringRes int resId){
        if(tv_title!=null){
            tv_title.setText(resId);
        }
        return this;
    }
    /**
     * Same as the resource overload, but takes literal text.
     */
    public LargeTextBottomSheetItem setTitle(String title){
        if(tv_title!=null){
            tv_title.setText(title);
        }
        return this;
    }

}
