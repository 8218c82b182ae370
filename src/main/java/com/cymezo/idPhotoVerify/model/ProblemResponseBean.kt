/*
 * Answer of getProblems; result starts empty.
 */
package com.cymezo.idPhotoVerify.model

class ProblemResponseBean : BaseCode() {
    var result: List<ProblemBean> = emptyList()
}
