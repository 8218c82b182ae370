/*
 * Answer of getPhotography, with only code and error.
 */
package com.cymezo.idPhotoVerify.model

class PhotographyBean : BaseCode()
