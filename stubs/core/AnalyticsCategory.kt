// Stand-in for the analytics service's event categories.
package core

object AnalyticsCategory {
    const val CATEGORY_ACTION = "action"
}
