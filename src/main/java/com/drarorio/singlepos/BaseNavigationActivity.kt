/*
 * Extends the base screen with a toolbar holding a title, subtitle and left and right icons.
 * onCreate looks the views up in the subclass layout, hides them all, and wires the left icon to
 * back navigation; subclasses then reveal parts through the setter methods.
 */
package com.drarorio.singlepos

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

abstract class BaseNavigationActivity : BaseActivity() {
    lateinit var toolbar: Toolbar
    lateinit var lblTitle: TextView
    lateinit var lblSubTitle: TextView
    lateinit var imgLeftView: ImageView
    lateinit var imgRightView: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);

        // The layout must contain R.id.toolbar with the four child ids below, or findViewById
        // returns null and the lateinit assignment fails.
        setContentView(getLayoutResourceId())

        toolbar = findViewById(R.id.toolbar)
        lblTitle = toolbar.findViewById(R.id.lblTitle)
        lblSubTitle = toolbar.findViewById(R.id.lblSubTitle)
        imgLeftView = toolbar.findViewById(R.id.imgLeftView)
        imgRightView = toolbar.findViewById(R.id.imgRightView)

        // INVISIBLE keeps the title and icons' space in the bar, while GONE collapses the
        // subtitle.
        lblTitle.visibility = View.INVISIBLE
        lblSubTitle.visibility = View.GONE
        imgLeftView.visibility = View.INVISIBLE
        imgRightView.visibility = View.INVISIBLE

        registerEvents()
    }

    protected fun setToolbarTitle(title: String) {
        // An empty string leaves the current text and visibility unchanged rather than hiding the
        // label.
        if (title.isNotEmpty()) {
            lblTitle.visibility = View.VISIBLE
            lblTitle.text = title
        }
    }

    protected fun setToolbarSubTitle(subTitle: String) {
        if (subTitle.isNotEmpty()) {
            lblSubTitle.visibility = View.VISIBLE
            lblSubTitle.text = subTitle
        }
    }

    protected fun setLeftIcon(iconId: Int) {
        // Resource ids are positive, so 0 or less hides the icon while keeping its space.
        if (iconId > 0) {
            imgLeftView.visibility = View.VISIBLE
            imgLeftView.setImageResource(iconId)
        } else
            imgLeftView.visibility = View.INVISIBLE
    }

    protected fun setRightIcon(iconId: Int) {
        if (iconId > 0) {
            imgRightView.visibility = View.VISIBLE
            imgRightView.setImageResource(iconId)
        } else
            imgRightView.visibility = View.INVISIBLE
    }

    private fun registerEvents() {
        // The left icon always acts as back, whichever image is set.
        imgLeftView.setOnClickListener {
            onBackPressed();
        }
    }
}
