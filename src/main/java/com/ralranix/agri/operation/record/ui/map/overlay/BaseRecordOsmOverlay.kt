package com.ralranix.agri.operation.record.ui.map.overlay

import android.content.Context
import com.ralranix.agri.common.utils.UIHelper
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.overlay.OsmOverlay

open class BaseRecordOsmOverlay(val map: IMap) : OsmOverlay(map) {
    /**
     * Taken from the map's view once, when the overlay is constructed.
     */
    protected val context: Context = map.view.context
    protected var uiHelper = UIHelper(context)
}
