package com.ralranix.agri.common.provider;

import com.alibaba.android.arouter.facade.template.IProvider;
import java.util.List;
import com.ralranix.agri.common.provider.device.UavDevice;

/**
 * The UAVs paired with this app, with their link keys. Found by ARouter.
 */
public interface IUavDeviceProvider extends IProvider {
    List<UavDevice> getPairedDevice();
}
