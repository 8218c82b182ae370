/*
 * Persists small app settings in SharedPreferences, each exposed as a property whose getter reads
 * and whose setter writes at once, so callers just read or assign fields. Every value lives in its
 * own preference file named after its key, except the cached search-word list, which sits in the
 * "ComplianceDetection" file as a Gson JSON array. All accessors are @Synchronized on the instance
 * and go through one context captured at construction.
 */
package com.cymezo.idPhotoVerify.util

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cymezo.idPhotoVerify.IDApplication

/**
 * 使用 SharedPreferences 存储一些数据，通过 getter 或 setter 读写
 */

class PreferenceStore {

    /**
     * Captured once when the store is created; every accessor dereferences it with !!, so a store
     * built while appContext.get() returned null throws NullPointerException on its first read or
     * write.
     */
    private val context: Context? = IDApplication.appContext.get()

    var composingInfo: String
        /**
         * Falls back to an empty string when the key was never written; the !! only unwraps the
         * nullable platform return, which cannot be null here because a non-null default is
         * passed.
         */
        @Synchronized get() = context!!.getSharedPreferences(
            KEY_COMPOSING_INFO,
            Context.MODE_PRIVATE
        ).getString(KEY_COMPOSING_INFO, "")!!
        /**
         * apply() updates the in-memory preferences at once and writes to disk in the background,
         * so a read right after this setter already sees the new value.
         */
        @Synchronized set(number) = context!!.getSharedPreferences(
            KEY_COMPOSING_INFO,
            Context.MODE_PRIVATE
        ).edit().putString(KEY_COMPOSING_INFO, number).apply()

    var phoneNumber: String
        /**
         * Unlike composingInfo, an unset value falls back to a fixed non-empty number, so callers
         * never get an empty string before the first write.
         */
        @Synchronized get() = context!!.getSharedPreferences(
            KEY_PHONE_NUMBER,
            Context.MODE_PRIVATE
        ).getString(KEY_PHONE_NUMBER, "18000000001")!!
        @Synchronized set(number) = context!!.getSharedPreferences(
            KEY_PHONE_NUMBER,
            Context.MODE_PRIVATE
        ).edit().putString(KEY_PHONE_NUMBER, number).apply()

    var printPhoneNumber: String
        @Synchronized get() = context!!.getSharedPreferences(
            KEY_PRINT_PHONE_NUMBER,
            Context.MODE_PRIVATE
        ).getString(KEY_PRINT_PHONE_NUMBER, "18000000002")!!
        @Synchronized set(number) = context!!.getSharedPreferences(
            KEY_PRINT_PHONE_NUMBER,
            Context.MODE_PRIVATE
        ).edit().putString(KEY_PRINT_PHONE_NUMBER, number).apply()

    var specDialogFirst: Boolean
        /**
         * Reads true until a caller stores false.
         */
        @Synchronized get() = context!!.getSharedPreferences(
            KEY_SPEC_DIALOG,
            Context.MODE_PRIVATE
        ).getBoolean(KEY_SPEC_DIALOG, true)
        @Synchronized set(isFirst) = context!!.getSharedPreferences(
            KEY_SPEC_DIALOG,
            Context.MODE_PRIVATE
        ).edit().putBoolean(KEY_SPEC_DIALOG, isFirst).apply()

    /** The user key, kept under "user_id". */
    var userKey: String
        @Synchronized get() = context!!.getSharedPreferences(
            KEY_USER_ID,
            Context.MODE_PRIVATE
        ).getString(KEY_USER_ID, "")!!
        @Synchronized set(userKey) = context!!.getSharedPreferences(
            KEY_USER_ID,
            Context.MODE_PRIVATE
        ).edit().putString(KEY_USER_ID, userKey).apply()

    /** The user id, kept under "user_id_key". */
    var userId: String
        @Synchronized get() = context!!.getSharedPreferences(
            KEY_USER_ID_KEY,
            Context.MODE_PRIVATE
        ).getString(KEY_USER_ID_KEY, "")!!
        @Synchronized set(userId) = context!!.getSharedPreferences(
            KEY_USER_ID_KEY,
            Context.MODE_PRIVATE
        ).edit().putString(KEY_USER_ID_KEY, userId).apply()

    var specs: String
        @Synchronized get() = context!!.getSharedPreferences(
            KEY_SPECS,
            Context.MODE_PRIVATE
        ).getString(KEY_SPECS, "")!!
        @Synchronized set(specs) = context!!.getSharedPreferences(
            KEY_SPECS,
            Context.MODE_PRIVATE
        ).edit().putString(KEY_SPECS, specs).apply()

    /**
     * Read-only here: it reads 1 while unset, and the only write in this class is
     * resetSearchDialog, which stores 0.
     */
    val searchDialog: Int
        @Synchronized get() = context!!.getSharedPreferences(
            KEY_SEARCH_DIALOG,
            Context.MODE_PRIVATE
        ).getInt(KEY_SEARCH_DIALOG, 1)

