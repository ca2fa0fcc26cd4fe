package com.ralranix.agri.mapcluster.cluster

import com.ralranix.agri.mapcluster.geometry.LatLng

class DefaultClusterItem constructor(lat: Double, lng: Double) : ClusterItem {
    override lateinit var position: LatLng
        private set
    /**
     * data can only be set through the constructor, while title and snippet stay publicly
     * writable.
     */
    override var data: Any? = null
        private set
    override var title: String? = null
    override var snippet: String? = null

    /**
     * @param lat  维度
     * @param lng  经度
     * @param title  这个点的唯一标示
     */
    constructor(lat: Double, lng: Double, title: String, snippet: String) : this(lat, lng) {
        this.title = title
        this.snippet = snippet
    }

    /**
     * @param lat  维度
     * @param lng  经度
     * @param data 这个点的对象数据
     */
    constructor(lat: Double, lng: Double, data: Any) : this(lat, lng) {
        this.data = data
    }

    /**
     * The init block belongs to the primary constructor, so it runs before any secondary
     * constructor body. The lateinit position is therefore always set.
     */
    init {
        position = LatLng(lat, lng)
    }
}
