/*
 * Registers MainActivity for Dagger Android injection; its generated subcomponent also installs
 * FragmentModule, so its fragments can be injected.
 */
package com.eldelin.cubalive.dagger.modules

import com.eldelin.cubalive.MainActivity
import dagger.Module
import dagger.android.ContributesAndroidInjector

@Module
@Suppress("unused")
internal abstract class ActivityModule {
    @ContributesAndroidInjector(modules = [FragmentModule::class])
    internal abstract fun contributeMainActivity(): MainActivity
}
