package w4

import android.view.View

object LayoutUtils {
    fun isRtl(view: View): Boolean = view.layoutDirection == View.LAYOUT_DIRECTION_RTL

    /**
     * v in left-to-right layouts, -v in right-to-left ones.
     */
    fun offset(isRtl: Boolean, v: Int): Int = if (isRtl) -v else v

    /**
     * The step from one cell to the next: size plus spacing, leftwards in right-to-left layouts.
     */
    fun offset(isRtl: Boolean, size: Int, spacing: Int): Int = offset(isRtl, size + spacing)
}
