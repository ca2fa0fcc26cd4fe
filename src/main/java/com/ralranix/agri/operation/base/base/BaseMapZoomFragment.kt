package com.ralranix.agri.operation.base.base

/**
 * The base of the panels that open over the home map (land list, emulator and test panels): a
 * BaseFragment whose view takes the touches so they do not reach the map below it.
 */
abstract class BaseMapZoomFragment : BaseFragment()
