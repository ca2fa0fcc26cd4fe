/*
 * Keeps an in-memory registry of UAVs, built either from fixed emulator profiles or from the
 * private database, with optional paired devices and generated test entries. Each UAV is held both
 * in an ordered list and in a map keyed by fcId. load() rebuilds the registry under the write
 * lock, then restores the deployed subset, capped at MAX_DEPLOY, from a JSON list of serials
 * stored in the profile. deploy and undeploy change that subset, and saveDeploys writes it back.
 * updateFromServer fetches the account's UAVs on a background task, replaces the database rows,
 * then calls load().
 */
package com.ralranix.agri.operation.component.uav

import android.text.TextUtils
import android.util.Log
import com.google.gson.reflect.TypeToken
import com.xa.xdk.common.Res
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.constant.TaskStatus
import com.ralranix.agri.operation.base.db.ProfileUtil
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.db.db.personal.entity.UavEntity
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.model.uav.UavModelUtil
import com.ralranix.agri.operation.base.util.MeshManager
import com.ralranix.agri.operation.base.util.OperationRes
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.session.link.dt.DTEndPoint
import com.ralranix.agri.operation.session.link.iot.RemoteEndPoint
import com.ralranix.agri.operation.session.protocol.dls.DLSLinkKeyStore
import com.ralranix.agri.operation.session.protocol.dls.DLSMeshEndPoint
import com.ralranix.agri.operation.session.session.EndPointGroup
import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.agri.operation.session.util.JsonUtils
import com.ralranix.agri.common.utils.NetworkUtil
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.agri.model.UavBean
import com.ralranix.cloud.exception.ApiException
import com.ralranix.cloud.util.XARequest
import java.util.Locale
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

object UavManager {
    /**
     * Cap enforced by both loadDeploys and deploy; serials beyond it are skipped without an error.
     */
    const val MAX_DEPLOY = 5
    /**
     * Neither this field nor controlledUavSn is read or written by any method of this object.
     */
    var currentUav: Uav? = null
    var controlledUavSn: String? = null
    /**
     * Guards mHashMap, mList and mDeploys. It is reentrant, so methods holding the write lock can
     * call getUavBySn and getDeploys, which take the read lock; a write-lock holder may also
     * acquire the read lock.
     */
    private val lock = ReentrantReadWriteLock()
    /**
     * Keyed by the fcId passed to register. register refuses a second entry for the same fcId, so
     * this map and mList hold the same UAVs.
     */
    private val mHashMap: MutableMap<String, Uav> = LinkedHashMap()
    private val mList = ArrayList<Uav>()
    /**
     * Holds the same Uav instances as mList, so the deployed flags set on them are also seen
     * through getAll.
     */
    private val mDeploys = ArrayList<Uav>()
    var uavUpdateTime: Long = 0

    /**
     * Empties all three collections; currentUav, controlledUavSn and uavUpdateTime are left as
     * they were.
     */
    fun clear() {
        lock.write {
            mList.clear()
            mHashMap.clear()
            mDeploys.clear()
        }
    }

    /**
     * Returns this so callers can chain a lookup after reloading. mDeploys is cleared inside
     * loadDeploys.
     */
    fun load(): UavManager {
        lock.write {
            mList.clear()
            mHashMap.clear()

            if (isUseEmulator()) {
                loadFromEmulatorProfiles()
            } else {
                loadFromDatabase()
            }

            // Must run after the registry is filled, because each saved serial is resolved through
            // getUavBySn; run earlier, it would find nothing to deploy.
            loadDeploys()
        }
        return this
    }

    private fun loadDeploys() {
        mDeploys.clear()
        // Emulator and normal mode read and write separate saved deploy lists.
        val customSetting = if (isUseEmulator()) "emulator" else "normal"
        val rawData = ProfileUtil.getString("DEPLOY_UAV", customSetting, "PROFILE_UAV_DEPLOY", "")
            ?: return
        // Both a null and an empty stored value leave the deployed set empty.
        if (rawData.isEmpty()) {
            return
        }
        // Expects a JSON array of serial strings, the format written by saveDeploys.
        val snList: List<String> =
            JsonUtils.gson.fromJson<List<String>>(rawData, object : TypeToken<List<String>>() {}.type)
        // Example: with seven saved serials, all registered, the first five in saved order are
        // deployed and the last two ignored. A serial no longer in the registry is skipped and
        // takes no slot.
        for (sn in snList) {
            val uav = getUavBySn(sn)
            if (uav != null) {
                if (mDeploys.size < MAX_DEPLOY) {
                    uav.profile.deployed = true
                    mDeploys.add(uav)
                }
            }
        }
    }

