/*
 * Exposes land queries and land write operations to the UI as LiveData, delegating every call to
 * the data repository fetched from ServerRegistry. Paged queries hand the repository's data source
 * factory, mapped through LandFactory.createLand, to LivePagedListBuilder. Each one-shot operation
 * creates its own MutableLiveData, returns it at once and does the repository work later on the
 * disk IO executor. It reports progress as a LOADING result followed by SUCCESS or FAIL. Because
 * results are sent with postValue from a background thread, an observer may see only the latest of
 * values posted in quick succession.
 */
package com.ralranix.agri.mapping.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import com.ralranix.agri.mapping.app.AppExecutors
import com.ralranix.agri.mapping.database.entity.LandV5Data
import com.ralranix.agri.mapping.datarepo.DataRepository
import com.ralranix.agri.mapping.model.CallState
import com.ralranix.agri.mapping.model.Land
import com.ralranix.agri.mapping.model.LandFilter
import com.ralranix.agri.mapping.server.ServerRegistry
import com.ralranix.agri.mapping.utils.LandFactory
import com.ralranix.cloud.agri.model.LandBean
import com.ralranix.cloud.agri.model.SaveLandBean
import com.ralranix.cloud.util.RequestResult
import com.ralranix.cloud.util.RequestState

class LandViewModel : ViewModel() {

    /**
     * Each ViewModel instance builds its own executors, which every one-shot operation below
     * shares.
     */
    private val appExecutors = AppExecutors()

    /**
     * Looks the repository up on every call instead of caching it, so each operation uses whatever
     * repository the registry holds at that moment.
     */
    internal fun getDataRepos(): DataRepository {
        return ServerRegistry.getInstance().dataRepo
    }

    fun queryLand(landFilter: LandFilter): LiveData<PagedList<Land>> {
        val landLiveData = getDataRepos().queryLand(landFilter)
        // Mapping the factory converts each repository row into a Land lazily, page by page,
        // rather than the whole result set up front.
        val factory = landLiveData.map {
            return@map LandFactory.createLand(it)
        }
        // With DEFAULT_NETWORK_PAGE_SIZE of 30, pages hold 30 items and the next page is requested
        // once the list is within 30 items of its loaded end; placeholders are off, so the list
        // size grows only as pages load.
        val pageListConfig = PagedList.Config.Builder()
                .setPageSize(DEFAULT_NETWORK_PAGE_SIZE)
                .setPrefetchDistance(DEFAULT_NETWORK_PAGE_SIZE)
                .setEnablePlaceholders(false)
                .build()
        return LivePagedListBuilder(factory, pageListConfig).build()
    }

    /**
     * The repository call runs on the disk IO executor, so the returned LiveData is empty until
     * the LOADING value is delivered.
     */
    fun queryLand(id: Long): LiveData<RequestResult<LandBean>> {
        val result = MutableLiveData<RequestResult<LandBean>>()
        appExecutors.diskIO().execute {
            try {
                result.postValue(RequestResult(RequestState.LOADING))
                val land = getDataRepos().queryLand(id)
                result.postValue(RequestResult(RequestState.SUCCESS, data = land))
            } catch (e: Exception) {
                result.postValue(RequestResult(RequestState.FAIL, e))
            }
        }
        return result
    }

    fun queryPickerLand(landFilter: LandFilter): LiveData<PagedList<Land>> {
        val landLiveData = getDataRepos().queryPickerLand(landFilter)
        val factory = landLiveData.map {
            return@map LandFactory.createLand(it)
        }
        // This overload sets only the page size, so prefetch distance and placeholders keep the
        // paging library defaults, unlike the query above, which turns placeholders off.
        return LivePagedListBuilder(factory, DEFAULT_NETWORK_PAGE_SIZE).build()
    }

    fun deleteLand(fieldGuid: String): MutableLiveData<RequestResult<Boolean>> {
        val result = MutableLiveData<RequestResult<Boolean>>()
        appExecutors.diskIO().execute {
            try {
                // The Boolean payload is true only during LOADING; both SUCCESS and FAIL carry
                // false.
                result.postValue(RequestResult(RequestState.LOADING, data = true))
                getDataRepos().deleteLandFromCloud(fieldGuid)
                result.postValue(RequestResult(RequestState.SUCCESS, data = false))
            } catch (e: Exception) {
                result.postValue(RequestResult(RequestState.FAIL, e, data = false))
            }
        }
        return result
    }

    fun deleteMultiLand(lands: List<Land>): MutableLiveData<RequestResult<Any>> {
        val result = MutableLiveData<RequestResult<Any>>()
        appExecutors.diskIO().execute {
            try {
                result.postValue(RequestResult(RequestState.LOADING))
                // Deletes run one at a time; if one throws, the remaining lands are skipped, lands
                // already deleted stay deleted and FAIL is posted. An empty list posts LOADING
                // then SUCCESS without contacting the repository.
                lands.forEach {
                    val fieldGuid = it.fieldGuid
                    getDataRepos().deleteLandFromCloud(fieldGuid)
                }
                result.postValue(RequestResult(RequestState.SUCCESS))
            } catch (e: Exception) {
                result.postValue(RequestResult(RequestState.FAIL, e))
            }
        }
        return result
    }

