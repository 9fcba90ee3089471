/*
 * Passes each touch the RecyclerView offers for interception to a GestureDetector, whose listener
 * reports only onSingleTapUp. The detector therefore returns true on the ACTION_UP that ends a
 * tap. The row is found from the event's coordinates, and its adapter position goes to the
 * listener. A tap between rows finds no child and reports nothing.
 */
package com.drarorio.singlepos.listeners

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Reports single taps on a RecyclerView's rows by adapter position; scrolls and flings are not
 * taps, and every event is left with the RecyclerView.
 */
class RecyclerItemClickListener(context: Context, private val listener: OnItemClickListener?) :
    RecyclerView.OnItemTouchListener {

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            return true
        }
    })

    override fun onInterceptTouchEvent(recyclerView: RecyclerView, e: MotionEvent): Boolean {
        val child = recyclerView.findChildViewUnder(e.x, e.y)
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            val position = recyclerView.getChildAdapterPosition(child)
            // A row with no known adapter position, such as one being removed, gives NO_POSITION
            // and the tap is dropped.
            if (position != RecyclerView.NO_POSITION) listener.onItemClick(position)
        }
        return false
    }

    override fun onTouchEvent(recyclerView: RecyclerView, e: MotionEvent) {
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }
}
