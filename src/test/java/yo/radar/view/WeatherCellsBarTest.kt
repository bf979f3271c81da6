/*
 * Lays out the weather cells bar at a fixed width of 1000 pixels and checks cell positions, icons
 * and visibility, left to right and then mirrored for a right-to-left locale.
 */
package yo.radar.view

import android.app.Activity
import android.view.View
import android.widget.ImageView
import kd.WeatherCell
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import yo.app.R

@RunWith(RobolectricTestRunner::class)
class WeatherCellsBarTest {
    private fun bar(): WeatherCellsBar {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val bar = WeatherCellsBar(activity)
        // With 10 pixels of spacing each cell gets 5 pixels of padding on either side.
        bar.cellSpacing = 10
        activity.setContentView(bar)
        return bar
    }

    private fun lay(bar: WeatherCellsBar) {
        // A height spec of 0 is UNSPECIFIED, so the bar picks its own height, 48.
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0)
        bar.layout(0, 0, 1000, bar.measuredHeight)
    }

    @Test
    fun cellsLaidLeftToRightAndMirroredInRtl() {
        val bar = bar()
        val pad = bar.resources.getDimensionPixelSize(R.dimen.double_content_margin)
        val icon = R.drawable.weather_icons_color_large_01
        bar.setWeatherCells(listOf(WeatherCell(icon, true), WeatherCell(0, true), WeatherCell(icon, false)))
        lay(bar)
        assertEquals(3, bar.childCount)
        assertEquals(48, bar.measuredHeight)
        val cells = (0..2).map { bar.getChildAt(it) as ImageView }
        assertEquals(icon, shadowOf(cells[0].drawable).createdFromResId)
        // An icon id of 0 leaves the cell with no drawable, though it stays visible.
        assertNull(cells[1].drawable)
        // A cell whose second argument is false is INVISIBLE yet keeps its place.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.INVISIBLE), cells.map { it.visibility })
        // Cells 58 pixels wide follow each other with no gaps, the spacing being inside them as
        // padding: pad, pad + 58, pad + 116.
        assertEquals(listOf(pad, pad + 58, pad + 116), cells.map { it.left })
        assertEquals(listOf(58, 58, 58), cells.map { it.width })
        assertEquals(listOf(5, 5), listOf(cells[0].paddingLeft, cells[0].paddingRight))

        // Arabic qualifiers give a right-to-left layout to views built afterwards, hence the new
        // bar.
        RuntimeEnvironment.setQualifiers("ar")
        val rtl = bar()
        rtl.loadDefaultCells()
        lay(rtl)
        assertEquals(4, rtl.childCount)
        val defaults = (0..3).map { rtl.getChildAt(it) as ImageView }
        // Right edges start at 1000 - pad and step 58 to the left.
        assertEquals(listOf(1000 - pad, 942 - pad, 884 - pad, 826 - pad), defaults.map { it.right })
        assertEquals(List(4) { View.INVISIBLE }, defaults.map { it.visibility })
    }
}
