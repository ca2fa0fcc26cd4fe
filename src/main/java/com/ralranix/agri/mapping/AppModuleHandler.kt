/*
 * Registers the mapping module with the host's module-initialisation contract by reporting its
 * package name, display name and version. In init, it hands the application context to the
 * network, area-unit, length-unit, server-registry and storage helpers. It then sets osmdroid's
 * shared tile settings.
 */
package com.ralranix.agri.mapping

import android.content.Context

import com.ralranix.agri.common.interfaces.IModuleInitializable
import com.ralranix.agri.mapping.server.ServerRegistry
import com.ralranix.agri.mapping.utils.EasyStoreHelper
import com.ralranix.cloud.util.NetManager
import com.dorravia.support.unit.AreaUnits
import com.dorravia.support.unit.LengthUnits

import org.osmdroid.config.Configuration

class AppModuleHandler : IModuleInitializable {

    /**
     * Derived from the runtime package of the class, so it follows the package declaration above.
     */
    override fun getModulePackageName(): String {
        return javaClass.`package`.name
    }

    override fun getModuleName(): String {
        return "地块"
    }

    override fun getModuleVersion(): String {
        return "1.0.4"
    }

    override fun init(context: Context) {
        NetManager.init(context)
        AreaUnits.init(context)
        LengthUnits.init(context)
        ServerRegistry.init(context)
        EasyStoreHelper.init(context)
        val configuration = Configuration.getInstance()
        // osmdroid's global Configuration singleton is changed here, so these tile-cache and
        // download-thread values apply to every map view in the process.
        configuration.cacheMapTileCount = 30
        configuration.tileDownloadThreads = 4
        ServerRegistry.init(context)
    }
}
