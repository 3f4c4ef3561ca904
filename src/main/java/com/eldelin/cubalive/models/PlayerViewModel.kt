package com.eldelin.cubalive.models

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Modelo que contiene el LiveData con el estado del reproductor.
 * */
class PlayerViewModel : ViewModel() {

    /**
     * Created on first access, it holds no value until one is set.
     */
    val player: MutableLiveData<PlayerContainer> by lazy { MutableLiveData<PlayerContainer>() }

}
