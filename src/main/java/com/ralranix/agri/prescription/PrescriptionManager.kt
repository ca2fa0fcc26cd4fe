/*
 * Tracks the selected prescription algorithm and loads prescription map data for a map region,
 * returning the data through a progress task. The selected name is persisted through
 * PrescriptionEasyStoreHelper and pushed to registered listeners, and it is matched against an
 * algorithm list that is either fetched from the server or set directly. getDataV2 checks an
 * in-memory cache keyed by algorithm and region first, then a file cache, then the network.
 * Network results are written back to both caches. A network fetch needs setToken to have been
 * called and the requested algorithm to be in the list.
 */
package com.ralranix.agri.prescription

import android.content.Context
import com.ralranix.agri.common.executor.ProgressTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.map.core.model.LatLngBounds
import com.ralranix.agri.map.osmdroid.widget.MapHelper
import com.ralranix.agri.prescription.model.CreatePrescriptionMapRequest
import com.ralranix.agri.prescription.model.PictureBeanRequest
import com.ralranix.agri.prescription.model.PrescriptionAlgorithmsBean
import com.ralranix.agri.prescription.model.PrescriptionBean2uuidRequest
import com.ralranix.agri.prescription.model.PrescriptionSupportBean
import com.ralranix.agri.prescription.service.PrescriptionClient
import com.dorravia.support.geo.ILatLng

class PrescriptionManager {
    private val client = PrescriptionClient()

    private val DEBUG_TAG = "PrescriptionManager"

    private var algorithmsBeanName: String = ""

    private var token: String? = null

    private val algorirhmChangeListeners = mutableListOf<PrescriptionManager.AlgorithmChangeListener>()

    /**
     * The setter looks up the bean for the new name in the current list. If nothing matches, for
     * example because the list has not been fetched yet, the stored algorithm is cleared rather
     * than saved. Listeners are notified with the new name in both cases.
     */
    var algorithmName: String
        get() = algorithmsBeanName
        set(value) {
            algorithmsBeanName = value
            val currentAlgorithmData = getCurrentAlgorithmData()
            if(currentAlgorithmData==null){
                PrescriptionEasyStoreHelper.clearCurrentAlgorithm()
            }else{
                PrescriptionEasyStoreHelper.saveCurrentAlgorithm(currentAlgorithmData)
            }
            algorirhmChangeListeners.forEach {
                it.setAlgorithmName(value)
            }
        }

    fun initStore(context:Context){
        PrescriptionEasyStoreHelper.init(context)
        // The !! throws if the store holds no algorithm name.
        algorithmsBeanName = PrescriptionEasyStoreHelper.getAlgorithmName()!!
        // The callback assigns through the algorithmName setter, so changes that come from the map
        // are also persisted and reach the listeners.
        MapHelper.tempFunSetPrescriptionAlgthorName = {
            algorithmName = it
        }
    }

    fun removeAlgorirhmChangeListener(algorThmChangeListeners: AlgorithmChangeListener){
        algorirhmChangeListeners.remove(algorThmChangeListeners)
    }

    fun removeAllAlgorirhmChangeListener(){
        algorirhmChangeListeners.clear()
    }

    fun interface AlgorithmChangeListener{
        fun setAlgorithmName(algorithmName:String)
    }

    fun addAlgorirhmChangeListener(algorThmChangeListeners: AlgorithmChangeListener){
        algorirhmChangeListeners.add(algorThmChangeListeners)
    }

    /**
     * This is a flat list of algorithms. getAlgorithmList hands out this same object, and
     * setAlgorithmsBeans adopts the caller's list without copying it.
     */
    private var algorithmsBeans: MutableList<PrescriptionAlgorithmsBean.DataBean.AlgorithmsBean> = mutableListOf()

    fun invalidAlgorithmList(){
        // The list is cleared in place. Any reference obtained from getAlgorithmList, or passed
        // into setAlgorithmsBeans, is emptied as well.
        algorithmsBeans.clear()
    }

    fun getAlgorithmList(): List<PrescriptionAlgorithmsBean.DataBean.AlgorithmsBean> {
        return algorithmsBeans
    }

    fun getAlgorithmListFromServer(
        success: (ArrayList<PrescriptionAlgorithmsBean.DataBean.AlgorithmsBean>) -> Unit,
        error: (Throwable) -> Unit
    ){
        // Each response bean carries its own algorithms. These are merged into one list, which
        // replaces the cached list before success is called.
        client.getPrescriptionAlgorithmsBean().success {
            val result = arrayListOf<PrescriptionAlgorithmsBean.DataBean.AlgorithmsBean>()
            it.forEach { bean ->
                result.addAll(bean.algorithms)
            }
            algorithmsBeans  = result
            success(result)
        }.error {
            error(it)
        }.start()
    }

    fun setAlgorithmsBeans(datas:ArrayList<PrescriptionAlgorithmsBean.DataBean.AlgorithmsBean>){
        algorithmsBeans = datas
    }

