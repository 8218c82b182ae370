/*
 * Gives view models a main-thread coroutine scope, where they set their LiveData, plus a
 * CompositeDisposable for RxJava subscriptions. launch wraps each block so that an exception goes
 * to a handler instead of failing the scope. onCleared cancels the scope and clears the
 * disposables, so no work goes on after the view model is cleared.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.ViewModel
import com.cymezo.idPhotoVerify.util.Logger
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Runs the view models' work on the main thread, where they set their LiveData, until the view
 * model is cleared; the uploads' subscriptions in mCompositeDisposable end then too.
 */
open class BaseViewModel : ViewModel() {
    /**
     * SupervisorJob: one failed child cancels neither its siblings nor the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    protected val mCompositeDisposable = CompositeDisposable()

    /** Runs [block]; an exception from it is logged. */
    fun launch(block: suspend CoroutineScope.() -> Unit): Job = launch(block) {
        Logger.logError("launch::$it")
    }

    /** Runs [block]; an exception from it goes to [error]. */
    fun launch(block: suspend CoroutineScope.() -> Unit, error: suspend (Throwable) -> Unit): Job =
        scope.launch {
            try {
                block()
            } catch (e: CancellationException) {
                // Rethrown so that cancellation from onCleared ends the coroutine instead of
                // reaching error.
                throw e
            } catch (e: Exception) {
                error(e)
            }
        }

    override fun onCleared() {
        // Unfinished requests stop here, so no LiveData is set after clearing.
        scope.cancel()
        mCompositeDisposable.clear()
    }
}
