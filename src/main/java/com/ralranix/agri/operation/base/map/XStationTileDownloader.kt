/*
 * Fetches one map tile through a caller-supplied lambda, saves the bytes to the filesystem cache
 * with an expiry time and decodes them into a Drawable. CantContinueException and
 * CommandTimeoutException are rethrown to the caller. Any other failure is printed and returns
 * null, as do a missing lambda and a null byte array.
 */
package com.ralranix.agri.operation.base.map

import android.graphics.drawable.Drawable

import com.ralranix.agri.operation.session.exception.CommandTimeoutException

import java.io.ByteArrayInputStream

import org.osmdroid.config.Configuration
import org.osmdroid.tileprovider.modules.CantContinueException
import org.osmdroid.tileprovider.modules.IFilesystemCache
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase
import org.osmdroid.util.MapTileIndex

class XStationTileDownloader {
    var downloadAction:((Int,Int,Int) ->ByteArray?)? = null

    @Throws(CantContinueException::class, CommandTimeoutException::class)
    fun downloadTile(
        mapTileIndex: Long,
        filesystemCache: IFilesystemCache,
        tileSource: OnlineTileSourceBase
    ): Drawable? {
        try {
            val zoom = MapTileIndex.getZoom(mapTileIndex)
            val y = MapTileIndex.getY(mapTileIndex)
            val x = MapTileIndex.getX(mapTileIndex)

            val bytes = downloadAction?.invoke(zoom,x,y)
            if (bytes == null) return null
            val bais = ByteArrayInputStream(bytes)
            val expirationTime = computeExpirationTime()
            filesystemCache.saveFile(tileSource, mapTileIndex, bais, expirationTime)
            // Rewinds the stream to its start because saveFile may have read it to the end, so
            // getDrawable decodes the same bytes.
            bais.reset()
            System.out.println("Station Tile OK: /" + zoom + "/" + x + "/" + y)
            return tileSource.getDrawable(bais)
        } catch (e: CantContinueException) {
            throw e
        } catch (e: CommandTimeoutException) {
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private fun computeExpirationTime(): Long {
        val now = System.currentTimeMillis()
        var expirationDuration = Configuration.getInstance().expirationOverrideDuration
        // An override duration, when set, replaces the default. Otherwise, with an extended
        // duration of 0, a tile saved now expires 604800000 ms later.
        if (expirationDuration != null) {
            return now + expirationDuration
        }
        expirationDuration = Configuration.getInstance().expirationExtendedDuration
        // one week plus the extended duration
        return now + 604800000L + expirationDuration
    }
}
