package com.eldelin.cubalive.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import dagger.android.DispatchingAndroidInjector
import javax.inject.Inject

/**
 * Base activity: injects itself before anything else, sets layout() as its content, and holds the
 * injector its fragments inject themselves through.
 */
abstract class AbstractActivity : AppCompatActivity() {

    /**
     * Written by AbstractActivity_MembersInjector, so it must stay non-private.
     */
    @Inject
    @JvmField
    var fragmentInjector: DispatchingAndroidInjector<Fragment>? = null

    abstract fun inject()

    abstract fun layout(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        inject()
        super.onCreate(savedInstanceState)
        setContentView(layout())
    }

    /**
     * Adds the root fragment under its class's qualified name, both as tag and as back-stack name.
     */
    fun loadRootFragment(containerId: Int, fragment: Fragment) {
        val name = fragment::class.qualifiedName
        supportFragmentManager.beginTransaction()
            .add(containerId, fragment, name)
            .addToBackStack(name)
            .commit()
    }
}
