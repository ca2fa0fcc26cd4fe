package com.ralranix.agri.base.widget

/**
 * A seek bar over a fixed list of values: progress i stands for items[i].
 */
class ItemXSeekBarAdapter<T>(private val items: List<T>) : XSeekBarAdapter<T>() {
    private var index = 0

    override fun setMax(max: T) {}

    override fun getMax(): T = items.last()

    override fun setMin(min: T) {}

    override fun getMin(): T = items.first()

    /** Selects the value's position; a value not in the list leaves the selection. */
    override fun setValue(value: T) {
        val i = items.indexOf(value)
        if (i >= 0) index = i
    }

    override fun setStep(step: T) {}

    override fun getValue(): T = items[index]

    override fun getTicks(): Int = (items.size - 1).coerceAtLeast(0)

    override fun convertBack(value: T): Int = items.indexOf(value).coerceAtLeast(0)

    override fun convert(progress: Int): T = items[progress.coerceIn(0, items.size - 1)]
}
