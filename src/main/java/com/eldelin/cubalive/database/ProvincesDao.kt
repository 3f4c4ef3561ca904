/*
 * Room DAO that observes the provinces and their per-province radio counts.
 */
package com.eldelin.cubalive.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query

@Dao
interface ProvincesDao {

    @Query("Select * from Province")
    fun allProvinces(): LiveData<Array<Province>>;

    /**
     * LEFT JOIN keeps provinces that have no radios, and count(Radio.id) gives them 0.
     */
    @Query("SELECT Province.name,count(Radio.id) as count FROM Province LEFT JOIN Radio ON Province.id = Radio.province_id group by Province.id order by Province.id")
    fun allProvincesCount(): LiveData<Array<ProvinceCount>>
}
