/*
 * Decides if a key code is a device-specific custom key by exact Build.MODEL match: A3 accepts 504
 * and 505, A2-MTK accepts 80, and A2-CE and A2 accept 227.
 */
package com.ralranix.agri.operation.app.home;

import android.os.Build;

public class KeyIdentifier {
    private static final String MODEL_A2 = "A2";
    private static final String MODEL_A3 = "A3";

    private static final String MODEL_A2_CE = "A2-CE";
    private static final String MODEL_A2_MTK = "A2-MTK";

    public static Boolean ifCustomKey(int keyCode){
        if (Build.MODEL.equals(MODEL_A3)) {
            return keyCode == 504 || keyCode == 505;

        } else if (Build.MODEL.equals(MODEL_A2_MTK)) {
            return keyCode == 80;

        } else if (Build.MODEL.equals(MODEL_A2_CE)) {
            return keyCode == 227;

        } else if (Build.MODEL.equals(MODEL_A2)) {
            return keyCode == 227;
        }

        // Any other model accepts no code, so the result is false and never null.
        return false;
    }
}
