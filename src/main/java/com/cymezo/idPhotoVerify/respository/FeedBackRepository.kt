/*
 * Builds a JSON feedback request from the user's text, contact, feedback type and image paths,
 * adds the device model and OS release, and posts it through the inherited provider. The
 * repository is a lazily created singleton. feedBack fills the request bean and serializes it with
 * Gson, then requestFeedBack awaits the provider call on the IO dispatcher.
 */
package com.cymezo.idPhotoVerify.respository

import com.google.gson.Gson
import com.cymezo.idPhotoVerify.model.BaseCode
import com.cymezo.idPhotoVerify.model.FeedbackRequestBean
import com.cymezo.idPhotoVerify.util.ImageSaver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody

class FeedBackRepository : BaseRepository() {

    companion object {
        private var instance: FeedBackRepository? = null

        fun getInstance(): FeedBackRepository {
            if (instance == null) {
                // The second null check inside the lock stops two threads that both passed the
                // outer check from each creating an instance.
                synchronized(FeedBackRepository::class.java) {
                    if (instance == null) {
                        instance = FeedBackRepository()
                    }
                }
            }
            return instance!!
        }
    }

    suspend fun feedBack(
        content: String,
        contactInformation: String,
        feedType: Int,
        images: List<String>
    ): BaseCode {
        val feedbackRequestBean = FeedbackRequestBean()
        feedbackRequestBean.content = content
        feedbackRequestBean.feed_type = feedType
        feedbackRequestBean.device_model = android.os.Build.MODEL
        feedbackRequestBean.system_version = android.os.Build.VERSION.RELEASE

        // An empty contact leaves user_contact at the bean's default.
        if (contactInformation != "") {
            feedbackRequestBean.user_contact = contactInformation

        }
        // The first entry of images is skipped; only the following ones are sent as images
        if (images.size > 1) {
            // With zero or one entries the images field is left untouched. With [a, b, c] it
            // becomes two converted entries, for b and c.
            val valueList = ArrayList<String>()
            images.forEach {
                // indexOf returns the first match, so later entries equal to images[0] are skipped
                // too.
                if (images.indexOf(it) != 0) {
                    // A null conversion is sent as an empty string, so the list keeps one slot per
                    // kept image.
                    val path = ImageSaver.convertImage(it) ?: ""
                    valueList.add(path)
                }
            }
            feedbackRequestBean.images = valueList
        }
        val json = Gson().toJson(feedbackRequestBean)
        val mediaType = "application/json; charset=utf-8".toMediaType()
        return requestFeedBack(RequestBody.create(mediaType, json))
    }

    private suspend fun requestFeedBack(requestBody: RequestBody): BaseCode {
        return withContext(Dispatchers.IO) {
            await(provider.feedBack(requestBody))
        }
    }


}
