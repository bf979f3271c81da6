package app.menu

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import yo.app.R

/**
 * Rows of the overflow menu: separators from menu_separator, other items from menu_item.
 */
class MenuAdapter(private val context: Context, private val items: ArrayList<MenuItem>) : BaseAdapter() {

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    override fun getItemId(position: Int): Long = items[position].id.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = items[position]
        val layout = if (item.type == 1) R.layout.menu_separator else R.layout.menu_item
        // The view handed back may have been built for the other row layout (measureMaxWidth
        // passes the previous row's view), so it is reused only when its layout matches.
        val view = if (convertView != null && convertView.tag == layout) convertView else {
            LayoutInflater.from(context).inflate(layout, parent, false).also { it.tag = layout }
        }
        if (item.type == 1) return view

        val icon = view.findViewById<ImageView>(R.id.icon)
        if (item.icon != -1) {
            icon.setImageResource(item.icon)
            icon.visibility = View.VISIBLE
        } else {
            icon.visibility = View.GONE
        }
        val emoji = view.findViewById<TextView>(R.id.emoji)
        emoji.text = item.emoji
        emoji.visibility = if (item.emoji != null) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.text).text = item.text
        val button = view.findViewById<Button>(R.id.button)
        button.text = item.buttonText
        button.visibility = if (item.buttonText != null) View.VISIBLE else View.GONE
        // The button only labels the row: a tap on it goes to the row, as the list's item click.
        button.isFocusable = false
        button.isClickable = false
        return view
    }
}
