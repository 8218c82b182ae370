/*
 * Holds one shared integer constant, BASE_VALUE, set to zero.
 */
package com.cymezo.idPhotoVerify;

public class BuildFlags {
    public static final int BASE_VALUE  = 0;
}
