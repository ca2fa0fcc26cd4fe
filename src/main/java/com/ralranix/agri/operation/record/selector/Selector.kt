package com.ralranix.agri.operation.record.selector

class Selector: ISelector {


    /**
     * Holds every key set so far, including those set to false.
     */
    private val selectIDs =  HashMap<String,Boolean>()
    private val tracker = WeakHolderTracker()

    /**
     * New selectors start in single mode until setMode is called.
     */
    private var mode = ISelector.MODE_SINGLE

    override fun setMode(mode: Int) {
        this.mode = mode
    }

    override fun setSelected(key: String, selected: Boolean) {
        // Single mode drops every earlier entry first, so one key remains even when selected is
        // false.
        if (mode == ISelector.MODE_SINGLE){
            clear()
        }
        selectIDs[key] = selected
        // This key's tracked holder is redrawn; clear() redraws the holders of the keys it removed.
        tracker.getHolder(key)?.invalidate()
    }

    override fun isSelected(key: String):Boolean {
        return selectIDs[key]?:false
    }

    override fun getSelected():List<String> {
        val result = ArrayList<String>()
        selectIDs.forEach {
            val key = it.key
            if (it.value!!){
                result.add(key)
            }
        }
        return result!!
    }

    override fun getSingleSelected(): String? {
        if (selectIDs.isEmpty()){
            return null
        }
        // Only the first entry is checked
        val iterator = selectIDs.entries.iterator()
        if (iterator.hasNext()){
            val entry = iterator.next()
            if (entry.value){
                return entry.key
            }
        }
        return null
    }

    override fun toggle(key: String) {
        // Keys never passed to setSelected are ignored; toggle never adds an entry.
        if (selectIDs.containsKey(key)){
            selectIDs[key] = !(selectIDs[key]?:false)
            tracker.getHolder(key)?.invalidate()
        }
    }

    override fun clear() {
        // Drops all entries, then redraws their holders so that none still shows as selected.
        val keys = ArrayList(selectIDs.keys)
        selectIDs.clear()
        keys.forEach { tracker.getHolder(it)?.invalidate() }
    }

}
