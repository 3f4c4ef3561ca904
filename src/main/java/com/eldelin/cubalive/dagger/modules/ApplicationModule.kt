/*
 * Declares a Dagger module that contributes no bindings.
 */
package com.eldelin.cubalive.dagger.modules

import dagger.Module

@Module
class ApplicationModule
