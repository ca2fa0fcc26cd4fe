package com.ralranix.agri.operation.record.util

class ColorUtil {
  companion object {
    // Keeps the RGB part of the color and replaces its alpha byte
    fun getAlphaColor(strokeColor: Int, alpha: Int): Int {
      // The two parts cover separate bits, so xor acts as or. Example: color 0x12345678 with alpha
      // 0x80 gives 0x80345678.
      return strokeColor and 0xffffff xor (alpha shl 24 and 0xffffff.inv())
    }
  }
}
