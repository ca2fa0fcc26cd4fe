/*
 * Syncs one contract's lands from the cloud into the personal database page by page, resuming from
 * an offset stored in the profile unless a full resync is requested. Each loop pass fetches up to
 * 20 lands from the current offset, applies the page's deletions, inserts its items in a
 * transaction, then fetches each land's detail and stores it as the entity content while
 * publishing the remaining count as progress. next_offset is saved only after all of those steps
 * succeed, so a failing page leaves the stored offset where the previous page left it. Errors are
 * rethrown: auth errors unchanged, API errors rewrapped with their code and a localized message,
 * and anything else as a RuntimeException.
 */
package com.ralranix.agri.operation.component.task.contract

import com.xa.xdk.common.Res
import com.ralranix.agri.common.executor.ProgressTask
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.db.ProfileUtil
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.db.db.personal.entity.LandEntity
import com.ralranix.agri.operation.base.global.OperationGlobal
import com.ralranix.agri.operation.session.util.JsonUtils
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.agri.exception.AgriApiException
import com.ralranix.cloud.agri.exception.AuthApiException

class SyncContractLandsTask(
    val contract: ContractInfo,
    val isFully: Boolean = false
) : ProgressTask<String, Unit>() {

    override fun onTaskRun() {
        // Server-reported count of lands still to come; it is decremented once per stored detail
        // so the published progress counts down.
        var remainCount = 0L
        // A contract without a guid fails before any network call or database access.
        val contractid = contract.guid ?: throw RuntimeException(Res.getString(R.string.operation_0228_145))

        // The stored offset is keyed by contract guid, so each contract resumes on its own; a
        // contract never synced starts at 0.
        val savedOffset = ProfileUtil.getLong("Contract", contractid, "SyncOffset", 0)
        var offset: Long = if (isFully) {
            //重做!
            0
        } else {
            //真增量同步!
            savedOffset
        }

        val uid = OperationGlobal.user.accessToken

        val database = PrivateDB.getDatabase()
        do {
            val body = try {
                // A null body or null data throws here, but the catch below turns that into the
                // generic localized failure, so the no-data message never reaches the caller.
                Cloud.AGRI.getContractLands(uid, contractid, offset, 20).execute().body()?.data
                    ?: throw RuntimeException(Res.getString(R.string.operation_common_no_data))
            } catch (exception: Exception) {
                exception.printStackTrace()
                when (exception) {
                    is AuthApiException -> {
                        // Auth failures are rethrown as they are, keeping their type.
                        throw exception
                    }
                    is AgriApiException -> throw AgriApiException(
                        exception.code,
                        Res.getString(R.string.operation_0228_148) + Res.getString(R.string.operation_0228_149) + "C" + exception.message
                    )
                    else -> throw RuntimeException(Res.getString(R.string.operation_0228_146))
                }
            }


            remainCount = body.remain_count
            if (remainCount > 0) {
                publishProgress(remainCount.toString())
            }


            try {
                // Deletions run one by one outside a transaction, so a failure midway keeps the
                // deletes already done.
                body.deletes.forEach {
                    database.contractLandDao().delete(it)
                }
            } catch (e: Exception) {
                throwException(e, Res.getString(R.string.operation_0228_150))
            }

            try {
                database.runInTransaction {
                    val cid = body.contract_id
                    body.items.forEach {
                        // Each item is stamped with the page's contract_id before it is converted
                        // to an entity.
                        it.contract_id = cid
                        database.contractLandDao().insert(LandEntity.from(it))
                    }
                }
            } catch (e: Exception) {
                throwException(e, Res.getString(R.string.operation_0228_151))
            }


            // Fetch each land's details and store its field as the entity content
            database.runInTransaction {
                // A detail failure fails the sync before the offset is saved, so the next run
                // fetches this page again.
                body.items.forEach {
                    try {
                        val detail = Cloud.AGRI.getContractLandDetail(
                            OperationGlobal.user.accessToken,
                            it.container_field_guid
                        ).execute().body()?.data ?: throw RuntimeException("No Data")
                        val land = detail.field ?: throw RuntimeException("No FIELD")
                        // Reads back the row inserted in the transaction above; a missing row
                        // fails the page.
                        val e = database.contractLandDao().query(contractid, it.container_field_guid)
                            ?: throw RuntimeException("No Land")
                        e.content = JsonUtils.gson.toJson(land)
                        database.contractLandDao().insert(e)
                        if (remainCount > 0) {
                            // Post-decrement publishes the value before it drops, e.g. with 5
                            // remaining it publishes "5" and leaves 4.
                            publishProgress((remainCount--).toString())
                        }
                    } catch (e: Exception) {
                        println("Get Land Detail Error ==>")
                        throwException(e, Res.getString(R.string.operation_0228_146))
                    }
                }
            }


            offset = body.next_offset

            // A negative next_offset ends the loop without saving it; 0 is saved and then ends the
            // loop through the while condition, so the next incremental run starts over from 0.
            if (offset < 0) break

            ProfileUtil.putLong("Contract", contractid, "SyncOffset", offset)
        } while (body.next_offset > 0)

    }

    /**
     * Always throws, mapping errors like the page fetch does but joining the given message and the
     * API detail with a comma.
     */
    private fun throwException(e: Exception, msg: String) {
        e.printStackTrace()
        when (e) {
            is AuthApiException -> {
                throw e
            }
            is AgriApiException -> throw AgriApiException(
                e.code,
                msg + "，" + Res.getString(R.string.operation_0228_149) + "C" + e.message
            )
            else -> throw RuntimeException(msg)
        }
    }
}
