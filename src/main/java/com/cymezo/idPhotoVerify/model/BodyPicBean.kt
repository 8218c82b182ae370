/*
 * Answer of both bodyPic and bodyRefer: a key and pose_pic.
 */
package com.cymezo.idPhotoVerify.model

import java.io.Serializable

class BodyPicBean : BaseCode() {
    var result: ResultBean? = null

    class ResultBean : Serializable {
        var key: String? = null
        var pose_pic: String? = null
    }
}
