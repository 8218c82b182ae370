/*
 * Sends one cut request per spec id, each in its own coroutine, then awaits them in start order.
 * It publishes the spec id and response pairs through cutResponseBean in a single update. Every
 * request carries the same image key and clothing ids, and only the spec id differs.
 */
package com.cymezo.idPhotoVerify.viewmodel

import com.google.gson.Gson
import com.cymezo.idPhotoVerify.config.AppConfig
import com.cymezo.idPhotoVerify.model.BeautyLevelBean
import com.cymezo.idPhotoVerify.model.CutRequestBean
import com.cymezo.idPhotoVerify.model.CutResponseBean
import com.cymezo.idPhotoVerify.model.IdCutResponstAwaitBean
import com.cymezo.idPhotoVerify.model.IdCutResponstBean
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Builds beauty requests for each spec, fans out to the remote cut API, and collects results.
 */
internal suspend fun PreviewViewModel.collectBeautyResponses(
    ids: List<Int>,
    level: BeautyLevelBean,
    imageKey: String,
    clothingIds: List<String>
) {
    val deferredResponses = mutableListOf<IdCutResponstBean>()
    val awaitedResponses = mutableListOf<IdCutResponstAwaitBean>()
    for (specId in ids) {
        val requestBean = CutRequestBean().apply {
            // Without server beauty, fair_level keeps the CutRequestBean default.
            if (AppConfig.instance.serverBeauty) {
                fair_level = level
            }
            key = imageKey
            spec_id = specId
            list_clothes_id = clothingIds
        }
        val jsonBody = Gson().toJson(requestBean)
        val requestBody = jsonBody.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        // All requests are started before any is awaited, so the remote calls can run at the same
        // time.
        val deferred: Deferred<CutResponseBean> = GlobalScope.async {
            repository.goMakePhoto(requestBody)
        }
        deferredResponses += IdCutResponstBean(specId, deferred)
    }
    // Awaiting in start order keeps results in the same order as ids. If any call throws, await
    // rethrows it here and cutResponseBean is left unchanged.
    for (pending in deferredResponses) {
        val resolved = pending.job!!.await()
        awaitedResponses += IdCutResponstAwaitBean(pending.id, resolved)
    }
    // An empty ids list publishes an empty list. LiveData requires value to be set on the main
    // thread.
    cutResponseBean.value = awaitedResponses
}
