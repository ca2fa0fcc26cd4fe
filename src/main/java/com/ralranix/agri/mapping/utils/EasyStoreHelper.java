package com.ralranix.agri.mapping.utils;

import android.content.Context;

import com.ralranix.support.easystore.EasyStore;
import com.ralranix.support.easystore.IStore;

/**
 * The mapping module's key-value store (mapping source, street tiles, CORS account...), opened
 * once by AppModuleHandler.
 */
public final class EasyStoreHelper {
    private static final String STORE_NAME = "MAPPING_STORE";

    public static IStore easyStore;

    private EasyStoreHelper() {
    }

    public static synchronized void init(Context context) {
        if (easyStore == null) {
            easyStore = EasyStore.get(context, STORE_NAME);
        }
    }

    public static IStore getEasyStore() {
        return easyStore;
    }
}
