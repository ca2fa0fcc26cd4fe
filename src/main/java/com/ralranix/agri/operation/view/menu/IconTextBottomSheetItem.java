/*
 * Bottom sheet row with an icon and a title, inflated from its own layout. It has no check mark,
 * so setChecked only records the flag. Setters return the item for chaining.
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

public class IconTextBottomSheetItem extends BottomSheetItem {
    /**
     * Assigned in onCreateView during the superclass constructor, so these fields must stay
     * without initializers or they would be reset to null.
     */
    private TextView tv_title;
    private ImageView iv_icon;

    public IconTextBottomSheetItem(Context context, int id) {
        super(context, id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.bottom_sheet_menu_icon_text_item, container, false);
        tv_title = view.findViewById(R.id.tv_title);
        iv_icon = view.findViewById(R.id.iv_icon);
        return view;
    }

    public IconTextBottomSheetItem setTitle(@StringRes int value) {
        if (tv_title != null) {
            tv_title.setText(value);
        }
        return this;
    }

    public IconTextBottomSheetItem setTitle(String value) {
        if (tv_title != null) {
            tv_title.setText(value);
        }
        return this;
    }

    public IconTextBottomSheetItem setIcon(@DrawableRes int value) {
        if (iv_icon != null) {
            iv_icon.setImageResource(value);
        }
        return this;
    }

    /**
     * Disables the whole row, so it stops firing its click listener, and disables the icon so it
     * can show its disabled look.
     */
    public IconTextBottomSheetItem isEnable(boolean enabled){
        getView().setEnabled(enabled);
        if(iv_icon!=null){
            iv_icon.setEnabled(enabled);
        }
        return this;
    }
}
