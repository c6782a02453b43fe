package recycler

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

interface BoundsCallback {
    fun getParentStart(): Int

    fun getParentEnd(): Int

    fun getChildView(index: Int): View?

    fun getLeftOffset(view: View): Int

    fun getRightOffset(view: View): Int
}

// Margins of a list item, with the insets its decorations take around it.
class ItemLayoutParams(width: Int, height: Int) : ViewGroup.MarginLayoutParams(width, height) {
    /**
     * All four insets start at zero.
     */
    val decorInsets = Rect()
}

// Lays out the children of the list's view group.
class ListLayoutManager(private val parent: ViewGroup) {
    /**
     * The full width, padding included: e.g. 400 minus 16 and 16 of padding leaves 368 for items.
     */
    val layoutWidth: Int
        get() = this.parent.width

    fun leftPadding(): Int = this.parent.paddingLeft

    fun rightPadding(): Int = this.parent.paddingRight

    /**
     * Null when index is out of range, as ViewGroup.getChildAt returns.
     */
    fun childAt(index: Int): View? = this.parent.getChildAt(index)
}
