package com.ralranix.agri.common.interfaces;

import android.content.Context;

/**
 * A module's AppModuleHandler: started once with the application.
 */
public interface IModuleInitializable extends IModuleInfo {
    void init(Context context);
}
