/*
 * Stores prescription settings in one named key-value store that init opens once: a thinning
 * factor, an open flag, the chosen algorithm and its name, and a usage mode. Every accessor goes
 * through the nullable easyStore, so before init, writes are dropped and reads fall back to their
 * defaults. The algorithm is kept as Gson JSON and parsed again on each read. Usage objects are
 * saved only as an int type code and rebuilt on read.
 */
package com.ralranix.agri.prescription

import android.content.Context
import com.google.gson.Gson
import com.ralranix.agri.prescription.model.PrescriptionAlgorithmsBean
import com.ralranix.agri.prescription.usage.MaxSprayPrescriptionUsage
import com.ralranix.agri.prescription.usage.MinSprayPrescriptionUsage
import com.ralranix.agri.prescription.usage.PrescriptionUsage
import com.ralranix.support.easystore.EasyStore
import com.ralranix.support.easystore.IStore

class PrescriptionEasyStoreHelper {
    companion object {
        /**
         * Assigned only by init; other callers can read it but not replace it.
         */
        var easyStore: IStore? = null
            private set

        private const val STORE_NAME = "PRESCRIPTION_STORE"
        const val CHECK_SATUS = "CHECK_SATUS"
        const val USEFULLY = "USEFULLY"
        const val PERSCRIPTION_THINNING = "PERSCRIPTION_THINNING"
        const val ALGORITHM = "ALGORITHM"
        const val ALGORITHM_NAME = "ALGORITHM_NAME"
        const val PRESCRIPTION_USAGE_TYPE = "PRESCRIPTION_USAGE_TYPE"
        const val PRESCRIPTION_PROFILE = "PRESCRIPTION_PROFILE"

        fun init(context: Context) {
            // A second call keeps the first store, and the later context is ignored.
            if (easyStore != null) {
                return
            }

            easyStore = EasyStore.get(context, STORE_NAME)
        }

        fun setThinng(thinng: Double) {
            easyStore?.put(PERSCRIPTION_THINNING, thinng)
        }

        fun getThinng(): Double {
            // Yields 1.0 both when the key was never written and when init has not run.
            return easyStore?.getDouble(PERSCRIPTION_THINNING, 1.0) ?: 1.0
        }

        fun openPrescription() {
            easyStore?.put(CHECK_SATUS, true)
        }

        fun closePrescription() {
            easyStore?.put(CHECK_SATUS, false)
        }

        fun setPrescriptionStatus(status: Boolean) {
            easyStore?.put(CHECK_SATUS, status)
        }

        fun getPrescriptionOpenStatus(): Boolean {
            // Reads false until openPrescription or setPrescriptionStatus(true) has stored true.
            return easyStore?.getBoolean(CHECK_SATUS, false) ?: false
        }

        private val gson by lazy {
            Gson()
        }

        fun saveCurrentAlgorithm(saveData: PrescriptionAlgorithmsBean.DataBean.AlgorithmsBean) {
            // The name is also stored under its own key, so getAlgorithmName can return it without
            // parsing the JSON.
            easyStore?.put(ALGORITHM, gson.toJson(saveData))
            easyStore?.put(ALGORITHM_NAME, saveData.name)
        }

        fun clearCurrentAlgorithm() {
            easyStore?.remove(ALGORITHM)
            easyStore?.remove(ALGORITHM_NAME)
        }

        fun getCurrentAlgorithm(): PrescriptionAlgorithmsBean.DataBean.AlgorithmsBean? {
            // The empty default lets a missing key and a missing store both end in the null return
            // below.
            val burpEntry: String? = easyStore?.getString(ALGORITHM, "")
            if (burpEntry.isNullOrEmpty()) {
                return null
            }

            return gson.fromJson(
                burpEntry,
                PrescriptionAlgorithmsBean.DataBean.AlgorithmsBean::class.java
            )
        }

        fun getAlgorithmName(): String? {
            // Gives "" when nothing was saved or after clearCurrentAlgorithm, but null before
            // init.
            return easyStore?.getString(ALGORITHM_NAME, "")
        }

        const val PRESCRIPTION_USAGE_TYPE_DEFAULT = -1
        const val PRESCRIPTION_USAGE_TYPE_MAX = 1
        const val PRESCRIPTION_USAGE_TYPE_MIN = 2

        fun setPrescriptionUsage(usage: PrescriptionUsage?) {
            // A usage that is neither null nor one of the two subtypes matches no branch, so the
            // stored code stays unchanged.
            when (usage) {
                null -> {
                    easyStore?.put(
                        PRESCRIPTION_USAGE_TYPE,
                        PRESCRIPTION_USAGE_TYPE_DEFAULT
                    )
                }

                is MaxSprayPrescriptionUsage -> {
                    easyStore?.put(PRESCRIPTION_USAGE_TYPE, PRESCRIPTION_USAGE_TYPE_MAX)
                }

                is MinSprayPrescriptionUsage -> {
                    easyStore?.put(PRESCRIPTION_USAGE_TYPE, PRESCRIPTION_USAGE_TYPE_MIN)
                }
            }
        }

        fun getCurrentUsage(): PrescriptionUsage? {
            // Codes other than 1 and 2, including the -1 default, give null; a stored 2 builds a
            // new MinSprayPrescriptionUsage with the fixed labels below.
            return when (easyStore?.getInt(PRESCRIPTION_USAGE_TYPE, -1) ?: -1) {
                PRESCRIPTION_USAGE_TYPE_MAX -> {
                    MaxSprayPrescriptionUsage(
                        "植被区作业",
                        "在绿色植被区域进行作业"
                    )
                }

                PRESCRIPTION_USAGE_TYPE_MIN -> {
                    MinSprayPrescriptionUsage(
                        "无植被区作业",
                        "在红色植被区域进行作业"
                    )
                }

                else -> {
                    null
                }
            }
        }
    }
}
