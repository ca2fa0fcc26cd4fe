/*
 * Looks up the altitude of a coordinate from locally stored DSM tiles, as an ARouter provider for
 * ILocalDSMProvider. Each call builds a new XStationDSMTileManager over DSMUtil.ROOT_DIR and finds
 * the tile at DSMUtil.DSM_LEVEL. It reads the altitude only when that tile's data file exists.
 */
package com.ralranix.agri.operation.component.map

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider
import com.ralranix.agri.common.provider.ILocalDSMProvider
import com.ralranix.agri.operation.base.util.dsm.DSMUtil
import com.ralranix.agri.operation.base.util.dsm.XStationDSMTileManager
import com.dorravia.support.geo.ILatLng

class LocalDSMProvider : ILocalDSMProvider, IProvider {

    override fun getLocalDSMPoint(position: ILatLng): Float {
        val level = DSMUtil.DSM_LEVEL
        val dsmTileManagerManager = XStationDSMTileManager(DSMUtil.ROOT_DIR)

        val (x, y, z) = dsmTileManagerManager.getTile(position.latitude, position.longitude, level)
        val isDataFileExist = dsmTileManagerManager.getTileFile(x, y, z).isDataFileExist
        // If the file is missing it throws instead of returning a value, so callers get a failure
        // rather than an altitude.
        if (!isDataFileExist) {
            throw RuntimeException("没有DSM数据文件")
        }

        return dsmTileManagerManager.getAltitude(position.latitude,position.longitude, level)
    }

    /**
     * Nothing to set up, and the provider keeps no state between calls.
     */
    override fun init(context: Context?) {
    }

}