    fun getCurrentAlgorithmData():PrescriptionAlgorithmsBean.DataBean.AlgorithmsBean?{
        // If several beans share the selected name, the first one wins. If none match, the result
        // is null.
        val filter = algorithmsBeans.filter { it.name == algorithmsBeanName  }
        if(filter.isEmpty()){
            return null
        }
        return filter[0]
    }

    fun setToken(token: String){
        this.token = token
    }

    fun getDataV2(
        algorithm: String,
        bound: List<ILatLng>,
    ): ProgressTask<String, PrescriptionSupportBean> {
        val dexpanded_bounds = 4.0
        val latLngBounds: LatLngBounds = LatLngBounds.fromPoints(bound)
        // The points' bounds are widened by the factor passed to getExternalRectangle. Its four
        // entries are then passed in the overload's parameter order: minX, maxX, minY, maxY.
        val externalRectangle = latLngBounds.getExternalRectangle(dexpanded_bounds)
        return getDataV2(
            algorithm,
            externalRectangle[0],
            externalRectangle[1],
            externalRectangle[2],
            externalRectangle[3]
        )
    }


    private val memoryCachesManger = PrescriptionSupportBeanCacheManager()

    /**
     * Maps a key string to its own timed EasyCache. currentKey records the last key that was
     * stored or looked up.
     */
    inner class PrescriptionSupportBeanCacheManager{
        private val cacheMap = HashMap<String,EasyCache<PrescriptionSupportBean>>()

        var currentKey = ""
            private set

        fun setCureentCache(key: String,data: PrescriptionSupportBean){
            // An existing entry for the key is reused, and resetCacheBean restarts its timer.
            currentKey = key
            val easyCache = cacheMap[key]
            if(easyCache!=null){
                easyCache.resetCacheBean(data)
                return
            }
            val easyCache1 = EasyCache<PrescriptionSupportBean>()
            easyCache1.resetCacheBean(data)
            cacheMap[key] = easyCache1
        }

        fun getCacheData(key: String):PrescriptionSupportBean?{
            // currentKey changes even when the lookup misses. The method returns null when the key
            // is absent or the entry has expired. Expired entries stay in the map until clearCache
            // or clearAllCache runs.
            currentKey = key
            if(cacheMap.containsKey(key)){
                val cache = cacheMap[key]
                val cacheData = cache?.getCacheData()
                if(cacheData!=null){
                    return cacheData
                }
            }
            return null
        }

        fun getEasyCache(key: String):EasyCache<PrescriptionSupportBean>?{
            return cacheMap[key]
        }
        fun getCurrertCache():PrescriptionSupportBean?{
            return cacheMap[currentKey]?.getCacheData()
        }

        fun clearAllCache(){
            // Each entry is emptied before the map is cleared, so callers still holding an
            // EasyCache from getEasyCache see it as empty.
            for ((_, value) in cacheMap.entries) {
                value.clearCache()
            }
            cacheMap.clear()
        }

        fun clearCache(key: String){
            cacheMap[key]?.clearCache()
            cacheMap.remove(key)
        }
    }

    /**
     * The default lifetime is 1000 * 60 * 60 * 3 = 10,800,000 ms, which is three hours. A
     * startCacheTime of -1 marks a cache that was never filled or has been cleared.
     */
    inner class EasyCache<T>(val cacheLiveTime:Long = 1000 * 60 * 60  * 3){
        //开始缓存的时间
        private var startCacheTime:Long = -1L

        private var bean:T? = null

        fun getCacheData(): T?{
            if(!survivalStatus()){
                showDebugMessage("survival timeOut;开始缓存时间:${startCacheTime} 现在时间:${System.currentTimeMillis()}")
                return null
            }
            showDebugMessage("get cache data: data is null of ${bean==null}")
            return bean
        }

        /**
         * Passing null still restarts the timer. Reads then return null until the lifetime ends.
         */
        fun resetCacheBean(bean:T?){
            this.bean = bean
            startCacheTime = System.currentTimeMillis()
        }


        fun clearCache(){
            bean = null
            startCacheTime = -1L
        }

        private fun survivalStatus():Boolean{
            // The bound is inclusive: an entry exactly cacheLiveTime ms old is still returned.
            // After clearCache, now minus -1 is far beyond the lifetime, so the cache reads as
            // expired.
            return System.currentTimeMillis() - startCacheTime  <= cacheLiveTime
        }

        override fun toString(): String {
            return "PrescriptionSupportBeanCache(cacheLiveTime=$cacheLiveTime,\nstartCacheTime=$startCacheTime,\nbean=$bean)"
        }

    }

