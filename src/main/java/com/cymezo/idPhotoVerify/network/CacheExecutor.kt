/*
 * The pool is made on first call and then reused. It adds threads as work arrives and reuses idle
 * ones.
 */
package com.cymezo.idPhotoVerify.network

import java.util.concurrent.Executor
import java.util.concurrent.Executors

private val threadPool: Executor by lazy { Executors.newCachedThreadPool() }

/** The shared thread pool the uploads subscribe on. */
fun getCacheExecutor(): Executor = threadPool
