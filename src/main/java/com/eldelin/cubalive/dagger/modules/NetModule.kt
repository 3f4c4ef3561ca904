/*
 * Builds the network stack as singletons: an OkHttp client with 45-second connect, read and write
 * timeouts feeds a Retrofit builder. That builder returns raw string bodies and RxJava 2 call
 * types, is bound to the Ivoox base URL, and then creates the RestApi implementation.
 */
package com.eldelin.cubalive.dagger.modules

import com.eldelin.cubalive.dagger.RestApi
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import dagger.Module
import dagger.Provides
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

@Module
class NetModule {
    @Provides
    @Singleton
    fun providerOkHttpBuilder(): OkHttpClient.Builder {
        return OkHttpClient()
            .newBuilder()
            .connectTimeout(45000L, TimeUnit.MILLISECONDS)
            .readTimeout(45000L, TimeUnit.MILLISECONDS)
            .writeTimeout(45000L, TimeUnit.MILLISECONDS)
    }

    /**
     * Calls providerOkHttpBuilder directly, so this client comes from a fresh builder rather than
     * from the singleton builder that Dagger hands out.
     */
    @Provides
    @Singleton
    fun providerRetrofitBuilder(): Retrofit.Builder = Retrofit.Builder()
        .client(providerOkHttpBuilder().build())
        .addConverterFactory(ScalarsConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())

    @Provides
    @Singleton
    fun providerBaseRetrofit(retrofitBuilder: Retrofit.Builder): Retrofit =
        retrofitBuilder.baseUrl("https://www.ivoox.com/").build()

    @Provides
    @Singleton
    fun providerServices(retrofit: Retrofit): RestApi {
        return retrofit.create(RestApi::class.java)
    }
}