    fun getDataV2(
        algorithm: String,
        minX: Double,
        maxX: Double,
        minY: Double,
        maxY: Double,
    ): ProgressTask<String, PrescriptionSupportBean> {
        // Lookup order is memory, then file, then network. A file hit is copied into the memory
        // cache so the next call stops at the first step.
        return Task.progressTask {
            //通过内存
            val dataFromMerrory = getDataFromMerrory(algorithm,minX, maxX, minY, maxY)
            if(dataFromMerrory!=null){
                return@progressTask dataFromMerrory
            }

            val dataFromFile = getDataFromFile(algorithm,minX, maxX, minY, maxY)
            if(dataFromFile!=null){
                setDataToCache(algorithm,minX, maxX, minY, maxY, dataFromFile)
                return@progressTask dataFromFile
            }

            //通过网络
            if(token == null){
                // The token is checked before the algorithm. With no token the task fails even
                // when the algorithm is known.
                throw RuntimeException("token null")
            }

            // This local copy shadows the field and gives the requests a non-null value.
            val token = token?:""
            // The algorithm must be in the current list: it is needed later for the file write. If
            // it is missing, no request is sent.
            val currentAlgorithmData = algorithmsBeans.firstOrNull { it.name == algorithm }

            if(currentAlgorithmData==null){
                throw IllegalArgumentException("处方算法信息不完整")
            }

            // The region keeps the order minX, maxX, minY, maxY, and the file cache and
            // writeToFile use the same order.
            val region = listOf(minX, maxX, minY, maxY)
            it.onTaskProgress("请求处方图数据")
            // The four client calls run one after another inside the task. They fetch picture
            // info, download the preview named from visualAlgorithm and key, create the map, and
            // then load it by the uuid that creation returned. Both requests carry the same
            // constant 19.
            val getPictureBeanData = client.getPictureBeanData(
                PictureBeanRequest(19, algorithm,token , region)
            )

            it.onTaskProgress("下载处方图预览图")

            val dowloadFile =
                client.getDowloadFile(
                    "${getPictureBeanData.visualAlgorithm}__${getPictureBeanData.key}",
                        getPictureBeanData.url,null)

            it.onTaskProgress("创建处方图数据")

            val createPrescriptionMapData = client.getCreatePrescriptionMapData(
                CreatePrescriptionMapRequest(19,algorithm,token,region)
            )

            it.onTaskProgress("下载处方图数据")

            val prescription2UUID = client.getPrescription2UUID(
                PrescriptionBean2uuidRequest(
                    createPrescriptionMapData.uuid, region
                )
            )

            // orginData and generatorData both start from the same response, the second through
            // copy().
            val psBean = PrescriptionSupportBean(
                orginData = prescription2UUID,
                generatorData = prescription2UUID.copy(),
                fileUrl = getPictureBeanData.url,
                filePath = dowloadFile
            )

            showDebugMessage(psBean.orginData.toString())

            // The memory cache is filled before the file write. A failed write therefore still
            // leaves the result cached and returned.
            setDataToCache(algorithm,minX, maxX, minY, maxY, psBean)

            // Write failures are only logged, so the task still succeeds.
            try {
                showDebugMessage("寫入文件")
                PrescriptionCheckCache().writeToFile(psBean,
                    arrayListOf(minX,maxX,minY , maxY),
                    currentAlgorithmData)
            }catch (e:Exception){
                e.printStackTrace()
                showDebugMessage("寫入文件異常${e.message}")
            }

            psBean
        }
    }

    fun getDataFromFile(algorithm:String,minX: Double,maxX: Double,minY: Double,maxY: Double):PrescriptionSupportBean?{
        showDebugMessage("getDataFromFile")
        // A fresh PrescriptionCheckCache is set up with the algorithm and region before
        // getFileCache is called. fileUrl and filePath are read from it after a hit.
        val fileCacheServer = PrescriptionCheckCache()
        fileCacheServer.algorithmName = algorithm
        fileCacheServer.regions = arrayListOf(minX, maxX, minY, maxY)
        val fileCache = fileCacheServer.getFileCache()
        if (fileCache != null) {
            val psBean = PrescriptionSupportBean(
                orginData = fileCache,
                generatorData = fileCache.copy(),
                fileUrl = fileCacheServer.fileUrl,
                filePath = fileCacheServer.filePath
            )
            return psBean
        }
        return null
    }

    fun getDataFromMerrory( algorithm: String,minX: Double, maxX: Double, minY: Double, maxY: Double): PrescriptionSupportBean? {
        // The same PrescriptionCacheIndexer key is used by setDataToCache, so identical algorithm
        // and bounds map to one entry.
        val indexerKey = PrescriptionCacheIndexer.getKey(algorithm,minX,maxX,minY,maxY)

        val currertCache = memoryCachesManger .getCacheData(indexerKey)
        showDebugMessage("getDataFromMerrory")
        if(currertCache!=null){
            return currertCache
        }

        return null
    }

    fun setDataToCache( algorithm: String,minX: Double, maxX: Double, minY: Double, maxY: Double,data:PrescriptionSupportBean) {
        memoryCachesManger.setCureentCache( PrescriptionCacheIndexer.getKey(algorithm, minX, maxX, minY, maxY),data)
    }

    /**
     * The body is empty, so every debug message is dropped.
     */
    private fun showDebugMessage(message: String) {
    }

    companion object {
        /**
         * by lazy creates one shared instance the first time default is read.
         */
        private val defaultSingle by lazy {
            PrescriptionManager()
        }

        val default: PrescriptionManager
            get() = defaultSingle
    }
}
