/*
 * Callback that reports a click on a list item by its position.
 */
package com.drarorio.singlepos.listeners

interface ItemClickListener {
    fun onItemClick(position: Int)
}
