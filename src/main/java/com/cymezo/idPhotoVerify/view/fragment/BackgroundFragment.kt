package com.cymezo.idPhotoVerify.view.fragment

/**
 * Bundle key for this fragment's argument, private to this file.
 */
private const val ARG_PARAM = "bean"
