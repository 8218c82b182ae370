/*
 * Room maps each property to a column, and the List<Int> properties go through AnyConverters.
 */
package com.cymezo.idPhotoVerify.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.TypeConverters

/**
 * One spec of the local catalogue: a row of the SpecsInfo table that IdPhotoDataBase_Impl creates.
 */
@Entity(tableName = "SpecsInfo", primaryKeys = ["spec_id", "spec_name"])
@TypeConverters(AnyConverters::class)
class SpecsInfoBean {
    /**
     * spec_id and spec_name form the key together, so one id may appear in several rows with
     * different names.
     */
    @ColumnInfo(name = "spec_id")
    var specId: Int = 0

    @ColumnInfo(name = "is_print")
    var isPrint: Boolean = false

    @ColumnInfo(name = "photo_format")
    var photoFormat: String? = null

    @ColumnInfo(name = "ppi")
    var ppi: Int = 0

    @ColumnInfo(name = "spec_name")
    var specName: String = ""

    @ColumnInfo(name = "file_size")
    var fileSize: List<Int>? = null

    @ColumnInfo(name = "px_size")
    var pxSize: List<Int>? = null

    /**
     * mmSize and isSelected have no ColumnInfo, so their columns take the property names.
     */
    var mmSize: List<Int>? = null

    var isSelected: Boolean = false

    @ColumnInfo(name = "group_name")
    var groupName: String? = null

    @ColumnInfo(name = "group_pic_url")
    var groupPicUrl: String? = null

    /** The spec's background colours, as JSON. */
    var color: String? = null
}
