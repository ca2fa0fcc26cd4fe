package com.ralranix.agri.common.provider;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.ralranix.cloud.agri.model.LandBean;

/**
 * A land of the user by its guid, or null. Found by ARouter.
 */
public interface ILandProvider extends IProvider {
    LandBean getLand(String containerLandFieldGuid);
}
