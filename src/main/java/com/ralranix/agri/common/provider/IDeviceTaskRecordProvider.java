package com.ralranix.agri.common.provider;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * The operation records kept on this device that are not yet sent to the cloud. Found by ARouter.
 */
public interface IDeviceTaskRecordProvider extends IProvider {
    int getUnSubmit();

    boolean hasUnSubmit();
}
