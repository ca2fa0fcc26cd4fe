/*
 * Builds the search result list from local lands matching tempKeyword, converted by LandFactory
 * and tagged LAND, followed by remote POIs matching keyword, tagged POI.
 */
package com.ralranix.agri.mapping.ui.activity

import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.mapping.manager.CloudManager
import com.ralranix.agri.mapping.model.SearchPOI
import com.ralranix.agri.mapping.model.SearchResult
import com.ralranix.agri.mapping.server.ServerRegistry
import com.ralranix.agri.mapping.utils.LandFactory

class SearchKeywordQuery(
    private val tempKeyword: String,
    private val keyword: String
) :
    (SingleTask<*>) -> ArrayList<SearchResult> {
    override fun invoke(it: SingleTask<*>): ArrayList<SearchResult> {
        val result = arrayListOf<SearchResult>()
        val lands = ServerRegistry.getInstance().dataRepo.queryLandByKeyword(tempKeyword)

        lands.forEach {
            result.add(SearchResult(SearchResult.Type.LAND, LandFactory.createLand(it)))
        }

        // Any failure in the POI request is caught and printed, including a null API object from
        // getAMapApi or a network error, so the land results are still returned.
        try {
            val pois = CloudManager.getAMapApi()!!.searchPoi("YOUR_AMAP_API_KEY", keyword).execute().body()

            // A null body or a null pois list adds nothing.
            pois?.pois?.forEach {
                val searchPOI = SearchPOI(
                    id = it.id,
                    type = it.type,
                    name = it.name,
                    position = it.location
                )
                result.add(SearchResult(SearchResult.Type.POI, searchPOI))
            }
        }catch (e:Exception){
            e.printStackTrace()
        }


        return result
    }

}
