/*
 * View extension helpers for detaching a view from whatever holds it and for switching its
 * visibility; each returns the same view so calls can be chained.
 */
package app.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

/**
 * 将 view 剥离以前的父容器
 */
internal fun <T : View> T.removeFromParent(): T {
    val viewParent = parent
    if (viewParent != null) {
        val className = viewParent.javaClass.name
        // A parent class name containing ViewRootImpl marks the view as a window root, so the
        // WindowManager removes it; any other parent is treated as a ViewGroup.
        if (className.contains("ViewRootImpl")) {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.removeView(this)
        } else {
            val parent = viewParent as ViewGroup
            parent.removeView(this)
        }
    }
    return this
}

/**
 * 设置 view 可见 或者 GONE
 */
fun <T : View> T.setVisibleOrGone(visible: Boolean): T {
    // GONE also drops the view's layout space, while INVISIBLE below keeps it.
    visibility = if (visible) View.VISIBLE else View.GONE
    return this
}

/**
 * 设置 view 可见 或者 INVISIBLE
 */
fun <T : View> T.setVisibleOrInvisible(visible: Boolean): T {
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
    return this
}
