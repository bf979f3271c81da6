/*
 * Shows a horizontal row of square, white-tinted icons built from a list of WeatherCell items.
 * setWeatherCells rebuilds one ImageView child per cell and asks for a new layout. onMeasure takes
 * the full offered width and a height of cellWidth. onLayout places the children side by side,
 * starting from the right edge in RTL. Call setCellWidth before setWeatherCells, because the width
 * is copied into each child's layout params when the child is created.
 */
package yo.radar.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import options.DebugOptions
import kd.WeatherCell
import w4.LayoutUtils
import yo.app.R

class WeatherCellsBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ViewGroup(context, attrs, defStyle) {
    private var cells: List<WeatherCell> = emptyList()
    /**
     * Side length in pixels of every square cell, used as the child size and as the bar's measured
     * height.
     */
    private var cellWidth = 48

    @JvmField
    var cellSpacing = 0

    /**
     * Only stores the value, with no relayout request; existing children take the new size at the
     * next onLayout, while their layout params keep the old size.
     */
    fun setCellWidth(width: Int) {
        this.cellWidth = width
    }

    fun setWeatherCells(cells: List<WeatherCell>) {
        this.cells = cells
        removeAllViews()
        // An empty list leaves the bar with no children and skips the invalidate and layout
        // request.
        if (cells.isEmpty()) {
            return
        }
        for (i in cells.indices) {
            val item = ImageView(context)
            item.setColorFilter(Color.WHITE)
            item.layoutParams = LayoutParams(cellWidth, cellWidth)

            val cell = cells[i]
            // Empty cells still get a child, so child i always matches cells[i], which onLayout
            // relies on when it indexes children.
            if (!cell.isEmpty()) {
                item.setImageResource(cells[i].iconRes)
                item.scaleType = ImageView.ScaleType.FIT_CENTER
            }

            // Hidden cells still take their slot, because onLayout positions every child whatever
            // its visibility.
            item.visibility = if (cell.visible) View.VISIBLE else View.INVISIBLE
            if (DebugOptions.isEnabled() && cell.highlighted) {
                item.setBackgroundColor(0x5500FF00)
            }

            addView(item)
        }

        invalidate()
        requestLayout()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val padding = resources.getDimensionPixelSize(R.dimen.double_content_margin)
        var x = 0
        // In RTL, x starts at the view's own width, its right edge in local coordinates; for l = 0
        // and r = 1080, x starts at 1080.
        if (LayoutUtils.isRtl(this)) {
            x += r - l
        }
        x += LayoutUtils.offset(LayoutUtils.isRtl(this), padding)
        val y = paddingTop
        if (childCount == 0) {
            return
        }
        val cellCount = cells.size
        if (cellCount == 0) {
            return
        }
        // split the spacing evenly between both sides of each cell
        val cellPadding = cellSpacing / 2
        // With cellSpacing 10 each side gets 5 pixels; an odd value such as 5 gives 2 per side,
        // because of integer division.
        for (i in 0 until cellCount) {
            val item = getChildAt(i)
            var right = x + LayoutUtils.offset(LayoutUtils.isRtl(this), cellWidth, cellSpacing)
            // in RTL the offset runs leftwards, so the edges are swapped
            if (LayoutUtils.isRtl(this)) {
                val tmp = x
                x = right
                right = tmp
            }
            item.layout(x, y, right, y + cellWidth)
            item.setPadding(cellPadding, item.paddingTop, cellPadding, item.paddingBottom)
            // In RTL the swap already left x on the new cell's far edge, where the next cell
            // begins, so only LTR has to advance x.
            if (!LayoutUtils.isRtl(this)) {
                x = right
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width is the spec size in every measure mode, and the height is always one cell.
        val size = MeasureSpec.getSize(widthMeasureSpec)
        val height = cellWidth
        for (cell in cells) {
            if (!cell.isEmpty()) {
                break
            }
        }

        setMeasuredDimension(size, height)
    }

    /**
     * Fills the bar with four identical placeholder cells, since 0..3 is inclusive.
     */
    fun loadDefaultCells() {
        val cells = ArrayList<WeatherCell>()
        for (i in 0..3) {
            cells.add(WeatherCell(R.drawable.weather_icons_color_large_01, false))
        }

        setWeatherCells(cells)
    }

}
