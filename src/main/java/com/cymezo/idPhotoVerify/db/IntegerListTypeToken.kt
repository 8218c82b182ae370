/*
 * Gson type token that keeps the full List<Int> type at runtime.
 */
package com.cymezo.idPhotoVerify.db

import com.google.gson.reflect.TypeToken

class IntegerListTypeToken : TypeToken<List<Int>>()
