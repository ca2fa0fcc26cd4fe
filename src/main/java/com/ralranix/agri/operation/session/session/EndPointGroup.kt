package com.ralranix.agri.operation.session.session

import com.ralranix.agri.operation.session.core.IEndPoint

/**
 * The ways one device can be reached (mesh, USB...), by key; frames go to the default one.
 */
class EndPointGroup : IEndPoint {
    private val endpoints = LinkedHashMap<String, IEndPoint>()
    private var defaultKey: String? = null

    fun add(key: String, endPoint: IEndPoint): EndPointGroup {
        endpoints[key] = endPoint
        if (defaultKey == null) defaultKey = key
        return this
    }

    fun get(key: String): IEndPoint? = endpoints[key]

    fun setDefaultByKey(key: String) {
        defaultKey = key
    }

    fun getDefault(): IEndPoint? = defaultKey?.let { endpoints[it] }

    override fun getAddress(): ByteArray = getDefault()?.address ?: ByteArray(0)

    override fun toString(): String = "EndPointGroup(default=$defaultKey, $endpoints)"
}
