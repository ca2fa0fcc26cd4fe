/*
 * Shows one line of text as an entry in a bottom sheet menu. A title can be given to the
 * constructor or set later through the chainable setTitle overloads.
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

public class TextBottomSheetItem extends BottomSheetItem{

    private TextView tv_title;
    /**
     * Keeps the text passed to the three-argument constructor; the shown code does not read it
     * anywhere else.
     */
    private String title;

    /**
     * The title is shown at once only if tv_title was already bound by the time super returns;
     * otherwise setTitle does nothing.
     */
    public TextBottomSheetItem(Context context, int id,String title) {
        super(context, id);
        this.title = title;
        // A null title skips setTitle, so the label keeps the layout's default text.
        if(title!=null)
            setTitle(title);
    }

    /**
     * Creates an item with no title; call setTitle after the view has been created.
     */
    public TextBottomSheetItem(Context context, int id) {
        super(context, id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root) {
        // Uses the same text-item layout as LargeTextBottomSheetItem.
        View view  = inflater.inflate(R.layout.bottom_sheet_menu_text_item, root, false);
        tv_title  = (TextView)view.findViewById(R.id.tv_title);
        return view;
    }

    /**
     * Both overloads do nothing if tv_title is null.
     */
    public TextBottomSheetItem setTitle(@StringRes int resId){
        if(tv_title!=null){
            tv_title.setText(resId);
        }
        return this;
    }
    public TextBottomSheetItem setTitle(String title){
        if(tv_title!=null){
            tv_title.setText(title);
        }
        return this;
    }
}
