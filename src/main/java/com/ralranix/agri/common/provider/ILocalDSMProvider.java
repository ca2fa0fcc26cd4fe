package com.ralranix.agri.common.provider;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.dorravia.support.geo.ILatLng;

/**
 * The height of the ground at a point from the DSM tiles kept on this device. Found by ARouter.
 */
public interface ILocalDSMProvider extends IProvider {
    float getLocalDSMPoint(ILatLng position);
}
