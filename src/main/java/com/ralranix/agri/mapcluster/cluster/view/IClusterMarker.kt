package com.ralranix.agri.mapcluster.cluster.view

import com.ralranix.agri.mapcluster.cluster.ClusterItem

/** The marker of a cluster of several items. */
interface IClusterMarker<T : ClusterItem> : IMarker<T>
