/*
 * Builds the app's single UseCases object at startup on top of RepositoryImpl and exposes it
 * through static accessors. onCreate stores the instance first, then starts Mobile Ads, then
 * builds the use cases.
 */
package com.sybelor.rehabcoach.application

import android.app.Application

import com.sybelor.rehabcoach.data.repository.RepositoryImpl
import com.sybelor.rehabcoach.domain.Repository
import com.sybelor.rehabcoach.domain.usecases.UseCases
import com.google.android.gms.ads.MobileAds

class ApplicationRehabCoach : Application() {

    lateinit var useCases: UseCases

    override fun onCreate() {
        super.onCreate()
        instance = this
        MobileAds.initialize(this)
        useCases = initUseCases()
    }

    private fun initUseCases(): UseCases {
        val repository: Repository = RepositoryImpl()
        return UseCases(repository)
    }

    companion object{
        /**
         * Set only in onCreate. Calling get or getUseCases before then throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var instance:ApplicationRehabCoach

        fun get(): ApplicationRehabCoach {
            return instance
        }

        fun getUseCases() : UseCases{
            return instance.useCases
        }
    }
}
