/*
 * Checks that ClusterManager groups nearby items by the provider's zoom level. Bare marker and
 * provider fakes take the place of a map, and the provider reports every position as visible.
 * AsyncTask work runs inline and the main looper is drained, so each cluster() call has finished
 * before the marker collections are read. At zoom 10, two items about 100 m apart share one
 * cluster marker and the far item keeps its own marker. At zoom 19 all three get single markers
 * and no cluster marker is left.
 */
package com.ralranix.agri.mapcluster.cluster

import android.os.Looper
import com.ralranix.agri.mapcluster.cluster.view.IMarker
import com.ralranix.agri.mapcluster.geometry.LatLng
import com.ralranix.agri.mapcluster.map.IMapProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask

@RunWith(RobolectricTestRunner::class)
class ClusterManagerTest {
    /**
     * Holds only a position, a cluster and data; adding to or removing from a map does nothing.
     */
    private class Marker : IMarker<DefaultClusterItem> {
        override var cluster: Cluster<DefaultClusterItem>? = null
        override var data: Any? = null
        private var position = LatLng(0.0, 0.0)
        override fun getPosition() = position
        override fun setPosition(position: LatLng) { this.position = position }
        override fun setOnClusterClickListener(onClusterClickListener: OnClusterClickListener<DefaultClusterItem>) {}
        override fun add(mapProvider: IMapProvider) {}
        override fun remove(mapProvider: IMapProvider) {}
    }

    /**
     * The zoom is a var so the test can zoom in between two cluster() calls.
     */
    private class Provider(var zoom: Double) : IMapProvider {
        override fun getZoomLevel() = zoom
        override fun invalidate() {}
        override fun isVisible(position: LatLng) = true
    }

    @Test
    fun nearItemsShareAClusterUntilTheMapZoomsIn() {
        // Makes AsyncTask work run on the calling thread. Only the results posted to the main
        // looper then wait for idle().
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        val provider = Provider(10.0)
        val manager = ClusterManager(provider, object : IMarkerFactory<DefaultClusterItem> {
            override fun getClusterItemMarker(mapProvider: IMapProvider): IMarker<DefaultClusterItem> = Marker()
            override fun getClusterMarker(mMapProvider: IMapProvider): IMarker<DefaultClusterItem> = Marker()
        })
        // two fields 100 m apart and one 20 km away
        manager.addItems(listOf(
            DefaultClusterItem(23.0, 113.0, "a"),
            DefaultClusterItem(23.0009, 113.0, "b"),
            DefaultClusterItem(23.2, 113.0, "c")
        ))
        manager.cluster()
        shadowOf(Looper.getMainLooper()).idle()
        val clusters = manager.getClusterMarkerCollection().markers
        assertEquals(1, clusters.size)
        assertEquals(2, clusters.first().cluster!!.getSize())
        // The lone item's marker carries the item's third constructor argument as its data.
        val single = manager.getMarkerCollection().markers
        assertEquals(listOf("c"), single.map { it.data })

        provider.zoom = 19.0
        manager.cluster()
        shadowOf(Looper.getMainLooper()).idle()
        // Re-clustering at zoom 19 replaces the earlier markers rather than adding to them: zero
        // cluster markers and three single ones.
        assertEquals(0, manager.getClusterMarkerCollection().markers.size)
        assertEquals(3, manager.getMarkerCollection().markers.size)
    }
}
