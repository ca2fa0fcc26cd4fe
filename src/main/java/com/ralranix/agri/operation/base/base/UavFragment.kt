/*
 * Adds a Uav field to BaseFragment; reading it before it is assigned throws.
 */
package com.ralranix.agri.operation.base.base

import com.ralranix.agri.operation.base.model.uav.Uav

abstract class UavFragment : BaseFragment() {

    lateinit var uav: Uav
}
