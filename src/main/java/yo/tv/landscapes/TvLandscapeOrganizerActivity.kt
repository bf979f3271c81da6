/*
 * A TV activity that hosts the landscape organizer fragment and hands its result back to the
 * caller. createFragment forwards the intent extras to the fragment and subscribes to the view
 * model once the fragment reports it was created. doCreate subscribes right away when a fragment
 * already sits in the container. When the view model posts a result, the result is written into an
 * Intent and returned with RESULT_OK, and the activity finishes.
 */
package yo.tv.landscapes

import aa.BaseFragmentActivity
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import i8.AppComponent
import me.LandscapeOrganizerFragment
import o9.LandscapeResult
import rs.lib.mp.event.Callbacks
import t9.LandscapeOrganizerViewModel
import yo.app.R
import core.Logger

class TvLandscapeOrganizerActivity : BaseFragmentActivity<LandscapeOrganizerFragment>(AppComponent.getInstance().host, R.id.fragment_container) {
    override fun createFragment(savedInstanceState: Bundle?): LandscapeOrganizerFragment {
        val fragment = LandscapeOrganizerFragment()
        fragment.arguments = intent.extras
        fragment.onCreated.add(Callbacks.create<Fragment> { observeViewModel() })
        return fragment
    }

    override fun doCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.tv_landscape_organizer_activity)
        Logger.log("TvLandscapeOrganizerActivity", "doCreate: %s", intent)
        // A non-null fragment means one is already attached to the container, so createFragment's
        // onCreated hook is not there to subscribe.
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (fragment != null) {
            observeViewModel()
            return
        }
    }

    private fun observeViewModel() {
        // Scoped to this activity, so the same instance survives configuration changes.
        val vm = ViewModelProviders.of(this).get(LandscapeOrganizerViewModel::class.java)
        // Observing with the activity as owner delivers results only while it is at least started.
        vm.resultData.observe(this@TvLandscapeOrganizerActivity, { result: LandscapeResult ->
            val data = Intent()
            result.applyTo(data)
            setResult(Activity.RESULT_OK, data)
            finish()
        })
    }
}
