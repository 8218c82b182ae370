package com.cymezo.idPhotoVerify.model

/** The finished cut for the extra spec [id]. */
class IdCutResponstAwaitBean(val id: Int, val bean: CutResponseBean?)
