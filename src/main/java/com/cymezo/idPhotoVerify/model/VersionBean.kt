package com.cymezo.idPhotoVerify.model

class VersionBean : BaseCode()
