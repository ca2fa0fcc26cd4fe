package com.ralranix.agri.map.osmdroid.bean

/**
 * A choice of a map tool list: its id (what the map config stores), its picture and its title.
 */
open class BaseItemData(val id: Int, val imgID: Int, val title: String)
