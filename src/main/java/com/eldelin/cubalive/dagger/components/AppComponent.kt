/*
 * Singleton Dagger graph: the Builder binds the Application, build() yields the component, and
 * inject(app) fills App's fields from AndroidInjectionModule, NetModule and ActivityModule.
 */
package com.eldelin.cubalive.dagger.components

import android.app.Application
import com.eldelin.cubalive.App
import com.eldelin.cubalive.dagger.modules.ActivityModule
import com.eldelin.cubalive.dagger.modules.NetModule
import dagger.BindsInstance
import dagger.Component
import dagger.android.AndroidInjectionModule
import javax.inject.Singleton

/**
 * The application's component; DaggerAppComponent is its generated implementation.
 */
@Singleton
@Component(modules = [AndroidInjectionModule::class, NetModule::class, ActivityModule::class])
interface AppComponent {
    @Component.Builder
    interface Builder {
        /**
         * Makes Application injectable across the graph without a module that provides it.
         */
        @BindsInstance
        fun application(application: Application): Builder

        fun build(): AppComponent
    }

    fun inject(app: App)
}
