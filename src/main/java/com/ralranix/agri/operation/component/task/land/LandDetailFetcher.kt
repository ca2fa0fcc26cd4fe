/*
 * Fetches one land's contract detail from the cloud API using the user's access token and the
 * land's guid, and returns the detail payload. The call is made with execute() inside invoke and
 * is not wrapped in an Observable. An empty response body and a body without data both throw a
 * RuntimeException with the same localized no-data message, so callers cannot tell the two cases
 * apart.
 */
package com.ralranix.agri.operation.component.task.land

import com.xa.xdk.common.Res
import com.ralranix.agri.account.User
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.db.db.personal.entity.SimpleLandEntity
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.agri.model.LandDetailsBean

/**
 * 抓取地块详细数据
 */
class LandDetailFetcher(
    private val user: User,
    private val land: SimpleLandEntity
) : (SingleTask<*>) -> LandDetailsBean {
    override fun invoke(task: SingleTask<*>): LandDetailsBean {
        val result = Cloud.AGRI.getContractLandDetail(user.accessToken, land.guid).execute()
        val detailRes = result.body()
            ?: throw java.lang.RuntimeException(
                Res.getString(R.string.operation_landlist_refresh_nodata)
            )
        return detailRes.data
            ?: throw java.lang.RuntimeException(
                Res.getString(R.string.operation_landlist_refresh_nodata)
            )
    }

}
