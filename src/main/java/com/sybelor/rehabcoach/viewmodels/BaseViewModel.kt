/*
 * Gives view models one CompositeDisposable for their Rx subscriptions. Subclasses add to it, and
 * onCleared clears it, disposing them when the view model is destroyed.
 */
package com.sybelor.rehabcoach.viewmodels

import androidx.lifecycle.ViewModel

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BaseViewModel: ViewModel() {
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    protected fun addDisposable(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    private fun clearDisposables() {
        compositeDisposable.clear()
    }

    override fun onCleared() {
        clearDisposables()
    }
}
