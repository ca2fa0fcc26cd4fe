/*
 * Supplies map tiles to osmdroid by delegating each download to an XStationTileDownloader, working
 * as one tile module provider. Tiles load on background threads through TileLoader. loadTile reads
 * the current online tile source and builds the tile URL. It skips URLs still under backoff and
 * hands the download to downloadTile, then updates the backoff from the result. The tile source
 * lives in an AtomicReference shared by setTileSource and the loader threads. The expiration
 * helpers turn a server date, or none, into an absolute expiry time using the global
 * Configuration.
 */
package com.ralranix.agri.operation.base.map;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.ralranix.agri.operation.session.exception.CommandTimeoutException;

import java.util.concurrent.atomic.AtomicReference;

import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.BitmapPool;
import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.tileprovider.modules.CantContinueException;
import org.osmdroid.tileprovider.modules.IFilesystemCache;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.TileSystem;
import org.osmdroid.util.UrlBackoff;

public class XStationMapTileDownloader extends MapTileModuleProviderBase {

    /**
     * Holds an OnlineTileSourceBase, or null when the last source set was of another type; the
     * AtomicReference lets setTileSource replace it while loader threads read it.
     */
    private final AtomicReference<OnlineTileSourceBase> mTileSource = new AtomicReference<OnlineTileSourceBase>();

    private final TileLoader mTileLoader = new TileLoader();

    /**
     * Records URLs whose download returned no drawable, so loadTile can skip them while their wait
     * lasts.
     */
    private final UrlBackoff mUrlBackoff = new UrlBackoff();

    private XStationTileDownloader mTileDownloader = new XStationTileDownloader();

    /**
     * May be null, since the one-argument constructor passes null. It is handed to every download
     * and is told onDetach when this provider detaches.
     */
    private final IFilesystemCache mFilesystemCache;

    public XStationMapTileDownloader(final ITileSource pTileSource, final IFilesystemCache pFilesystemCache,
                                     final int pThreadPoolSize, final int pPendingQueueSize) {
        super(pThreadPoolSize, pPendingQueueSize);
        mFilesystemCache = pFilesystemCache;
        setTileSource(pTileSource);
    }

    public XStationMapTileDownloader(final ITileSource pTileSource) {
        this(pTileSource, null);
    }

    public XStationMapTileDownloader(final ITileSource pTileSource, final IFilesystemCache pFilesystemCache){
        // Thread pool and pending queue sizes come from the global osmdroid Configuration.
        this(pTileSource, pFilesystemCache,
                Configuration.getInstance().getTileDownloadThreads(),
                Configuration.getInstance().getTileDownloadMaxQueueSize());
    }

    @Override
    public TileLoader getTileLoader() {
        return mTileLoader;
    }

    @Override
    public void detach() {
        super.detach();

        // Tell the Filesystem cache that it is no longer needed.
        if (mFilesystemCache != null) {
            mFilesystemCache.onDetach();
        }
    }

    @Override
    public int getMinimumZoomLevel() {
        final OnlineTileSourceBase tileSource = mTileSource.get();
        // With no usable source, the minimum zoom reported is 0 and the maximum below is
        // TileSystem's, so the provider does not narrow the range itself.
        return tileSource != null ? tileSource.getMinimumZoomLevel() : 0;
    }

    @Override
    public int getMaximumZoomLevel() {
        final OnlineTileSourceBase tileSource = mTileSource.get();
        return tileSource != null ? tileSource.getMaximumZoomLevel() : TileSystem.getMaximumZoomLevel();
    }

    public ITileSource getTileSource() {
        return mTileSource.get();
    }

    /**
     * Set the tile source for this tile provider. If the tile source does not
     * implement {@link OnlineTileSourceBase} then this tile provider does
     * nothing.
     */
    @Override
    public void setTileSource(final ITileSource pTileSource) {
        // Any other source type, including null, clears the reference, after which loadTile
        // returns null for every tile.
        if (pTileSource instanceof OnlineTileSourceBase){
            mTileSource.set((OnlineTileSourceBase) pTileSource);
        }else{
            mTileSource.set(null);
        }
    }

    public  XStationTileDownloader getTileDownloader() {
        return mTileDownloader;
    }

