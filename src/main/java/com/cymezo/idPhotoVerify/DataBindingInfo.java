/*
 * Empty marker class carrying the data-binding build-info annotation.
 */
package com.cymezo.idPhotoVerify;

@androidx.databinding.BindingBuildInfo
public class DataBindingInfo {

}
