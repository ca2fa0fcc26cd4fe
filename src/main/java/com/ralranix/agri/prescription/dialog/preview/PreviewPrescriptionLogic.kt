/*
 * Resolves a preview image URL for a type name for the fixed rectangle. It serves the URL from a
 * per-type cache for cacheTime milliseconds and otherwise requests it from PrescriptionClient.
 * getPicUrl is the entry point: it records the type and then picks cache or network. Results and
 * errors leave only through the callbacks.
 */
package com.ralranix.agri.prescription.dialog.preview

import android.util.Log
import com.ralranix.agri.prescription.service.PrescriptionClient

/**
 * 用于处理逻辑
 */
class PreviewPrescriptionLogic(
    val rectangleBean: PreviewPrescriptionDialog.RectangleBean
) {

    private val cacheBeanMap = HashMap<String, CacheBean>()

    /**
     * Three minutes: 3 × 60 × 1000 = 180000 ms.
     */
    var cacheTime: Long = 3L * 60L * 1000L

    var currentVisualAlgorithms: String? = null

    var picUrlCall: ((String) -> Unit)? = null

    var loadingNet: (() -> Unit)? = null

    var loadingNetError: ((String) -> Unit)? = null

    class CacheBean(val url: String, val createTime: Long)

    fun getPicUrl(typeName: String) {
        /**
         * This must be set first, because getCache and getNetPicUrl both read the type from this
         * field.
         */
        currentVisualAlgorithms = typeName
        if (cacheBeanMap.containsKey(typeName)) {
            getCache()
        } else {
            getNetPicUrl()
        }
    }

    private fun getCache() {
        currentVisualAlgorithms?.let { currentName ->
            val cacheBean = cacheBeanMap[currentName]
            cacheBean?.run {
                // Stale entries trigger a refetch: an entry created at time t is served up to
                // t+180000 ms inclusive.
                if (System.currentTimeMillis() - createTime > cacheTime) {
                    getNetPicUrl()
                } else {
                    picUrlCall?.invoke(url)
                }
            }
        }
    }


    private fun getNetPicUrl() {
        PrescriptionClient.DEBUG = true
        val currentName = currentVisualAlgorithms
        currentName?.also { name ->
            loadingNet?.invoke()
            PrescriptionClient()
                .getPictureBean(
                    rectangleBean.minX,
                    rectangleBean.maxX,
                    rectangleBean.minY,
                    rectangleBean.maxY,
                    rectangleBean.userID,
                    rectangleBean.mapLevel,
                    name
                )
                .success { pictureBean ->
                    val cacheBean = CacheBean(pictureBean.url, System.currentTimeMillis())
                    // Keyed by the captured name, so a reply is stored under the type it was
                    // requested for.
                    cacheBeanMap[name] = cacheBean
                    picUrlCall?.invoke(cacheBean.url)
                }.error {
                    loadingNetError?.invoke(it.message ?: "unKnown")
                    Log.i("ypz", "getPictureBeanData error message is ${it.message 
                        ?: "unKnown"}")
                }.start()
        }
    }

}
