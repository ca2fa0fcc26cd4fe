package com.ralranix.agri.map.osmdroid.tool

/**
 * The measure panel the map screens open (under MeasureToolFragment's tag, so a second tap on the
 * measure button finds and closes it).
 */
class MeasureToolFragment2 : MeasureToolFragment()
