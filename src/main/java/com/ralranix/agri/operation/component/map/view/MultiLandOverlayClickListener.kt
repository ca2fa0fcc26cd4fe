/*
 * Reacts to a tap on the multi-land overlay: a single land opens its detail directly, while
 * several open a bottom sheet that lists them so the user can pick one.
 */
package com.ralranix.agri.operation.component.map.view

import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.map.interfaces.IMultiLandOverlay
import com.ralranix.agri.operation.view.menu.BottomSheet
import com.ralranix.agri.operation.view.menu.TextBottomSheetItem

class MultiLandOverlayClickListener(
    private val fragment: MapFragment
) : IMultiLandOverlay.OnClickListener {
    override fun onClick(lands: List<ILand>): Boolean {
        if (lands.isNotEmpty()) {
            val size = lands.size
            when {
                size == 1 -> fragment.openLandDetail(lands[0], fragment.multiLandOverlay)
                else -> {
                    BottomSheet.ofList(fragment.context)
                        .apply {
                            // Each item's id is its index in lands, which lets the click handler
                            // below map a tapped item back to its land; for id 12 named A the
                            // title is "#12  A".
                            lands.forEachIndexed { index, land ->
                                addItem(
                                    TextBottomSheetItem(fragment.context, index)
                                        .setTitle("#" + land.id + "  " + land.name)
                                )
                            }
                        }
                        .apply {
                            setOnItemClickListener {
                                fragment.openLandDetail(lands[it.id], fragment.multiLandOverlay)
                            }
                        }
                        .show()
                }
            }
        }
        // True is returned in every case, including an empty list that opens nothing.
        return true
    }
}