    /**
     * Linear scan of mList with a case-insensitive match; a null serial returns null without
     * taking the lock.
     */
    fun getUavBySn(sn: String?): Uav? {
        if (sn == null) {
            return null
        } else {
            lock.read {
                for (item in mList) {
                    if (item.sn.equals(sn, ignoreCase = true)) {
                        return item
                    }
                }
            }
            return null
        }
    }

    fun getUavByFcId(fcId: String?): Uav? {
        if (fcId == null) {
            return null
        } else {
            lock.read {
                // The lookup is case-sensitive. Database entries are stored under upper-cased
                // fcIds, so a lower-case query will not find them.
                return mHashMap[fcId]
            }
        }
    }

    /**
     * Callers must already hold the write lock. A null fcId, a null uav or an fcId that is already
     * registered drops the uav from both collections, so the first entry for an fcId wins.
     */
    private fun register(fcId: String?, uav: Uav?) {
        if (fcId != null && uav != null && !mHashMap.containsKey(fcId)) {
            mList.add(uav)
            mHashMap[fcId] = uav
        }
    }

    /**
     * Returns false for an unknown serial, a full deployed set or a UAV that is already deployed.
     */
    fun deploy(sn: String): Boolean {
        val uav = getUavBySn(sn)
        if (uav != null) {
            lock.write {
                if (mDeploys.size >= MAX_DEPLOY) {
                    return false
                } else if (getDeploys().none { u -> u.sn == sn }) {
                    getDeploys().add(uav)
                    uav.profile.deployed = true
                    return true
                } else {
                    return false
                }
            }
        } else {
            return false
        }
    }

