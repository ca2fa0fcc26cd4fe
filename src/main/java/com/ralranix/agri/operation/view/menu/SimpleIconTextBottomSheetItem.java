/*
 * Shows one bottom sheet menu entry as an icon beside a line of text. The icon and title views are
 * kept after inflation, so the chainable setters can change them and the entry can be greyed out
 * later.
 */
package com.ralranix.agri.operation.view.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.ralranix.agri.operation.R;

/**
 * 底部Sheet操作项
 */

public class SimpleIconTextBottomSheetItem extends BottomSheetItem {

    /**
     * This view and tv_title stay null until onCreateView has bound them, so each setter checks
     * for null first.
     */
    private ImageView iv_icon;
    private TextView tv_title;

    public SimpleIconTextBottomSheetItem(Context context, int id) {
        super(context, id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root) {
        // Inflates the simple icon-plus-text row; attachToRoot is false, so the returned view is
        // not yet in root.
        View view  = inflater.inflate(R.layout.bottom_sheet_menu_icon_text_item_simple, root, false);
        tv_title  = (TextView)view.findViewById(R.id.tv_title);
        iv_icon = (ImageView)view.findViewById(R.id.iv_icon);
        return view;
    }

    /**
     * Each setter returns this, so calls can be chained, e.g. setTitle(...).setIcon(...).
     */
    public SimpleIconTextBottomSheetItem setTitle(@StringRes int resId){
        if(tv_title!=null){
            tv_title.setText(resId);
        }
        return this;
    }
    public SimpleIconTextBottomSheetItem setTitle(String title){
        if(tv_title!=null){
            tv_title.setText(title);
        }
        return this;
    }

    /**
     * Loads the icon from a drawable resource; it does nothing while iv_icon is null.
     */
    public SimpleIconTextBottomSheetItem setIcon(@DrawableRes int resId){
        if(iv_icon!=null){
            iv_icon.setImageResource(resId);
        }
        return this;
    }

    /**
     * Enables or disables both the item's root view and the icon. The icon is set on its own, so a
     * drawable that depends on the enabled state shows the change. The title view is not changed
     * here.
     */
    public SimpleIconTextBottomSheetItem isEnable(boolean isEnabled){
        getView().setEnabled(isEnabled);
        if(iv_icon!=null)iv_icon.setEnabled(isEnabled);
        return this;
    }

}
