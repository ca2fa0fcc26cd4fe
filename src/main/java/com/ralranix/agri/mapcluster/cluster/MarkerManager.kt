package com.ralranix.agri.mapcluster.cluster

import com.ralranix.agri.mapcluster.cluster.view.IMarker
import com.ralranix.agri.mapcluster.map.IMapProvider
import java.util.Collections
import java.util.HashMap
import java.util.HashSet

class MarkerManager<T : ClusterItem> constructor(val mMapProvider: IMapProvider) {

    private val mNamedCollections = HashMap<String, Collection>()

    /**
     * Reverse index from each marker to its owning collection, so remove(marker) works without the
     * caller knowing the collection.
     */
    private val mAllMarkers = HashMap<IMarker<T>, Collection>()

  /**
   * Unnamed collections are not stored in mNamedCollections, so getCollection cannot return them.
   */
  fun newCollection(): Collection {
        return Collection()
    }

    fun newCollection(id: String): Collection {
        // A duplicate id throws, so an existing named collection is never replaced.
        if (mNamedCollections[id] != null) {
            throw IllegalArgumentException("collection id is not unique: $id")
        }
        val collection = Collection()
        mNamedCollections[id] = collection
        return collection
    }

    fun getCollection(id: String): Collection? {
        return mNamedCollections[id]
    }

    /**
     * @param marker the marker to be removed
     * @return true if marker is found and removed
     */
    fun remove(marker: IMarker<T>): Boolean {
        // Returns false when the marker belongs to no collection.
        val collection = mAllMarkers[marker]
        return collection?.remove(marker) ?: false
    }

    /***
     * A collection of markers.
     */
    inner class Collection {
        private val mMarkers = HashSet<IMarker<T>>()

        /***
         * @return an unmodifiable collection of the markers.
         */
        val markers: kotlin.collections.Collection<IMarker<T>>
            get() = Collections.unmodifiableCollection(mMarkers)

        /**
         * Adds a marker to the collection.
         *
         * @param marker the marker to add
         * @return the added marker
         */
        fun addMarker(marker: IMarker<T>): IMarker<T> {
            // The marker is placed on the map before it is tracked. If it was already in another
            // collection, mAllMarkers now points at this collection instead.
            marker.add(mMapProvider)
            mMarkers.add(marker)
            mAllMarkers[marker] = this
            return marker
        }

        /**
         * Removes a marker from the collection
         *
         * @param marker the marker to remove
         * @return the result of remove()
         */
        fun remove(marker: IMarker<T>): Boolean {
            // The marker is taken off the map only if this collection held it.
            return if (mMarkers.remove(marker)) {
                mAllMarkers.remove(marker)
                marker.remove(mMapProvider)
                true
            } else {
                false
            }
        }

        /**
         * Removes all markers from the collection.
         */
        fun clear() {
            // Each marker is removed from the map and the index during the loop. The set is
            // emptied only afterwards, so it is not modified while being iterated.
            for (marker in mMarkers) {
                marker.remove(mMapProvider)
                mAllMarkers.remove(marker)
            }
            mMarkers.clear()
        }

    }
}
