package com.eldelin.cubalive.dagger

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * Podcast feeds, fetched by their full URL.
 */
interface RestApi {
    @GET
    fun getPodcasts(@Url url: String?): Observable<String>
}
