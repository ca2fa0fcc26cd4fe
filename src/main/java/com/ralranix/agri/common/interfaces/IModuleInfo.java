package com.ralranix.agri.common.interfaces;

/**
 * A module of the app as the About screen lists it.
 */
public interface IModuleInfo {
    String getModuleName();

    String getModuleVersion();

    String getModulePackageName();
}
