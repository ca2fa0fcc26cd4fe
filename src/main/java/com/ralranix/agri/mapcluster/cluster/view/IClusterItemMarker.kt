package com.ralranix.agri.mapcluster.cluster.view

import com.ralranix.agri.mapcluster.cluster.ClusterItem

/** The marker of a single item. */
interface IClusterItemMarker<T : ClusterItem> : IMarker<T>
