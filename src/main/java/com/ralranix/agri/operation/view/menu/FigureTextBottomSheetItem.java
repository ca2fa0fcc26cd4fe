/*
 * Bottom sheet row showing a figure image, a title, a summary and a check mark that is visible
 * only while the item is checked. Its views are looked up in onCreateView, which the base
 * constructor runs, so the convenience constructors can fill text and image right after super().
 * Setters return the item for chaining and do nothing for views missing from the layout.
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

public class FigureTextBottomSheetItem extends BottomSheetItem {

    /**
     * Keep these fields without initializers: onCreateView assigns them during the superclass
     * constructor, before this class's field initializers run, so an initializer such as = null
     * would wipe them.
     */
    private View itemView;
    private TextView tv_title;
    private TextView tv_summary;
    private ImageView iv_figure;
    private ImageView iv_checked;

    public FigureTextBottomSheetItem(Context context, int id) {
        super(context, id);
    }

    /**
     * title and summary are string resource ids and figure is a drawable resource id.
     */
    public FigureTextBottomSheetItem(Context context, int id, int title, int summary, int figure) {
        super(context, id);
        setTitle(title);
        setSummary(summary);
        setFigure(figure);
    }

    public FigureTextBottomSheetItem(Context context, int id, String title, String summary, int figure) {
        super(context, id);
        setTitle(title);
        setSummary(summary);
        setFigure(figure);
    }

    /**
     * The null check only skips the call when the inflated layout has no such view.
     */
    public FigureTextBottomSheetItem setTitle(@StringRes int resId) {
        if (tv_title != null) {
            tv_title.setText(resId);
        }
        return this;
    }

    public FigureTextBottomSheetItem setTitle(String str) {
        if (tv_title != null) {
            tv_title.setText(str);
        }
        return this;
    }

    public FigureTextBottomSheetItem setSummary(@StringRes int resId) {
        if (tv_summary != null) {
            tv_summary.setText(resId);
        }
        return this;
    }

    public FigureTextBottomSheetItem setSummary(String str) {
        if (tv_summary != null) {
            tv_summary.setText(str);
        }
        return this;
    }

    public FigureTextBottomSheetItem setFigure(@DrawableRes int resId) {
        if (iv_figure != null) {
            iv_figure.setImageResource(resId);
        }
        return this;
    }

    /**
     * INVISIBLE rather than GONE keeps the check mark's space, so the row does not reflow when
     * selection changes. Until this is first called, the mark shows as the layout declares it.
     */
    @Override
    public BottomSheetItem setChecked(boolean checked) {
        super.setChecked(checked);
        if (iv_checked != null) {
            iv_checked.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        }
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The container is passed only for layout parameters; false keeps the view unattached, so
        // the sheet can add it later.
        itemView = inflater.inflate(R.layout.bottom_sheet_item_figure, container, false);
        iv_checked = itemView.findViewById(R.id.iv_checked);
        tv_title = itemView.findViewById(R.id.tv_title);
        tv_summary = itemView.findViewById(R.id.tv_summary);
        iv_figure = itemView.findViewById(R.id.iv_figure);
        return itemView;
    }
}
