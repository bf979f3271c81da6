/*
 * Shows the landscape ids in a plain list view and passes the tapped one to the view model.
 * onCreated fires only after the view model has been fetched, so its listeners can already reach
 * it.
 */
package me

import a5.Signal
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import o9.LandscapeResult
import t9.LandscapeOrganizerViewModel

/**
 * Lists the app's landscapes; a tap posts the picked one to the activity's view model.
 */
class LandscapeOrganizerFragment : Fragment() {
    val onCreated = Signal<Fragment>()
    private lateinit var viewModel: LandscapeOrganizerViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, which observes the result.
        viewModel = ViewModelProvider(requireActivity()).get(LandscapeOrganizerViewModel::class.java)
        onCreated.dispatch(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = ListView(requireContext())
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, LANDSCAPE_IDS)
        // position indexes LANDSCAPE_IDS, the same list the adapter shows, and the click arrives
        // on the main thread, as setting value requires.
        list.setOnItemClickListener { _, _, position, _ -> viewModel.resultData.value = LandscapeResult(LANDSCAPE_IDS[position]) }
        return list
    }

    companion object {
        /**
         * Holds a single id, so the list has one row.
         */
        private val LANDSCAPE_IDS = listOf("ocean")
    }
}