    fun syncLands(callState: CallState): MutableLiveData<RequestResult<Boolean>> {
        val data = MutableLiveData<RequestResult<Boolean>>()
        appExecutors.diskIO().execute {
            try {
                data.postValue(RequestResult(RequestState.LOADING))
                // The repository may invoke this callback any number of times while syncing; each
                // call posts LOADING again, and SUCCESS follows only after syncLands returns.
                getDataRepos().syncLands(callState) {
                    data.postValue(RequestResult(RequestState.LOADING))
                }
                data.postValue(RequestResult(RequestState.SUCCESS, data = true))
            } catch (e: Exception) {
                data.postValue(RequestResult(RequestState.FAIL, e, data = false))
            }
        }
        return data
    }

    fun queryLand(uid: String): LiveData<LandV5Data> {
        // Returns the repository's LiveData directly, with no executor and no RequestResult
        // wrapping.
        return getDataRepos().queryLiveLand(uid) as LiveData<LandV5Data>
    }

    fun renameLand(fieldGuid: String, name: String): MutableLiveData<RequestResult<Any>> {
        val result = MutableLiveData<RequestResult<Any>>()
        appExecutors.diskIO().execute {
            try {
                result.postValue(RequestResult(RequestState.LOADING))
                // If the rename throws, the upload is never attempted and FAIL is posted.
                getDataRepos().renameLand(fieldGuid, name)
                // A failed upload does not fail the local rename
                try {
                    getDataRepos().uploadLand(fieldGuid)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                result.postValue(RequestResult(RequestState.SUCCESS))
            } catch (e: Exception) {
                result.postValue(RequestResult(RequestState.FAIL, e))
            }
        }
        return result
    }

    fun uploadLand(fieldGuid: String): MutableLiveData<RequestResult<SaveLandBean>> {
        val result = MutableLiveData<RequestResult<SaveLandBean>>()
        appExecutors.diskIO().execute {
            try {
                result.postValue(RequestResult(RequestState.LOADING))
                // The SaveLandBean returned by the repository becomes the SUCCESS payload; FAIL
                // carries a null payload.
                val save = getDataRepos().uploadLand(fieldGuid)
                result.postValue(RequestResult(RequestState.SUCCESS, null, save))
            } catch (e: Exception) {
                e.printStackTrace()
                result.postValue(RequestResult(RequestState.FAIL, e, null))
            }
        }

        return result
    }

    fun getLandDetails(fieldGuid: String): MutableLiveData<RequestResult<Boolean>> {
        val result = MutableLiveData<RequestResult<Boolean>>()
        appExecutors.diskIO().execute {
            try {
                result.postValue(RequestResult(RequestState.LOADING, data = false))
                // The payload is true only on SUCCESS, so observers can read it as whether the
                // details were refreshed.
                getDataRepos().updateLandDetails(fieldGuid)
                result.postValue(RequestResult(RequestState.SUCCESS, data = true))
            } catch (e: Exception) {
                e.printStackTrace()
                result.postValue(RequestResult(RequestState.FAIL, e, data = false))
            }
        }
        return result
    }

    fun uploadMultiLand(uids: List<String>): MutableLiveData<RequestResult<Any>> {
        val result = MutableLiveData<RequestResult<Any>>()
        appExecutors.diskIO().execute {
            try {
                result.postValue(RequestResult(RequestState.LOADING))
                // Uploads are sequential and stop at the first exception, so earlier lands stay
                // uploaded and later ones are never tried.
                uids.forEach {
                    getDataRepos().uploadLand(it)
                }
                result.postValue(RequestResult(RequestState.SUCCESS))
            } catch (e: Exception) {
                result.postValue(RequestResult(RequestState.FAIL, e))
            }
        }
        return result
    }

    fun assignLandToContract(
        contractGuid: String,
        landGuids: List<String>
    ): MutableLiveData<RequestResult<Any>> {
        val result = MutableLiveData<RequestResult<Any>>()
        appExecutors.diskIO().execute {
            try {
                result.postValue(RequestResult(RequestState.LOADING))
                // The whole guid list goes to the repository in a single call, so success or
                // failure is reported for the batch as a whole.
                getDataRepos().assignLandToContract(contractGuid, landGuids)
                result.postValue(RequestResult(RequestState.SUCCESS))
            } catch (e: Exception) {
                result.postValue(RequestResult(RequestState.FAIL, e))
            }
        }
        return result
    }

    companion object {
        /**
         * Shared by both paged queries as their page size, and by queryLand as its prefetch
         * distance.
         */
        private const val DEFAULT_NETWORK_PAGE_SIZE = 30
    }
}