    /**
     * Exact, case-sensitive serial match; a null or empty serial returns false.
     */
    fun isDeploy(sn: String?): Boolean {
        if (TextUtils.isEmpty(sn)) {
            return false
        } else {
            for (deploy in getDeploys()) {
                if (deploy.sn == sn) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * Returns the live internal list, not a copy; deploy adds to the set through this reference.
     */
    fun getDeploys(): ArrayList<Uav> {
        lock.read {
            return mDeploys
        }
    }

    /**
     * indexOf matches by Uav equality; returns false when the UAV is unknown or not deployed.
     */
    fun undeploy(sn: String): Boolean {
        val uav = getUavBySn(sn)
        if (uav != null) {
            lock.write {
                val idx = mDeploys.indexOf(uav)
                if (idx > -1) {
                    mDeploys.removeAt(idx)
                    uav.profile.deployed = false
                    return true
                }
            }
            return false
        } else {
            return false
        }
    }

    /**
     * Serializes serials in deployed order, which loadDeploys reads back. The store result is only
     * logged and is not reported to the caller.
     */
    fun saveDeploys() {
        lock.write {
            val sns = ArrayList<String?>()
            for (uav in getDeploys()) {
                sns.add(uav.sn)
            }

            val json = JsonUtils.gson.toJson(sns)
            val customSetting = if (isUseEmulator()) "emulator" else "normal"
            val isSuccess = ProfileUtil.putString("DEPLOY_UAV", customSetting, "PROFILE_UAV_DEPLOY", json)
            Log.d("DEBUG", isSuccess.toString())
        }
    }

    /**
     * Returns the live list in registration order.
     */
    fun getAll(): List<Uav> {
        lock.read {
            return mList
        }
    }

    /**
     * Any exception thrown inside the task, including the ApiException for a null result, is
     * passed to errorAction. successAction runs only after load() has finished.
     */
    fun updateFromServer(token: String, successAction: () -> Unit, errorAction: (Throwable) -> Unit) {
        Task.singleTask {
            NetworkUtil.checkNetworkAvailable(Res.getContext())
            val result = XARequest(Cloud.AGRI.getAccountDetail(token)).execute()
            if (result == null) {
                throw ApiException(2000, "no data")
            } else {
                val list = ArrayList<UavEntity>()
                // A null serial in the response throws at the non-null assertion and ends in
                // errorAction. rawData keeps the whole bean as JSON so loadFromDatabase can later
                // read the profile color from it.
                result.uavs?.forEach {
                    list.add(
                        UavEntity().apply {
                            sn = it.sn!!
                            aAddr = it.a_addr
                            fcId = it.fc_id
                            lockAt = it.lock_at
                            name = it.name
                            rawData = JsonUtils.gson.toJson(it)
                        }
                    )
                }
                // An empty or missing UAV list leaves the stored rows untouched, but load() below
                // still runs.
                if (list.isNotEmpty()) {
                    PrivateDB.getDatabase().uavDao().deleteAll()
                    PrivateDB.getDatabase().uavDao().insertAll(list)
                }
                // Replaces every registered Uav with a fresh instance built from the new rows, and
                // re-applies the saved deploy list.
                this.load()
            }
        }.success { successAction() }.error { errorAction(it) }.start()
    }

    private fun isUseEmulator(): Boolean {
        return AppConfig.FUNCTION.APP_EMULATOR
    }

    /**
     * Registers four fixed entries. Each color is still read from the profile by class name and
     * serial, defaulting to 1.
     */
    private fun loadFromEmulatorProfiles() {
        val item = Uav()
        item.name = "XP2020 1"
        item.sn = "7711000000001"
        item.model = UavModelUtil.getModel(item.sn!!)
        item.fcId = "010000000000000000000000"
        item.localEndpoint = DTEndPoint("0a:0a:0a:0a")
        item.remoteEndpoint = RemoteEndPoint(item.fcId!!)
        item.color = ProfileUtil.getLong(item.javaClass.simpleName, item.sn!!, "COLOR", 1L).toInt()

        register(item.fcId, item)

        val item2 = Uav()
        item2.name = "XP2020 2"
        item2.sn = "7711000000002"
        item2.model = UavModelUtil.getModel(item2.sn!!)
        item2.fcId = "bbbbbbbbbbbbbbbbbbbbbbbb"
        item2.localEndpoint = DTEndPoint("0b:0b:0b:0b")
        item2.remoteEndpoint = RemoteEndPoint(item2.fcId!!)
        item2.color = ProfileUtil.getLong(item2.javaClass.simpleName, item2.sn!!, "COLOR", 1L).toInt()

        register(item2.fcId, item2)

        val item3 = Uav()
        item3.name = "XP2020 3"
        item3.sn = "7711000000003"
        item3.model = UavModelUtil.getModel(item3.sn!!)
        item3.fcId = "cccccccccccccccccccccccc"
        item3.localEndpoint = DTEndPoint("0c:0c:0c:0c")
        item3.remoteEndpoint = RemoteEndPoint(item3.fcId!!)
        item3.color = ProfileUtil.getLong(item3.javaClass.simpleName, item3.sn!!, "COLOR", 1L).toInt()

        register(item3.fcId, item3)

        val item4 = Uav()
        item4.name = "4号机"
        item4.sn = "PPP0002055"
        item4.model = UavModelUtil.getModel(item4.sn!!)
        item4.fcId = "dddddddddddddddddddddddd"
        item4.localEndpoint = DTEndPoint("0d:0d:0d:0d")
        item4.remoteEndpoint = RemoteEndPoint(item4.fcId!!)
        item4.color = ProfileUtil.getLong(item4.javaClass.simpleName, item4.sn!!, "COLOR", 1L).toInt()

        register(item4.fcId, item4)
    }

    private fun loadFromDatabase() {
        val db = PrivateDB.getDatabase()
        Log.d("DEBUG", "PrivateDB: " + db.tableName)
        for (it in db.uavDao().getAll()) {
            val item = Uav()
            item.name = it.name
            item.sn = it.sn
            item.model = UavModelUtil.getModel(it.sn)
            // Upper-cased so that the map key and the mesh address use one case; the remote
            // endpoint below receives the stored value unchanged.
            item.fcId = it.fcId?.uppercase(Locale.getDefault())

            // Link keys are stored per serial; a fresh empty store is used when none is saved.
            val linkKeyStore =
                ProfileUtil.getObject("UAV", it.sn, "LINK_KEY", DLSLinkKeyStore::class.java)
                    ?: DLSLinkKeyStore()
            val endPointGroup = EndPointGroup()
            val meshIP = MeshManager.buildDeviceIP(1, item.fcId)
            endPointGroup.add("mesh", DLSMeshEndPoint(meshIP, linkKeyStore))
            // Makes the mesh endpoint the group's default.
            endPointGroup.setDefaultByKey("mesh")


            item.localEndpoint = endPointGroup
            item.remoteEndpoint = RemoteEndPoint(it.fcId!!)

            item.locked = it.lockAt

            // The profile color comes from the stored server JSON and falls back to 0 when the
            // bean or its profile is missing.
            val uavBean = JsonUtils.jsonToBean(it.rawData, UavBean::class.java)
            uavBean?.run {
                item.profile.color = this.profile?.color ?: 0
            }

            // This color is separate from profile.color. It is keyed by the entity's class simple
            // name and the serial, defaulting to 1.
            item.color = ProfileUtil.getLong(it.javaClass.simpleName, it.sn, "COLOR", 1L).toInt()

            if (item.localEndpoint != null) {
                println("DEBUG:load uav ${item.name}")
                register(item.fcId, item)
            }
        }

        // Also registers paired devices. Their fcId is the hex form of the device id, and any
        // device whose fcId is already registered is dropped by register.
        if (AppConfig.DEBUG.LINK_EVERYWHERE) {
            for (dev in PrivateDB.getDatabase().deviceDao().getPairedDevice()) {
                val item = Uav()
                item.name = dev.name
                item.sn = dev.sn
                item.fcId = HexString.valueOf(dev.id, "")
                item.model = UavModelUtil.getModel(item.sn)

                val linkKeyStore =
                    ProfileUtil.getObject("UAV", dev.sn, "LINK_KEY", DLSLinkKeyStore::class.java)
                        ?: DLSLinkKeyStore()
                val endpointGroup = EndPointGroup()
                val meshIP = MeshManager.buildDeviceIP(1, dev.id)
                endpointGroup.add("mesh", DLSMeshEndPoint(meshIP, linkKeyStore))
                endpointGroup.setDefaultByKey("mesh")


                item.localEndpoint = endpointGroup
                // The remote endpoint is upper-cased here, while the map key keeps HexString's
                // output as is.
                item.remoteEndpoint = RemoteEndPoint(item.fcId!!.uppercase(Locale.getDefault()))
                item.locked = 0

                item.profile.color = 1
                item.color = 1

                register(item.fcId, item)
            }
        }

        // Adds nine generated entries, i from 1 to 9, each with a fixed mesh address and an empty
        // key store.
        if (AppConfig.isUserEmulatorEnabled()) {
            for (i in 1..9) {
                val id = "00000000000000000000000$i"
                val endpointGroup = EndPointGroup()
                val meshIP = "10.99.99.$i"
                val linkKeyStore = DLSLinkKeyStore()
                endpointGroup.add("mesh", DLSMeshEndPoint(meshIP, linkKeyStore))
                endpointGroup.setDefaultByKey("mesh")

                val uav = Uav()
                uav.name = "植保机$i"
                uav.sn = "77140000000$i"
                uav.model = UavModelUtil.getModel(uav.sn)
                uav.fcId = id
                uav.localEndpoint = endpointGroup
                uav.remoteEndpoint = RemoteEndPoint(uav.fcId!!)
                uav.color = ProfileUtil.getLong(uav.javaClass.simpleName, uav.sn, "COLOR", 1L).toInt()

                register(uav.fcId, uav)
            }
        }
    }

    /**
     * Only the database row changes; the in-memory Uav keeps its old name until the next load().
     */
    fun rename(sn: String, newName: String) {
        PrivateDB.getDatabase().uavDao().reName(sn, newName)
    }

    /**
     * Checks run in order. A running task refuses silently, while a UAV in the air or offline
     * refuses with an error toast; only a grounded, online UAV with no running task returns true.
     */
    fun canDragUav(uav: Uav?): Boolean {
        val nullUAV = uav ?: return false
        if (nullUAV.taskData.status == TaskStatus.RUNNING) {
            return false
        } else if (nullUAV.isOnTheAir()) {
            val err = nullUAV.name + " " + Res.getString(R.string.operation_0228_281)
            KitUtil.showErrorToast(err)
            return false
        } else if (!nullUAV.isOnline()) {
            KitUtil.showErrorToast(nullUAV.name + " " + OperationRes.getOfflineString())
            return false
        } else {
            return true
        }
    }

    private fun loadFromCustomSetting() {
    }
}
