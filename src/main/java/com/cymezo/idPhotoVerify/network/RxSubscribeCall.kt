@file:JvmName("RxSubscribeCall")

package com.cymezo.idPhotoVerify.network

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.Executor

/** The same as the extension form, with the observable as the first argument. */
fun <T> subscribeOnNextConsumerAndErrorConsumer(
    observable: Observable<T>,
    executor: Executor,
    onNext: Consumer<T>,
    onError: Consumer<Throwable>
): Disposable = observable.subscribeOnNextConsumerAndErrorConsumer(executor, onNext, onError)
