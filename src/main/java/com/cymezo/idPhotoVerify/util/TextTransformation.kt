/*
 * Maps each typed lowercase ASCII letter to the capital at the same index, for display only; the
 * field's text keeps what was typed.
 */
package com.cymezo.idPhotoVerify.util

import android.text.method.ReplacementTransformationMethod

/** Shows the promotion code in capitals as it is typed. */
class TextTransformation : ReplacementTransformationMethod() {
    override fun getOriginal() = "abcdefghijklmnopqrstuvwxyz".toCharArray()

    override fun getReplacement() = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray()
}
