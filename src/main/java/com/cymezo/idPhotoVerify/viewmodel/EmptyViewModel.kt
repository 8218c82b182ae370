/*
 * A ViewModel that holds no state and has no methods.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.ViewModel

class EmptyViewModel : ViewModel() {

}
