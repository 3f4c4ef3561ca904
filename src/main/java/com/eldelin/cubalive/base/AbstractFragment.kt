/*
 * Fragments built on this get their dependencies before the framework's attach work and their view
 * from a layout resource. They navigate by replacing whatever sits in R.id.container and recording
 * a back-stack entry, so Back restores the previous fragment.
 */
package com.eldelin.cubalive.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.eldelin.cubalive.R

/**
 * Base fragment: inflates layout(), injects itself through its AbstractActivity's fragment
 * injector when attached, and opens other fragments in the activity's container.
 */
abstract class AbstractFragment : Fragment() {

    abstract fun layout(): Int

    /**
     * When the host is not an AbstractActivity or its fragmentInjector is still null, injection is
     * skipped and the fragment's injected fields stay unset.
     */
    override fun onAttach(context: Context) {
        (activity as? AbstractActivity)?.fragmentInjector?.inject(this)
        super.onAttach(context)
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layout(), container, false)

    /**
     * Replacing rather than adding keeps one fragment in the container; the four animations cover
     * forward navigation and the reverse when the back stack pops.
     */
    fun start(fragment: Fragment) {
        parentFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                R.anim.enter_from_left,
                R.anim.exit_to_right
            )
            .replace(R.id.container, fragment)
            .addToBackStack(null)
            .commit()
    }
}
