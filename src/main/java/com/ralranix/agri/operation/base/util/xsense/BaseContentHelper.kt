/*
 * Offers static string lookups by resource id, with or without format arguments, and both forward
 * directly to Res.getString.
 */
package com.ralranix.agri.operation.base.util.xsense

import com.xa.xdk.common.Res

open class BaseContentHelper {

    companion object {

        /**
         * 获取字符串
         */
        fun getString(resId: Int): String {
            return Res.getString(resId)
        }

        /**
         * 获取字符串
         */
        fun getString(resId: Int, vararg formatArgs: Any): String {
            return Res.getString(resId, *formatArgs)
        }
    }
}
