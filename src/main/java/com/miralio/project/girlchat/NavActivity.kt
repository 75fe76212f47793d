/*
 * Activity that hosts a navigation graph: onCreate sets the layout holding the host fragment, and
 * the fragment and its controller are looked up lazily on first use.
 */
package com.miralio.project.girlchat

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.appcompat.app.AppCompatActivity
import com.lovesun.whistalk.R

class NavActivity : AppCompatActivity() {

    @JvmField
    val navHostFragment: Lazy<NavHostFragment> = lazy {
        // First read must come after setContentView, because the fragment is found by id in the
        // inflated layout; any other fragment type there throws ClassCastException.
        supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    }

    @JvmField
    val navController: Lazy<NavController> = lazy {
        this.hostFragmentOf().navController
    }

    fun getHostFragment(): NavHostFragment = navHostFragment.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nav)
    }

    companion object {
        @JvmStatic
        fun NavActivity.hostFragmentOf(): NavHostFragment = getHostFragment()

    }
}
