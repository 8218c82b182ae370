package com.cymezo.idPhotoVerify.model

class ChangeBgResponseBean : BaseCode()
