/*
 * Adapts a seek bar to integer values by mapping progress ticks to min + step × progress and back.
 * Each setter for max, min or step recomputes the tick count, so the setters can be called in any
 * order. setValue clamps its input to the range that applies at the time of the call.
 */
package com.ralranix.agri.base.widget

class IntegerXSeekBarAdapter : XSeekBarAdapter<Int>() {

    private var max = 100
    private var min = 0
    private var value = 0
    private var ticks = 100
    private var step = 1

    init {
        valueFormatter = object : XSeekBarAdapter.ValueTextFormatter<Int> {
            override fun format(value: Int): String {
                return value.toString()
            }
        }
    }

    override fun setMax(max: Int) {
        this.max = max
        // The integer division drops a partial last step, so min 0, max 10 and step 3 give 3
        // ticks.
        ticks = (this.max - this.min) / step
    }

    override fun getMax(): Int {
        return this.max
    }

    override fun setMin(min: Int) {
        this.min = min
        ticks = (this.max - this.min) / step
    }

    override fun getMin(): Int {
        return this.min
    }

    override fun setValue(value: Int) {

        // With min 0 and max 100, setValue(150) stores 100. The stored value is not clamped again
        // if max or min change later.
        this.value = Math.max(Math.min(value, this.max), this.min)
    }

    override fun setStep(step: Int) {
        if (step == 0) {
            throw RuntimeException("step can not be zero")
        }
        this.step = step
        ticks = (this.max - this.min) / step
    }

    override fun getValue(): Int {
        return this.value
    }

    override fun getTicks(): Int {
        return ticks
    }

    // Rounds to the nearest tick
    override fun convertBack(value: Int): Int {
        // Adding 0.5 before truncating gives rounding. With min 0 and step 3, value 5 gives 5/3 +
        // 0.5 ≈ 2.17, which becomes tick 2, and convert(2) gives back 6.
        return ((value - min).toDouble() / step + 0.5).toInt()
    }

    override fun convert(progress: Int): Int {
        return min + (step * progress)
    }

}
