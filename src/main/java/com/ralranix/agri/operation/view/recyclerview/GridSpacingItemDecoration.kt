package com.ralranix.agri.operation.view.recyclerview

/**
 * The grid spacing of the operation screens is the base library's.
 */
typealias GridSpacingItemDecoration = com.ralranix.agri.base.adapter.decoration.GridSpacingItemDecoration
