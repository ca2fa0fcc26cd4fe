/*
 * Serves as a plain mutable land record in which each ILand property is a var with a default,
 * except progress, which is looked up by guid on every read. List fields start as empty lists, so
 * reads never see null before assignment.
 */
package com.ralranix.agri.operation.base.model

import com.ralranix.agri.operation.base.interfaces.land.IBound
import com.ralranix.agri.operation.base.interfaces.land.IHomePoint
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.interfaces.land.ILandProgress
import com.ralranix.agri.operation.base.interfaces.land.IMarker
import com.ralranix.agri.operation.base.interfaces.land.INoSpray
import com.ralranix.agri.operation.base.interfaces.land.IObstacle
import com.ralranix.agri.operation.base.interfaces.land.IPoints
import com.ralranix.agri.operation.base.interfaces.land.IRefLine
import com.ralranix.agri.operation.base.interfaces.land.ISpiralPoint
import com.ralranix.agri.operation.base.interfaces.land.IVectorSection

class LandImpl : ILand {
    override var id: Long = 0
    override var guid: String = ""
    override var source: Int = 0
    override var field_id: Long = 0
    override var field_guid: String = ""
    override var name: String = ""
    override var contractId: Long = 0
    override var contractUid: String = ""
    override var dataIntegrity: Boolean = false
    override var landRevison: Long = 0
    override var type: Int = 0
    override var area: Double = 0.0
    /**
     * Default spray width; the three safe-distance fields below each default to 1.5.
     */
    override var sprayWidth: Double = 3.0
    override var boundSafeDistance: Double = 1.5
    override var unSpraySafeDistance: Double = 1.5
    override var barrierSafeDistance: Double = 1.5
    /**
     * Declared as List but initialised with ArrayList, so through this type callers change the
     * contents by assigning a whole new list.
     */
    override var bounds: List<IBound> = ArrayList()
    override var points: List<IPoints> = ArrayList()
    /**
     * Not stored here: each read queries ILand.progress with the current guid, so reassigning guid
     * switches which progress object is returned.
     */
    override val progress: ILandProgress
        get() = ILand.progress.get(guid)
    override var obstacles: List<IObstacle> = ArrayList()
    override var nospray: List<INoSpray> = ArrayList()
    override var markers: List<IMarker> = ArrayList()
    override var homepoints: List<IHomePoint> = ArrayList()
    override var refLine: List<IRefLine> = ArrayList()
    override var spiralPoints: List<ISpiralPoint> = ArrayList()
    override var vectorSection: List<IVectorSection> = ArrayList()
}
