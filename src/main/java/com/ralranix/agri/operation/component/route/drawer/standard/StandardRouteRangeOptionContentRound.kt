/*
 * Fragment that lets the user choose a start index, an end index and a direction over a list of
 * boundary points. It keeps three copies of that choice in step: the round range inside
 * buildContext.option, the RoundRangeView selector and a round-thumb overlay on the map. Thumb
 * drags, the direction and swap buttons, and finished drags on the map overlay write the round
 * object and then refresh the other two. The four long-press step buttons move only the selector.
 * When an edit ends, onChanged reports the selector's start, end and reverse to the registered
 * listener. buildContext and bufferedBoundary must be set before onCreate, because the overlay is
 * built there.
 */
package com.ralranix.agri.operation.component.route.drawer.standard

import android.os.Bundle
import android.view.View
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseFragment
import com.ralranix.agri.operation.base.map.core.MapFactory
import com.ralranix.agri.operation.base.map.interfaces.IRoundThumbOverlay
import com.ralranix.agri.operation.base.xmodule.Components
import com.ralranix.agri.operation.component.route.drawer.border.LongPressRepeatTouchListener
import com.ralranix.agri.operation.component.route.model.StandardRoute
import com.ralranix.agri.operation.component.route.model.build.RouteProject
import com.ralranix.agri.operation.view.RoundRangeView
import com.dorravia.support.geo.LatLng
import android.widget.ImageButton

class StandardRouteRangeOptionContentRound : BaseFragment() {

    /**
     * The view is looked up again on every access, so this only works while the fragment has a
     * view; requireView throws otherwise.
     */
    private val selector: RoundRangeView get() = requireView().findViewById(R.id.selector)

    /**
     * Set through setListener; this class calls only onModeChanged on it, from onPause.
     */
    private var mListener: OnModeChangedListener? = null
    lateinit var map: IMap
    /**
     * Must be assigned before onCreate, since addRoundThumbOverlay reads its option there; reading
     * it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var buildContext: RouteProject
    /**
     * Points given to both the selector and the overlay; it stays an empty list unless the caller
     * replaces it before onCreate.
     */
    var bufferedBoundary: List<LatLng> = ArrayList()
    private var mOnRangeChangedListener: OnRangeChangedListener? = null

    override fun getLayoutId(): Int {
        return R.layout.operation_fragment_route_option_standard_range_of_round
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The map must be resolved before addRoundThumbOverlay runs, because that method reaches
        // the overlay manager through it.
        map = Components.of(requireActivity()).require<IMap>("map", { "No Map" })
        addRoundThumbOverlay()
    }

    override fun onResume() {
        super.onResume()
        selector.invalidate()
    }

