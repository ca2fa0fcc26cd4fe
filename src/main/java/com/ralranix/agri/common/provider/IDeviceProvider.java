package com.ralranix.agri.common.provider;

import com.alibaba.android.arouter.facade.template.IProvider;
import java.util.List;
import com.ralranix.agri.common.provider.device.Device;

/**
 * The devices paired with this app. Found by ARouter.
 */
public interface IDeviceProvider extends IProvider {
    List<Device> getPairedDevice();
}
