package com.cymezo.idPhotoVerify.model

import kotlinx.coroutines.Deferred

/** A cut for the extra spec [id], still running. */
class IdCutResponstBean(val id: Int, val job: Deferred<CutResponseBean>?)
