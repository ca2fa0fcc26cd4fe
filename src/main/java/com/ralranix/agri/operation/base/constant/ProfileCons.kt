/*
 * Names the key and name pair used to store each profile entry in base_profile. There is one
 * nested object per entry: the deployed aircraft, the paired device, the contract position and the
 * land position.
 */
package com.ralranix.agri.operation.base.constant

object ProfileCons {
    const val UAV = "UAV"

    /**
     * These are const, so they are inlined as compile-time strings wherever they are used.
     */
    const val UAV_LINK_KEY = "LINK_KEY"

    /**
     * 部署的飞机
     */
    object DeployUav {
        //base_profile中的key
        const val key = "PROFILE_UAV_DEPLOY"

        //base_profile中的name
        const val name = "DEPLOY_UAV"
    }

    /**
     * 配对的设备
     */
    object PairedDevice {
        //base_profile中的key
        const val key = "PROFILE_DEVICE_PAIRED"

        //base_profile中的name
        const val name = "PAIRED_DEVICE"
    }

    /**
     * 合约位置
     */
    object ContractPosition {
        //base_profile中的key
        const val key = "PROFILE_CONTRACT_SYNC_POSITION"

        //base_profile中的name
        const val name = "CONTRACT_POSITION"
    }

    /**
     * 地块位置
     */
    object LandPosition {
        //base_profile中的key
        const val key = "PROFILE_LAND_SYNC_POSITION"

        //base_profile中的name
        const val name = "LAND_POSITION"
    }
}
