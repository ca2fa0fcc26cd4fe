/*
 * Builds an osmdroid tile provider that looks for tiles in the SQLite tile cache first and then in
 * a download module whose bytes come from a caller-supplied lambda. The secondary constructors
 * fill in a register receiver and network check, plus the default tile source when none is given.
 * Until setDownloadAction is called, the shared downloader yields null for every tile.
 */
package com.ralranix.agri.operation.base.map

import android.content.Context

import org.osmdroid.tileprovider.IMapTileProviderCallback
import org.osmdroid.tileprovider.IRegisterReceiver
import org.osmdroid.tileprovider.MapTileProviderArray
import org.osmdroid.tileprovider.modules.IFilesystemCache
import org.osmdroid.tileprovider.modules.INetworkAvailablityCheck
import org.osmdroid.tileprovider.modules.MapTileSqlCacheProvider
import org.osmdroid.tileprovider.modules.NetworkAvailabliltyCheck
import org.osmdroid.tileprovider.modules.SqlTileWriter
import org.osmdroid.tileprovider.tilesource.ITileSource
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver
import org.osmdroid.util.MapTileAreaBorderComputer
import org.osmdroid.util.MapTileAreaZoomComputer

class XStationMapTileProvider(
    registerReceiver: IRegisterReceiver,
    private val mNetworkAvailabilityCheck: INetworkAvailablityCheck?,
    tileSource: ITileSource,
    context: Context,
    cacheWriter: IFilesystemCache?
) :
    MapTileProviderArray(tileSource, registerReceiver), IMapTileProviderCallback {

    @JvmOverloads
    constructor(
        context: Context,
        tileSource: ITileSource = TileSourceFactory.DEFAULT_TILE_SOURCE
    ) : this(
        SimpleRegisterReceiver(context),
        NetworkAvailabliltyCheck(context),
        tileSource,
        context,
        null
    )

    constructor(context: Context, tileSource: ITileSource, cacheWriter: IFilesystemCache) : this(
        SimpleRegisterReceiver(context),
        NetworkAvailabliltyCheck(context), tileSource, context, cacheWriter
    )

    private var tileWriter: IFilesystemCache? = null
    private val downloader = XStationTileDownloader()
    /**
     * Stores the lambda on the single downloader that init hands to the download module, so it can
     * be set or replaced after construction; it receives zoom, x and y and returns tile bytes or
     * null.
     */
    fun setDownloadAction(action:(Int,Int,Int)->ByteArray?) {
        downloader.downloadAction = action
    }

    init {
        // A supplied cache writer is used as is; otherwise a new SqlTileWriter is created and
        // handed to the download module.
        if (cacheWriter != null) {
            this.tileWriter = cacheWriter
        } else {
            this.tileWriter = SqlTileWriter()
        }
        val cacheProvider = MapTileSqlCacheProvider(registerReceiver, tileSource)
        // List order is lookup order, so the SQL cache is asked before the download module.
        mTileProviderList.add(cacheProvider)
        val providerOSMDownloader = XStationMapTileDownloader(tileSource, this.tileWriter)
        providerOSMDownloader.tileDownloader = downloader
        mTileProviderList.add(providerOSMDownloader)

        // Protects tiles one zoom level up and a one-tile border around the visible area from
        // eviction.
        tileCache.getProtectedTileComputers().add(MapTileAreaZoomComputer(-1))
        tileCache.getProtectedTileComputers().add(MapTileAreaBorderComputer(1))
        tileCache.setAutoEnsureCapacity(false)
        tileCache.setStressedMemory(false)
        tileCache.preCache.addProvider(cacheProvider)
        tileCache.protectedTileContainers.add(this)
    }

    override fun getTileWriter(): IFilesystemCache? {
        return tileWriter
    }

    override fun detach() {
        // The writer is released and cleared before the base class detaches.
        tileWriter?.onDetach()
        tileWriter = null
        super.detach()
    }

    override fun isDowngradedMode(): Boolean {
        // Reports downgraded mode exactly when useDataConnection returns false.
        return !useDataConnection()
    }
}
