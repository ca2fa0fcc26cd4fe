/*
 * Checks the unit classes. AreaUnits keeps a saved default, keeps it when an unknown id is saved,
 * and formats standard values with the symbol from the string resources. Conversions between units
 * pass through the standard unit, including compound per-area units.
 */
package com.dorravia.support.unit

import org.robolectric.RuntimeEnvironment
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UnitsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun savedAreaUnitBecomesDefaultAndFormatsStandardValues() {
        AreaUnits.init(context)
        AreaUnits.save(context, AreaUnits.HA.id)
        assertEquals(AreaUnits.HA.id, AreaUnits.getDefault().id)
        // 25000 m² shown in hectares, symbol read from the string resources
        assertEquals("2.5" + context.getString(R.string.unit_area_ha), AreaUnits.getDefault().formatFromStandard(25000.0))
        assertEquals("2.5", AreaUnits.getDefault().formatFromStandardWithoutSymbol(25000.0))

        // An unknown id leaves the earlier default in place.
        AreaUnits.save(context, "no-such-unit")
        assertEquals(AreaUnits.HA.id, AreaUnits.getDefault().id)
        AreaUnits.save(context, AreaUnits.MU.id)
    }

    @Test
    fun conversionsGoThroughTheStandardUnit() {
        // One mu is 666.67 m², so the value goes to the standard m² and then on to mu.
        assertEquals(1.0, AreaUnits.MU.convertFrom(666.6666666666666, AreaUnits.M2), 1e-9)
        // Speed's standard unit is metres per second, so 1 gives 3.6 km/h.
        assertEquals(3.6, SpeedUnits.KMPH.convertFromStandard(1.0), 1e-9)
        assertEquals(1500.0, LengthUnits.KM.convertToStandard(1.5), 1e-9)
        // 1 mL/m² is 666.67 mL/mu, or 0.667 L/mu
        val standard = APerBUnit(VolumeUnits.ML, AreaUnits.M2)
        assertEquals(0.6666666, standard.convertTo(1.0, APerBUnit(VolumeUnits.L, AreaUnits.MU)), 1e-6)
        assertEquals(LengthUnits.getDefault().id, LengthUnits.getDefault<LengthUnits>().id)
    }
}
