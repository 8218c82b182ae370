/*
 * One item of ProblemResponseBean: a title and its content.
 */
package com.cymezo.idPhotoVerify.model

class ProblemBean {
    var title: String = ""
    var content: String = ""
}
