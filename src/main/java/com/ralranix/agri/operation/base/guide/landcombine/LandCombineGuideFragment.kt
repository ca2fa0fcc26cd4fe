/*
 * Shows each page of the land-combining guide as centred text with 24 dp padding, built in code
 * without a layout file. The base fragment takes the text resource, and each of the three
 * subclasses fixes one page's text.
 */
package com.ralranix.agri.operation.base.guide.landcombine

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.ralranix.agri.operation.R

/**
 * One page of the land-combining guide that the standard route planning shows once: its text.
 */
abstract class LandCombineGuideFragment(@StringRes private val textResId: Int) : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Converts 24 dp to pixels for the screen density: at density 2.0 the padding is 48 px,
        // and toInt drops any fraction.
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, resources.displayMetrics).toInt()
        return TextView(inflater.context).apply {
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            setText(textResId)
        }
    }
}

/**
 * Pages take no constructor arguments, so the system can recreate them through the no-argument
 * constructor.
 */
class LandCombineGuide1Fragment : LandCombineGuideFragment(R.string.operation_guide_land_combine_1)

class LandCombineGuide2Fragment : LandCombineGuideFragment(R.string.operation_guide_land_combine_2)

class LandCombineGuide3Fragment : LandCombineGuideFragment(R.string.operation_guide_land_combine_3)
