package com.ralranix.agri.operation.base.map.interfaces

import com.ralranix.agri.map.core.overlay.IMapOverlay

/**
 * XSense 障碍物图层接口
 */
interface IXSenseObstacleOverlay : IMapOverlay
