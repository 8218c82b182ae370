package com.cymezo.idPhotoVerify;

/**
 * Empty class that exists only to carry the annotation.
 */
@androidx.databinding.e_2
public class DataBindingEntry {

}
