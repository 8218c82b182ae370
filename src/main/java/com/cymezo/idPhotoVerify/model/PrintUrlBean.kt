/*
 * Two images, origin and formal, each an imageUrl and a serialNumber.
 */
package com.cymezo.idPhotoVerify.model

class PrintUrlBean {
    var origin: ImageBean? = null
    var formal: ImageBean? = null

    class ImageBean {
        var imageUrl: String? = null
        var serialNumber: String? = null
    }
}
