/*
 * Declares the Room database over the SpecsInfoBean table and hands out one shared instance. That
 * instance is built on the first getDatabase call under double-checked locking.
 */
package com.cymezo.idPhotoVerify.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [SpecsInfoBean::class], version = 1, exportSchema = false)
abstract class IdPhotoDataBase : RoomDatabase() {

    abstract fun specDao(): SpecDao


    companion object {
        @Volatile
        private var instance: IdPhotoDataBase? = null

        fun getDatabase(context: Context): IdPhotoDataBase {
            val current = instance
            if (current != null) {
                return current
            } else {
                // The second check inside the lock stops two threads that both saw null from each
                // building a database. @Volatile makes the stored instance visible to other
                // threads, and applicationContext keeps it from holding an Activity.
                synchronized(this) {
                    Companion.instance?.let { return it }
                    val instance =
                        Room.databaseBuilder(
                            context.applicationContext,
                            IdPhotoDataBase::class.java,
                            "IdPhoto_database"
                        )
                            .build()
                    Companion.instance = instance
                    return instance
                }
            }


        }
    }
}
