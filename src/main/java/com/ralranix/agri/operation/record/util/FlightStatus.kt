package com.ralranix.agri.operation.record.util

/**
 * Codes run without gaps from 0x00 to 0x0C, one per state.
 */
object FlightStatus {
  /**
   * 遥控模式
   */
  const val RC = 0x0

  /**
   * 急停
   */
  const val STOP = 0x01

  /**
   * 待命
   */
  const val IDLE = 0x02

  /**
   * 起飞
   */
  const val TAKEOFF = 0x03

  /**
   * 降落
   */
  const val LANDING = 0x04

  //升限
  const val CLIMB_DOWN = 0x05

  //降限
  const val CLIMB_UP = 0x06

  // 转弯状态
  const val TURN = 0x07

  //航线飞行
  const val ROUTE = 0x08

  //悬停
  const val HOVER = 0x09

  //盘旋
  const val SPIRAL = 0x0A

  //靠近航线
  const val TRACK_IN = 0x0B

  //离开航线
  const val TRACK_OUT = 0x0C
}