    public void setTileDownloader(XStationTileDownloader tileDownloader) {
        this.mTileDownloader = tileDownloader;
    }

    /**
     * Parses an HTTP date header value into epoch millis; a null, empty or unparsable value
     * becomes null, so the default base in the overload is used.
     */
    private long computeExpirationTime(String tileURLString){
        Long tileExpiration = null;
        if (tileURLString != null && tileURLString.length() > 0) {
            try {
                // "Tue, 02 Dec 2014 20:23:08 GMT"
                tileExpiration = Configuration.getInstance().getHttpHeaderDateTimeFormat().parse(tileURLString).getTime();
            } catch (final Exception ex) {
                if (Configuration.getInstance().isDebugMapTileDownloader()) {
                    Log.d("OsmDroid",
                            "Unable to parse expiration tag for tile, using default, server returned "
                                    + tileURLString, ex);
                }
                tileExpiration = null;
            }
        }
        return computeExpirationTime(tileExpiration);

    }

    /**
     * adds the total expiration time to the server's expiration time
     */
    protected long computeExpirationTime(final Long servertime) {
        // Example: with no override and an extended duration of 0, a missing server time gives now
        // + 604800000 ms, one week ahead. An override of 3600000 instead gives now plus one hour
        // and ignores the server time.
        final Long overrideduration = Configuration.getInstance().getExpirationOverrideDuration();
        long expirationtime;
        if (overrideduration != null) {
            expirationtime = System.currentTimeMillis() + overrideduration;
        } else {
            expirationtime=Configuration.getInstance().getExpirationExtendedDuration();
            //if there is an actual server time, then use it as a base
            if (servertime!=null) {
                expirationtime+=servertime;
            } else { //otherwise, use the current device time as a base, plus an additional 604800000 = 1 week
                expirationtime+=System.currentTimeMillis()+604800000L;
            }
        }
        return expirationtime;
    }

    @Override
    protected String getName() {
        return "Online Tile Download Provider";
    }

    @Override
    protected String getThreadGroupName() {
        return "downloader";
    }

    @Override
    public boolean getUsesDataConnection() {
        return true;
    }

    /**
     * The tile loader runs in the background and loads tiles to be displayed. If
     * the tiles aren't already in any caches it will download them.
     */
    protected class TileLoader extends MapTileModuleProviderBase.TileLoader {

        protected TileLoader() {
            super();
        }

        @Override
        public Drawable loadTile(final long pMapTileIndex) throws CantContinueException {
            final OnlineTileSourceBase tileSource = mTileSource.get();
            // A null source, an empty URL or a URL still in backoff returns null without
            // attempting a download.
            if (tileSource == null) {
                return null;
            }
            final String tileURLString = tileSource.getTileURLString(pMapTileIndex);

            if (TextUtils.isEmpty(tileURLString)) {
                return null;
            }
            if (mUrlBackoff.shouldWait(tileURLString)) {
                return null;
            }

            // A null result puts the URL into backoff and a drawable clears it. A
            // CommandTimeoutException only prints its trace and returns null, leaving the backoff
            // unchanged.
            try {
                Drawable drawable = downloadTile(pMapTileIndex);
                if (drawable == null) {
                    // add to backoff
                    mUrlBackoff.next(tileURLString);
                } else {
                    mUrlBackoff.remove(tileURLString);
                }
                return drawable;
            } catch (CommandTimeoutException e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void tileLoaded(final MapTileRequestState pState, final Drawable pTileDrawable) {
            // Dequeues the tile and reports completion to the callback with a null drawable, then
            // passes the downloaded drawable to BitmapPool for asynchronous recycling.
            removeTileFromQueues(pState.getMapTile());
            pState.getCallback().mapTileRequestCompleted(pState, null);

            BitmapPool.getInstance().asyncRecycle(pTileDrawable);

        }

        protected Drawable downloadTile(long tile) throws CantContinueException, CommandTimeoutException{
            // Passes the filesystem cache and a fresh read of the tile source, which can differ
            // from the source that built the URL if setTileSource ran in between.
            return mTileDownloader.downloadTile(tile, mFilesystemCache, mTileSource.get());
        }
    }

}
