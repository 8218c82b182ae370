/*
 * Room DAO for the SpecsInfo table. It inserts specs, sets or clears isSelected for a spec_id,
 * empties the table, and reads rows by id, by group or by selection.
 */
package com.cymezo.idPhotoVerify.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SpecDao {

    /**
     * On a primary key or unique constraint collision, REPLACE overwrites the existing row instead
     * of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(spec: SpecsInfoBean)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(specs: List<SpecsInfoBean>)

    /**
     * Returns the number of rows changed, which is 0 when no row has that spec_id.
     */
    @Query("UPDATE SpecsInfo SET isSelected = 1 WHERE spec_id =:specId")
    fun select(specId: Int): Int

    @Query("UPDATE SpecsInfo SET isSelected = 0 WHERE spec_id =:specId")
    fun deselect(specId: Int): Int

    @Query("DELETE FROM SpecsInfo")
    fun deleteAll(): Int

    /**
     * DISTINCT returns each group name once, even when many specs share it.
     */
    @Query("SELECT DISTINCT SpecsInfo.group_name FROM SpecsInfo")
    fun findGroupNames(): List<String>

    @Query("SELECT * FROM SpecsInfo WHERE spec_id=:specId")
    fun findBySpecId(specId: Int): SpecsInfoBean

    @Query("SELECT * FROM SpecsInfo WHERE SpecsInfo.isSelected = 1")
    fun findSelected(): List<SpecsInfoBean>

    @Query("SELECT * from SpecsInfo ")
    fun findAll(): List<SpecsInfoBean>

    @Query("SELECT * FROM SpecsInfo WHERE group_name=:groupName")
    fun findByGroupName(groupName: String): List<SpecsInfoBean>

}
