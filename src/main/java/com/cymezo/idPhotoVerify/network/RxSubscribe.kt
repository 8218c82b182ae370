@file:JvmName("RxSubscribe")

package com.cymezo.idPhotoVerify.network

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executor

/** Runs the observable on [executor] and hands its results and error to the main thread. */
fun <T> Observable<T>.subscribeOnNextConsumerAndErrorConsumer(
    executor: Executor,
    onNext: Consumer<T>,
    onError: Consumer<Throwable>
): Disposable = subscribeOn(Schedulers.from(executor))
    .observeOn(AndroidSchedulers.mainThread())
    .subscribe(onNext, onError)
