/*
 * Mutable record for one module's upgrade, holding its versions, download source and target,
 * progress counters and a follow-up action. FirmwareCenterChecker fills the identity, version and
 * download fields, and the rest keep their defaults here.
 */
package com.ralranix.agri.operation.component.upgrade.v2

class FirmwareUpgradeInfo {
    /**
     * Stays at -1 until a checker assigns the module key.
     */
    var key: Int = -1
    var name: String = ""
    var completed = false
    var localVersion: Long = 0
    var serverVersion: Long = 0
    var serverVersionString = ""
    var localVersionString = ""
    var description = ""
    var tag = ""
    var downloadFileUrl: String = ""
    var downloadFileHash = ""
    var downloadSaveFile = ""
    var downloadSavePath = ""
    var progress: Progress = Progress()
    var downloadProgress: Progress = Progress()
    var postAction: PostAction = PostAction()
    var hardwareVersion: Long = 0
    var showDescription = false
    var useLocalFile = false

    var firmware: String? = null

    class Progress {
        var max: Long = 0
        var progress: Long = 0
        var speed: Long = 0
        var percent: Int = 0
        var timeUsed: Long = 0
    }

    class PostAction {
        companion object {
            const val TYPE_NONE = 0
            const val TYPE_DELAY = 1
            const val TYPE_WAIT = 2
        }

        var type = TYPE_NONE
        /**
         * Each wait and delay is written as seconds times 1000, giving 30, 10 and 5 seconds.
         */
        var waitTime = 30 * 1000L
        var waitTimeBefore = 10 * 1000L;
        var delayTime = 5 * 1000L
    }
}
