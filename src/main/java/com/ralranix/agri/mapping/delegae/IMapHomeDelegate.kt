/*
 * Contract for the home-screen host, covering root height, board container sizing, the title and
 * main-board visibility.
 */
package com.ralranix.agri.mapping.delegae

import android.view.ViewGroup

interface IMapHomeDelegate {


    val rootViewHeight: Int

    fun getBoardContainer(): ViewGroup

    fun setBoardContainerHeight(height: Int)

    fun setTitle(title: String)

    fun hideMainBoard()

    fun showMainBoard()

}
