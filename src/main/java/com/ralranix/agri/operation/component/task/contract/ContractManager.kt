/*
 * Holds the currently selected contract as LiveData, persists its GUID in the private profile, and
 * keeps a lock-guarded in-memory cache of lands. load() reads the stored GUID and hands it to
 * setCurrent(). setCurrent() publishes a placeholder at once, then looks up the contract and its
 * land count in PrivateDB and publishes the full info or null. refreshContract() re-runs
 * setCurrent() for the current GUID. getCacheLand() and getCacheLands() fall back to the
 * contract-land table on a miss and store what they find.
 */
package com.ralranix.agri.operation.component.task.contract

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.base.db.ProfileUtil
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.interfaces.land.ILand
import java.util.HashMap
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

object ContractManager {

    /**
     * Written twice per selection: directly with a placeholder, then with postValue from the task
     * body, so contractChanged observers see both values.
     */
    private val contractLive = MutableLiveData<ContractInfo?>()
    val contract: ContractInfo? get() = contractLive.value

    val contractChanged  : LiveData<ContractInfo?> = contractLive

    fun refreshContract(){

        // A missing or empty GUID leaves state untouched; otherwise the same contract is reloaded,
        // which recounts its lands.
        if (contract?.guid.isNullOrEmpty()){
            return
        }
        setCurrent(contract!!.guid)
    }


    fun setCurrent(guid: String?){
        // The placeholder has id 0 and an empty name, so readers of contract get the GUID before
        // the lookup finishes. Assigning value directly requires the main thread.
        contractLive.value = guid?.let { ContractInfo(guid,0,"") }
        Task.singleTask {

            if (guid == null) {
                ProfileUtil.removeObject("Private", "Contract", "SelectedContractGUID")
                contractLive.postValue(null)
                return@singleTask null
            }

            val item = PrivateDB.getDatabase().contractDao().queryByGuid(guid)
            // A GUID with no matching row is handled like null: the saved key is removed so load()
            // will not restore it again.
            if (item == null) {
                ProfileUtil.removeObject("Private", "Contract", "SelectedContractGUID")
                contractLive.postValue(null)
                return@singleTask null
            }

            val count = PrivateDB.getDatabase().contractLandDao().countByContractUid(item.guid)
            val info = ContractInfo(item.guid,item.id,item.name,count)

            // The GUID is persisted only after the row was found.
            ProfileUtil.putString("Private", "Contract", "SelectedContractGUID", item.guid)
            contractLive.postValue(info)
            info
        }.success {
            Log.d("Contract","setCurrent() OK, ${contractLive.value}")
        }.error {
            Log.w("Contract","setCurrent() Fail")
            it.printStackTrace()
        }.start()
    }

    fun load(){
        Task.singleTask {
            // Defaults to null when nothing is stored, so setCurrent(null) clears the contract and
            // removes the key.
            val selected = ProfileUtil.getString("Private", "Contract", "SelectedContractGUID", null)
            selected
        }.success {
            Log.w("Contract","load() OK, ${it}")
            setCurrent(it)
        }.error {
            Log.w("Contract","load() Fail")
            it.printStackTrace()
        }.start()
    }

    val landCache = LandCache()

    fun removeCacheLand(guid: String?){

        guid ?: return

        landCache.remove(guid)
    }

    fun getCacheLand(guid: String): ILand? {

        // A guid with no database row is never cached, so it is queried again on every call.
        var land = landCache.get(guid)
        if(land == null){
            land = loadLand(guid)
            if (land != null){
                landCache.put(land)
            }
        }

        return land
    }

    fun getCacheLands(guids: List<String>): List<ILand> {

        val result  = arrayListOf<ILand>()

        for (g in guids){

            var land = landCache.get(g)
            if(land == null){
                land = loadLand(g)
                if (land != null){
                    landCache.put(land)
                }
            }

            // Guids without a land are skipped, so the result can be shorter than the input;
            // otherwise it keeps input order.
            land?.let { result.add(it) }
        }

        return result
    }


    fun loadLand(guid: String): ILand? {
        return PrivateDB.getDatabase().contractLandDao().getLand(guid)?.let { ILand.from(it) }
    }

    class LandCache {

        /**
         * The read lock lets get() and print() run together, while put, remove and clear are
         * exclusive.
         */
        val locker = ReentrantReadWriteLock()

        /**
         * Keyed by land.guid, so putting a land whose guid is already present replaces the old
         * entry.
         */
        private val caches = HashMap<String,ILand>()

        fun put(land: ILand) {
            locker.write {
                caches[land.guid] = land
            }
        }

        fun put(lands: List<ILand>) {
            // The whole batch is written under one lock, so readers never see it partly applied.
            locker.write {
                for (land in lands){
                    caches[land.guid] = land
                }
            }
        }

        fun get(guid: String): ILand? {
            locker.read {

                try {
                    // The finally block logs after the lookup while the read lock is still held.
                    return caches[guid]
                } finally {
                    Log.d("LandCache","get $guid")
                }
            }
        }

        fun remove(guid: String) {
            locker.write {
                caches.remove(guid)
                Log.d("LandCache","remove $guid")
            }
        }

        fun clear() {
            locker.write {
                caches.clear()
                Log.d("LandCache","clear")
            }
        }

        /**
         * 调试用
         */
        fun print(level: Int = 0){

            locker.read {
                // Level 1 lists every entry's id and name; any other level prints only the count.
                if (level == 1) {
                    println("===== Land Cache: ${caches.size} =====")
                    for (item in caches.entries){
                        println("    #${item.value.id}: ${item.value.name}")
                    }
                    println("======================")
                }
                else{
                    println("Land Cache: ${caches.size} lands")
                }
            }
        }

    }
}
