/*
 * Shows a name label and a text value, inflated from a layout into this frame, with the name taken
 * from the NamedView name attribute at construction. Text can be set from a CharSequence or a
 * string resource id, and its size and color can be changed. The name has no styling setters.
 */
package com.ralranix.agri.operation.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewDebug;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralranix.agri.operation.R;

public class TextNamedView extends FrameLayout{
    private TextView tv_name;
    private TextView tv_text;

    public TextNamedView(@NonNull Context context) {
        this(context, null);
    }

    public TextNamedView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TextNamedView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.named_view_text, this);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_text = (TextView) findViewById(R.id.tv_text);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.NamedView,
                defStyleAttr, 0);
        try {
            String name = a.getString(R.styleable.NamedView_name);
            setName(name);
        } finally {
            a.recycle();
        }
    }

    public void setName(CharSequence text){
        // Null becomes an empty string here and in the CharSequence text setter.
        tv_name.setText(text == null ? "" :text);
    }

    public void setText(CharSequence text){
        tv_text.setText(text == null ? "" :text);
    }

    public void setText(int textRes){
        tv_text.setText(textRes);
    }

    @ViewDebug.ExportedProperty(category = "text")
    public void setTextSize(float size) {
        tv_text.setTextSize(size);
    }
    public void setTextColor(int textColor){
        tv_text.setTextColor(textColor);
    }
}
