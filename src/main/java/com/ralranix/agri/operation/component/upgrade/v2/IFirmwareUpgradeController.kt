/*
 * Hooks an upgrade screen exposes: the shared context, exit, a result page and the update checker.
 */
package com.ralranix.agri.operation.component.upgrade.v2

interface IFirmwareUpgradeController {

    fun getUpgradeContext(): UpgradeContext

    fun requestExit()

    fun showResultPage(icon: Int = 0, title: String = "", description: String = "")

    fun getUpgradeChecker(): IUpgradeChecker
}
