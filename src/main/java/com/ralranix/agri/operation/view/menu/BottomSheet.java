/*
 * Static entry point that creates either an action menu builder or a selectable list builder for
 * bottom sheets.
 */
package com.ralranix.agri.operation.view.menu;

import android.content.Context;

public class BottomSheet {

    public static BottomSheetMenu ofMenu(Context context) {
        return new BottomSheetMenu(context);
    }

    public static BottomSheetList ofList(Context context) {
        return new BottomSheetList(context);
    }
}
