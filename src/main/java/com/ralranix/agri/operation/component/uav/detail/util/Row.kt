/*
 * Builds rows of cells for the table adapter, either blank by column count or filled from strings.
 * Header and body rows differ only in the text size of the first cell.
 */
package com.ralranix.agri.operation.component.uav.detail.util

class Row(val cells: Array<Cell>) {

    constructor(columnCount: Int) : this(Array(columnCount) { Cell() })

    fun get(index: Int): Cell {
        return cells[index]
    }

    companion object {

        fun create(vararg texts: String): Row {
            return Row(Array(texts.size) { index ->
                Cell().let {
                    // Only the first column of a body row is shrunk to 12; for example,
                    // create("A", "B") gives sizes 12 and 14, the second keeping the Cell default.
                    if (index == 0) {
                        it.textSize = 12f
                    }
                    it.text = texts[index]
                    it
                }
            })
        }

        fun createHeader(vararg texts: String): Row {
            return Row(Array(texts.size) { index ->
                Cell().let {
                    // Header cells all get 14, so the first column is not shrunk as it is in
                    // create.
                    it.textSize = 14f
                    it.text = texts[index]
                    it
                }
            })
        }
    }
}
