package com.cymezo.idPhotoVerify.model

/** The hot specs, as the crop screen names them. */
typealias SearchSpecKeyBean = HotSpecsBean
