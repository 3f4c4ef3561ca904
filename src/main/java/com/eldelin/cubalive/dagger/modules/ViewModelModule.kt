/*
 * Abstract Dagger module that declares no ViewModel bindings.
 */
package com.eldelin.cubalive.dagger.modules

import dagger.Module

@Module
abstract class ViewModelModule