    @Synchronized
    fun resetSearchDialog() {
        // Writes to the same file and key that searchDialog reads; repeated calls just store 0
        // again.
        context!!.getSharedPreferences(KEY_SEARCH_DIALOG, Context.MODE_PRIVATE).edit()
            .putInt(KEY_SEARCH_DIALOG, 0).apply()
    }

    var failedFile: String
        @Synchronized get() = context!!.getSharedPreferences(
            KEY_FAILED_FILE, Context.MODE_PRIVATE
        ).getString(KEY_FAILED_FILE, "")!!
        @Synchronized set(failedFile) = context!!.getSharedPreferences(
            KEY_FAILED_FILE, Context.MODE_PRIVATE
        ).edit().putString(KEY_FAILED_FILE, failedFile).apply()

    var cacheSearchWord: List<String>
        @Synchronized get() {
            // Null as the default lets a missing key be told apart from a stored value.
            val jsonString = context!!.getSharedPreferences(
                PREF_FILE_COMPLIANCE,
                Context.MODE_PRIVATE
            ).getString(KEY_CACHE_SEARCH_WORD, null)

            // Both a missing key and an empty string return a new empty list without reaching
            // Gson; a stored empty list is "[]" and goes through Gson, also giving an empty list.
            if (jsonString == null || jsonString.isEmpty()) {
                return ArrayList()
            }
            val gson = Gson()
            // Parses with the token's full generic type so elements come back as String, e.g.
            // stored ["id","photo"] gives a two-element list; malformed JSON makes Gson throw
            // instead of returning empty.
            return gson
                .fromJson<List<String>>(
                    jsonString,
                    SearchWordListToken().type
                )
        }
        /**
         * Replaces the whole stored list with one JSON array string, so adding a word means
         * reading the list, appending and assigning it back.
         */
        @Synchronized set(cacheSearchWordList) {

            val prefs = context!!.getSharedPreferences(
                PREF_FILE_COMPLIANCE,
                Context.MODE_PRIVATE
            )
            val gson = Gson()

            val json = gson.toJson(cacheSearchWordList)

            val editor = prefs.edit()
            editor.putString(KEY_CACHE_SEARCH_WORD, json)
            editor.apply()
        }

    /**
     * Subclassing TypeToken keeps the List<String> type argument available at runtime for
     * fromJson.
     */
    private class SearchWordListToken : TypeToken<List<String>>()

    var guide: Boolean
        /**
         * Defaults to true when unset, while instruction, launch and saveDialogShow below default
         * to false.
         */
        @Synchronized get() = context!!.getSharedPreferences(KEY_GUIDE, Context.MODE_PRIVATE)
            .getBoolean(
                KEY_GUIDE,
                true
            )
        @Synchronized set(guide) = context!!.getSharedPreferences(KEY_GUIDE, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY_GUIDE, guide).apply()

    var instruction: Boolean
        @Synchronized get() = context!!.getSharedPreferences(KEY_INSTRUCTION, Context.MODE_PRIVATE)
            .getBoolean(
                KEY_INSTRUCTION, false
            )
        @Synchronized set(instruction) =
            context!!.getSharedPreferences(KEY_INSTRUCTION, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_INSTRUCTION, instruction).apply()

    var launch: Boolean
        @Synchronized get() = context!!.getSharedPreferences(KEY_LAUNCH, Context.MODE_PRIVATE)
            .getBoolean(
                KEY_LAUNCH, false
            )
        @Synchronized set(launch) =
            context!!.getSharedPreferences(KEY_LAUNCH, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_LAUNCH, launch).apply()

    var saveDialogShow: Boolean
        @Synchronized get() = context!!.getSharedPreferences(KEY_SAVE_DIALOG, Context.MODE_PRIVATE)
            .getBoolean(
                KEY_SAVE_DIALOG,
                false
            )
        @Synchronized set(show) =
            context!!.getSharedPreferences(KEY_SAVE_DIALOG, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_SAVE_DIALOG, show).apply()

    /**
     * Each key string also names its own preference file, except cache_search_word, which is
     * stored inside ComplianceDetection.
     */
    companion object {
        private const val PREF_FILE_COMPLIANCE = "ComplianceDetection"
        private const val KEY_CACHE_SEARCH_WORD = "cache_search_word"
        private const val KEY_COMPOSING_INFO = "composing_info"
        private const val KEY_SEARCH_DIALOG = "search_dialog"
        private const val KEY_PHONE_NUMBER = "phone_number"
        private const val KEY_PRINT_PHONE_NUMBER = "Print_phone_number"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_USER_ID_KEY = "user_id_key"
        private const val KEY_BEAUTY_BITMAP = "beauty_bitmap"
        private const val KEY_UNBEAUTY_BITMAP = "unbeauty_bitmap"
        private const val KEY_FAILED_FILE = "FailedFile"
        private const val KEY_SPEC_DIALOG = "SpecDialog"
        private const val KEY_SAVE_DIALOG = "SaveDialog"
        private const val KEY_GUIDE = "Guide"
        private const val KEY_INSTRUCTION = "Instruction"
        private const val KEY_LAUNCH = "Launch"
        private const val KEY_SPECS = "SPECS"
    }
}
