/*
 * Declares the Room queries on emisoras: LiveData reads that Room re-runs when the table changes,
 * and direct updates for favorites, the play ranking and restored state.
 */
package com.eldelin.cubalive.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query

@Dao
interface EmisoraDao {
    @Query("SELECT * FROM emisoras")
    fun allEmisoras() : LiveData<Array<Emisora>>

    @Query("SELECT * FROM emisoras WHERE provincia = :province")
    fun allInProvince(province: Int) : LiveData<Array<Emisora>>

    @Query("SELECT * FROM emisoras WHERE favorito = '1'")
    fun getFavorites() : LiveData<Array<Emisora>>

    @Query("UPDATE emisoras SET favorito = :favorite WHERE id = :emisora")
    fun setFavorite(emisora: Int, favorite: Int)

    @Query("UPDATE emisoras SET top = top + 1 WHERE id = :emisora")
    fun addRanking(emisora: Int)

    /**
     * Returns only stations with a positive count, highest first; with top counts of 9, 5, 2 and
     * 0, getRanking(2) returns the rows with 9 and 5.
     */
    @Query("SELECT * FROM emisoras WHERE top > 0 ORDER BY top DESC limit :top")
    fun getRanking(top: Int) : LiveData<Array<Emisora>>

    @Query("SELECT [id], [favorito] as [favorite], [top] as [ranking] FROM emisoras WHERE provincia = 0 OR favorito = 1 OR top > 0")
    fun getPersistData() : Array<PersistUpdateData>

    @Query("UPDATE emisoras SET favorito = :favorite, top = :ranking  WHERE id = :id")
    fun setPersistData(id: Int, favorite: Int, ranking: Int)
}
