/*
 * Wraps a RecyclerView and an EmptyView inside a SwipeRefreshLayout, all inflated from one layout
 * in init, and shows either the list or the placeholder depending on the adapter's item count.
 * Callers set an adapter and later call notifyDataSetChanged, which refreshes the adapter,
 * re-toggles visibility and ends any refresh spinner. Pull-to-refresh, scroll and item-tap events
 * are passed on to the optional listener interfaces declared at the bottom. The handlers read the
 * listener fields when each event fires, so listeners can be set at any time after construction.
 */
package com.drarorio.singlepos.controls

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.drarorio.singlepos.R

class EmptyRecyclerView : FrameLayout {

    private var emptyView: EmptyView? = null
    private var recyclerView: RecyclerView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    private var pullToRefreshListener: IOnPullToRefresh? = null
    private var scrollChangeListener: IOnScrollChange? = null
    private var itemClickListener: IOnItemClick? = null

    private var adapter: RecyclerView.Adapter<*>? = null

    private var gestureDetector: GestureDetector? = null

    /**
     * The context is forced non-null, so a null context throws here rather than in the superclass.
     */
    constructor(context: Context?) : super(context!!) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        init()
    }

    fun setLayoutManager(layoutManager: RecyclerView.LayoutManager?) {
        if (layoutManager != null) {
            recyclerView?.layoutManager = layoutManager
        }
    }

    fun setEmptyStatePlaceHolder(imageId: Int, message: String?) {
        // Requires init to have found emptyView in the inflated layout; otherwise the !! throws.
        emptyView!!.setImageResourceId(imageId)
        emptyView!!.setMessage(message)
    }

    fun setPullToRefreshEnable(value: Boolean) {
        // Pull-to-refresh starts disabled in init, so callers must pass true to allow the gesture.
        swipeRefreshLayout!!.setEnabled(value)
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        this.adapter = adapter
        recyclerView!!.setAdapter(adapter)
        // Toggles at once: a null adapter shows the list and hides the placeholder, while an
        // adapter with zero items shows the placeholder.
        toggleEmptyViewVisibility()
    }

    fun notifyDataSetChanged() {
        if (adapter != null) {
            // The update is posted to the list's message queue, so it runs after the current work
            // finishes; with no adapter set, nothing happens.
            recyclerView!!.post(Runnable {
                adapter!!.notifyDataSetChanged()
                toggleEmptyViewVisibility()
                // Clears the spinner started by a pull, so a caller ends a refresh by calling this
                // method.
                swipeRefreshLayout!!.setRefreshing(false)
            })
        }
    }

    fun scrollToFirstPosition() {
        if (adapter != null) {
            recyclerView!!.scrollToPosition(0)
        }
    }

    fun scrollToLastPosition() {
        if (this.adapter != null) {
            // The target is itemCount minus one; for example, 10 items scroll to position 9.
            recyclerView!!.scrollToPosition(adapter!!.itemCount - 1)
        }
    }

    fun addItemDecoration(itemDecoration: RecyclerView.ItemDecoration?) {
        if (itemDecoration != null) {
            recyclerView!!.addItemDecoration(itemDecoration)
        }
    }

    override fun setNestedScrollingEnabled(enabled: Boolean) {
        recyclerView!!.setNestedScrollingEnabled(enabled)
    }

    fun setOnRefreshListener(listener: IOnPullToRefresh?) {
        pullToRefreshListener = listener
    }

    fun setOnScrollChangeListener(listener: IOnScrollChange?) {
        scrollChangeListener = listener
    }

    fun setOnItemClickListener(listener: IOnItemClick?) {
        itemClickListener = listener
    }

    private fun init() {
        // inflate attaches the layout to this FrameLayout and returns this view, so the lookups
        // below search the children just added.
        val inflater = inflate(context, R.layout.control_layout_recyclerview, this)

        // Set up the empty view
        emptyView = inflater.findViewById<EmptyView>(R.id.emptyView)

        // Set up the recycler view
        recyclerView = inflater.findViewById<RecyclerView>(R.id.recyclerView)

        //Set up the swipe refresh layout
        swipeRefreshLayout = inflater.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout!!.setEnabled(false)
        }
        if (recyclerView != null) {
            recyclerView!!.setHasFixedSize(true)
        }
        if (recyclerView != null) {
            // Defaults to a vertical linear list; setLayoutManager can replace this later.
            recyclerView!!.setLayoutManager(LinearLayoutManager(context))
        }

        if (recyclerView != null) {
            recyclerView!!.addItemDecoration(
                DividerItemDecoration(
                    context,
                    DividerItemDecoration.VERTICAL
                )
            )
        }

        // Only a completed single tap reports true, which lets the touch listener tell taps apart
        // from scrolls and flings.
        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                return true
            }
        });

        registerEvents()
    }

    private fun registerEvents() {
        swipeRefreshLayout?.setOnRefreshListener { pullToRefreshListener?.onPullToRefresh() }

        recyclerView?.setOnScrollChangeListener { view: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            if (scrollChangeListener != null) {
                scrollChangeListener!!.onScrollChange()
            }
        }

        recyclerView?.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(recyclerView: RecyclerView, e: MotionEvent): Boolean {
                val child = recyclerView.findChildViewUnder(e.x, e.y)
                if (child != null && itemClickListener != null) {
                    // Every event is fed to the detector, but only the one completing a single tap
                    // returns true, which fires onItemClick with that child's adapter position.
                    if (gestureDetector != null && gestureDetector!!.onTouchEvent(e)) {
                        // Item click event, pass the position of the clicked item
                        itemClickListener?.onItemClick(recyclerView.getChildAdapterPosition(child))
                    }
                }
                // Returning false never intercepts, so scrolling and the children still get every
                // event.
                return false
            }

            override fun onTouchEvent(recyclerView: RecyclerView, e: MotionEvent) {
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            }
        })
    }

    private fun toggleEmptyViewVisibility() {
        // The placeholder shows only when an adapter exists and has zero items; no adapter counts
        // as non-empty.
        if (adapter != null && adapter!!.itemCount == 0) {
            // Show empty view and hide recycler view
            if (recyclerView != null) {
                // INVISIBLE keeps the list's layout space while it is hidden.
                recyclerView!!.setVisibility(INVISIBLE)
            }
            if (emptyView != null) {
                emptyView!!.setVisibility(VISIBLE)
            }
        } else {
            // Show recycler view and hide empty view
            if (recyclerView != null) {
                recyclerView!!.setVisibility(VISIBLE)
            }
            if (emptyView != null) {
                emptyView!!.setVisibility(INVISIBLE)
            }
        }
    }

    interface IOnPullToRefresh {
        fun onPullToRefresh()
    }

    interface IOnScrollChange {
        fun onScrollChange()
    }

    interface IOnItemClick {
        fun onItemClick(position: Int)
    }
}
