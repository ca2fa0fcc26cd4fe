// Stand-in for Toasty (es.dmoral.toasty.Toasty): the members this app calls.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts on a coloured rounded background, with an icon: grey for plain messages, green for
 * success, red for errors, or the colour and icon the caller gives.
 */
public final class Toasty {
    private static final int NORMAL_COLOR = Color.parseColor("#353A3E");
    private static final int SUCCESS_COLOR = Color.parseColor("#388E3C");
    private static final int ERROR_COLOR = Color.parseColor("#D50000");

    private Toasty() {
    }

    public static Toast normal(Context context, CharSequence message, int duration) {
        return custom(context, message, null, NORMAL_COLOR, duration, false, true);
    }

    public static Toast success(Context context, CharSequence message, int duration) {
        return custom(context, message, context.getDrawable(R.drawable.ic_check_white_48dp),
                SUCCESS_COLOR, duration, true, true);
    }

    public static Toast error(Context context, CharSequence message) {
        return error(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast error(Context context, CharSequence message, int duration) {
        // Errors show no icon in this stub, while Toasty's error toast carries its white clear
        // icon.
        return custom(context, message, null, ERROR_COLOR, duration, false, true);
    }

    public static Toast custom(Context context, CharSequence message, Drawable icon, int tintColor,
                               int duration, boolean withIcon, boolean shouldTint) {
        Toast toast = new Toast(context);
        TextView view = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding * 2, padding, padding * 2, padding);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setTextColor(Color.WHITE);
        view.setText(message);
        // This gives a flat rectangle, whereas Toasty tints its rounded frame drawable with this
        // colour.
        view.setBackgroundColor(shouldTint ? tintColor : NORMAL_COLOR);
        if (withIcon && icon != null) {
            int size = (int) (24 * context.getResources().getDisplayMetrics().density);
            Drawable drawable = icon.mutate();
            drawable.setBounds(0, 0, size, size);
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            view.setCompoundDrawables(drawable, null, null, null);
            view.setCompoundDrawablePadding(padding);
        }
        toast.setView(view);
        toast.setDuration(duration == Toast.LENGTH_LONG || duration >= 3500 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        return toast;
    }
}
