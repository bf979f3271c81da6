package aa

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import host.Host

/**
 * An activity that shows one fragment in containerId. The fragment is made only on first
 * creation; after recreation the fragment manager restores it.
 */
abstract class BaseFragmentActivity<F : Fragment>(host: Host, @IdRes private val containerId: Int) : FragmentActivity() {
    abstract fun createFragment(savedInstanceState: Bundle?): F

    abstract fun doCreate(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        doCreate(savedInstanceState)
        if (supportFragmentManager.findFragmentById(containerId) == null) {
            supportFragmentManager.beginTransaction().add(containerId, createFragment(savedInstanceState)).commit()
        }
    }
}
