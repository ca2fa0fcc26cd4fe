package com.ralranix.agri.operation.base.map.interfaces

import com.ralranix.agri.map.core.overlay.IMapOverlay

/**
 * 风场图层接口
 */
interface IWeatherOverlay : IMapOverlay