    override fun onPause() {
        super.onPause()
        // Reports mode 0 every time the fragment pauses, whatever was selected.
        mListener?.onModeChanged(0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The overlay's life runs from onCreate to onDestroy, not with the view, so it stays on
        // the map while the view is torn down and rebuilt.
        removeRoundThumbOverlay()
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // The cast throws ClassCastException if the option is of another type. The listener below
        // captures this same round object, so its writes go straight into the build option.
        val round = (buildContext.option as StandardRoute.Option).round
        selector.setBound(bufferedBoundary)
        selector.start = round.startIndex
        selector.end = round.endIndex
        selector.reverse = round.reverse
        selector.invalidate()
        selector
            .setOnThumbListener(object : RoundRangeView.OnThumbListener {
                // While a thumb is dragged, only round and the overlay follow; the listener is
                // told once, on touch up.
                override fun onThumbChanged(startIndex: Int, endIndex: Int, ccw: Boolean) {
                    round.startIndex = startIndex
                    round.endIndex = endIndex
                    round.reverse = ccw
                    updateOverlay()
                }

                override fun onThumbTouchUp() {
                    onChanged()
                }
            })
        // Sets the icon from the selector's initial reverse flag.
        updateDirectionButton()
    }

    override fun initListener() {
        // Each repeat only steps and redraws the selector; round and the overlay are not written
        // here. On release, onChanged reports the selector's values.
        requireView().findViewById<View>(R.id.btn_start_inc).setOnTouchListener(
            LongPressRepeatTouchListener(
                object : LongPressRepeatTouchListener.OnLongPressRepeatListener() {
                    override fun onLongPressRepeatClick(v: View?) {
                        selector.setStartNext()
                        selector.invalidate()
                    }

                    override fun onLongPressRelease(v: View?) {
                        onChanged()
                    }
                }
            )
        )
        requireView().findViewById<View>(R.id.btn_start_dec).setOnTouchListener(
            LongPressRepeatTouchListener(
                object : LongPressRepeatTouchListener.OnLongPressRepeatListener() {
                    override fun onLongPressRepeatClick(v: View?) {
                        selector.setStartPrev()
                        selector.invalidate()
                    }

                    override fun onLongPressRelease(v: View?) {
                        onChanged()
                    }
                }
            )
        )
        requireView().findViewById<View>(R.id.btn_end_inc).setOnTouchListener(
            LongPressRepeatTouchListener(
                object : LongPressRepeatTouchListener.OnLongPressRepeatListener() {
                    override fun onLongPressRepeatClick(v: View?) {
                        selector.setEndNext()
                        selector.invalidate()
                    }

                    override fun onLongPressRelease(v: View?) {
                        onChanged()
                    }
                }
            )
        )
        requireView().findViewById<View>(R.id.btn_end_dec).setOnTouchListener(
            LongPressRepeatTouchListener(
                object : LongPressRepeatTouchListener.OnLongPressRepeatListener() {
                    override fun onLongPressRepeatClick(v: View?) {
                        selector.setEndPrev()
                        selector.invalidate()
                    }

                    override fun onLongPressRelease(v: View?) {
                        onChanged()
                    }
                }
            )
        )
        requireView().findViewById<ImageButton>(R.id.btn_direction).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val option = buildContext.option as StandardRoute.Option
                val round = option.round
                // Only the direction flips; both indices stay as they were.
                round.reverse = !round.reverse
                updateSelector()
                updateOverlay()
                onChanged()
            }
        })
        requireView().findViewById<View>(R.id.btn_swap).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val option = buildContext.option as StandardRoute.Option
                val round = option.round
                // For example, start 2, end 7, reverse false becomes start 7, end 2, reverse true.
                val start = round.startIndex
                round.startIndex = round.endIndex
                round.endIndex = start
                round.reverse = !round.reverse
                updateSelector()
                updateOverlay()
                onChanged()
            }
        })
    }

    /**
     * Reuses an overlay already registered under the interface's simple name, or else creates one
     * and registers it under that key. It then loads the points and the current range. Finished
     * drags on the map write round, refresh the selector and notify through onChanged.
     */
    private fun addRoundThumbOverlay() {
        val range = (buildContext.option as StandardRoute.Option).round
        var roundThumbOverlay =
            map.overlayManager.getOverlay(IRoundThumbOverlay::class.java.simpleName) as IRoundThumbOverlay?
        if (roundThumbOverlay == null) {
            roundThumbOverlay = MapFactory.getInstance()
                .createOverlay(map, IRoundThumbOverlay::class.java)
            map.overlayManager.add(roundThumbOverlay, IRoundThumbOverlay::class.java.simpleName)
        }
        roundThumbOverlay.setPoints(bufferedBoundary)
        roundThumbOverlay.rangeStart = range.startIndex
        roundThumbOverlay.rangeEnd = range.endIndex
        roundThumbOverlay.setReversed(range.reverse)
        roundThumbOverlay.setOnRangeChangedListener(object :
            IRoundThumbOverlay.OnRangeChangedListener {
            override fun onRangeChanged(begin: Int, end: Int, reverse: Boolean) {
                range.startIndex = begin
                range.endIndex = end
                range.reverse = reverse
                // Only updateSelector runs inside safeUI; onChanged just below runs outside it and
                // still reads the selector.
                safeUI {
                    updateSelector()
                }
                onChanged()
            }

            // Intermediate drag positions are ignored, so round changes only when a drag finishes.
            override fun onRangeChanging(begin: Int, end: Int, reverse: Boolean) {
            }
        })
    }

    /**
     * Copies round into the selector, the reverse of the thumb listener, which copies the selector
     * into round.
     */
    fun updateSelector() {
        val round = (buildContext.option as StandardRoute.Option).round
        selector.start = round.startIndex
        selector.end = round.endIndex
        selector.reverse = round.reverse
        selector.invalidate()
    }

    private fun updateOverlay() {
        val option = buildContext.option as StandardRoute.Option
        val range = option.round
        // The lookup can return null once the overlay has been removed; the safe calls then skip
        // the update.
        val roundThumbOverlay =
            map.overlayManager.getOverlay(IRoundThumbOverlay::class.java.simpleName) as IRoundThumbOverlay?
        roundThumbOverlay?.rangeStart = range.startIndex
        roundThumbOverlay?.rangeEnd = range.endIndex
        roundThumbOverlay?.setReversed(range.reverse)
    }

    private fun removeRoundThumbOverlay() {
        // Uses the same key as addRoundThumbOverlay, so it removes whichever overlay is registered
        // under that name.
        map.overlayManager.remove(IRoundThumbOverlay::class.java.simpleName)
    }

    fun onChanged() {
        // Values come from the selector, not from round, so after long-press steps the report
        // follows what is drawn.
        mOnRangeChangedListener?.onRangeChanged(selector.start, selector.end, selector.reverse)
        updateDirectionButton()
    }

    interface OnRangeChangedListener {
        fun onRangeChanged(start: Int, end: Int, reverse: Boolean)
    }

    private fun updateDirectionButton() {
        // reverse true shows the cw icon, and false shows the ccw icon.
        if (selector.reverse) {
            requireView().findViewById<ImageButton>(R.id.btn_direction).setImageResource(R.mipmap.ic_direction_cw)
        } else {
            requireView().findViewById<ImageButton>(R.id.btn_direction).setImageResource(R.mipmap.ic_direction_ccw)
        }
    }

    fun setOnRangeChangedListener(onRangeChangedListener: OnRangeChangedListener) {
        mOnRangeChangedListener = onRangeChangedListener
    }

    class ValueFormatter {
        /**
         * The value must not be null; null makes the !! throw NullPointerException.
         */
        fun format(value: Double?): String {
            return FloatFormat.f1(value!!)
        }
    }

    fun setListener(listener: OnModeChangedListener): StandardRouteRangeOptionContentRound {
        mListener = listener
        // Returns this so the setter can be chained after construction.
        return this
    }

    interface OnModeChangedListener {
        fun onModeChanged(mode: Int)
        fun onReverse()
    }
}
