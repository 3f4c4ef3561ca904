/*
 * Builds the Dagger application graph when the process starts and hands out its activity injector,
 * so activities can obtain their dependencies from the application.
 */
package com.eldelin.cubalive

import android.app.Activity
import android.app.Application

import com.eldelin.cubalive.dagger.components.DaggerAppComponent

import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasActivityInjector

import javax.inject.Inject

class App : Application(), HasActivityInjector {
    @Inject
    lateinit var activityInjector: DispatchingAndroidInjector<Activity>

    override fun onCreate() {
        super.onCreate()
        // Runs after super.onCreate so that activityInjector is filled before activityInjector()
        // returns it.
        DaggerAppComponent.builder()
            .application(this)
            .build().inject(this)

    }

    override fun activityInjector(): AndroidInjector<Activity> = activityInjector
}
