/*
 * Robolectric checks of three RecyclerView adapters built from hand-made rows instead of a
 * launched app. Each adapter is attached to a RecyclerView that row() measures and lays out, and
 * the tests compare view types and the visible texts of bound rows as the data changes. The filter
 * test copies the database first because removing a favourite writes through DataRepository.
 */
package com.eldelin.cubalive

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.eldelin.cubalive.adapter.EmisorasAdapter
import com.eldelin.cubalive.adapter.PlayerAdapter
import com.eldelin.cubalive.adapter.PlayerAdapter.Companion.FAVORITE
import com.eldelin.cubalive.adapter.PlayerAdapter.Companion.PLAYER
import com.eldelin.cubalive.adapter.PlayerAdapter.Companion.PROVINCE
import com.eldelin.cubalive.adapter.PlayerAdapter.Companion.SUBTITLE
import com.eldelin.cubalive.adapter.ProvincesAdapter
import com.eldelin.cubalive.database.DataRepository
import com.eldelin.cubalive.database.Emisora
import com.eldelin.cubalive.database.ProvinceCount
import com.eldelin.cubalive.utils.copyDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdapterRulesTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = resetAppData()

    /**
     * Builds a station with a stream URL derived from its id; province and favorite go into the
     * eighth and tenth constructor arguments, and province defaults to 1.
     */
    private fun station(id: Int, name: String, province: Int = 1, favorite: Int = 0) =
        Emisora(id, name, "http://stream/$id", null, null, null, null, province, 0.0, favorite, 0)

    private fun list(adapter: RecyclerView.Adapter<*>) = RecyclerView(app).apply {
        layoutManager = LinearLayoutManager(app)
        this.adapter = adapter
    }

    /**
     * One view type per adapter position, so a single list equality compares the whole row layout.
     */
    private fun types(adapter: RecyclerView.Adapter<*>) = (0 until adapter.itemCount).map { adapter.getItemViewType(it) }

    @Test
    fun playerRowsFollowTheHeaderProvincesSubtitleAndFavourites() {
        val provinces = arrayOf(station(1, "A"), station(2, "B"), station(3, "C"))
        val favourites = arrayOf(station(8, "F", 5, 1), station(9, "G", 6, 1))
        // provinces[0] becomes the player header, so the rows are one header, three province rows,
        // one subtitle and two favourites: seven in all.
        val adapter = PlayerAdapter(provinces[0], -1, provinces, favourites)
        assertEquals(listOf(PLAYER, PROVINCE, PROVINCE, PROVINCE, SUBTITLE, FAVORITE, FAVORITE), types(adapter))
        val rows = list(adapter)
        // Row 3 holds province C because the header takes position 0, so province i sits at i+1.
        assertEquals(listOf("C"), texts(rows.row(3)))
        // Favourites start after the header, three provinces and the subtitle: 1+3+1 = 5.
        assertEquals(listOf("F"), texts(rows.row(5)))
        assertEquals(listOf("G"), texts(rows.row(6)))

        adapter.setProvinces(emptyArray())
        adapter.setFavorites(arrayOf(favourites[1]))
        // With no provinces, the subtitle moves up to row 1 and the single favourite to row 2.
        assertEquals(listOf(PLAYER, SUBTITLE, FAVORITE), types(adapter))
        assertEquals(listOf("G"), texts(rows.row(2)))

        // A favourite row becomes the header.
        rows.row(2).performClick()
        assertEquals("G", texts(rows.row(0))[0])
    }

    @Test
    fun theFilterMatchesNamesIgnoringCaseAndRemovalUsesTheShownRow() {
        // removeFromFavorites writes to the database, so a real database has to exist before the
        // adapter acts.
        copyDatabase(app)
        val adapter = EmisorasAdapter(arrayOf(station(2, "Radio Rebelde", favorite = 1),
            station(3, "Radio Reloj", favorite = 1), station(11, "Radio COCO", 5, 1)))
        val rows = list(adapter)

        // Filtering runs on a worker thread and publishes its results on the main looper, so each
        // query needs a wait.
        adapter.filter.filter("coco")
        waitUntil { adapter.itemCount == 1 }
        assertEquals("Radio COCO", texts(rows.row(0))[0])
        // Upper-case input still matches the two names starting with "Radio Re", giving 2 rows; an
        // empty query restores all 3.
        adapter.filter.filter("RADIO RE")
        waitUntil { adapter.itemCount == 2 }
        adapter.filter.filter("")
        waitUntil { adapter.itemCount == 3 }

        // Marks station 3 as a favourite in the database so the removal has a stored flag to
        // clear.
        DataRepository(app).emisorasDao.setFavorite(3, 1)
        adapter.filter.filter("reloj")
        waitUntil { adapter.itemCount == 1 }
        // Position 0 refers to the filtered list, whose only row is station 3; the database write
        // completes asynchronously, hence the wait.
        adapter.removeFromFavorites(app, 0)
        waitUntil { DataRepository(app).emisorasDao.getPersistData().single { it.id == 3 }.favorite == 0 }
        // The removed row also leaves the adapter's shown list.
        assertEquals(0, adapter.itemCount)
    }

    @Test
    fun provinceRowsFollowAShorterOrLongerProvinceList() {
        // Province n gets name Pn, order n and count n*10, so P5 shows 50.
        fun provinces(vararg ids: Int) = ids.map { ProvinceCount(it, "P$it", it, null, it * 10) }.toTypedArray()
        val adapter = ProvincesAdapter(emptyArray(), provinces(1, 2, 3, 4, 5))
        val rows = list(adapter)
        // The first province sits at row 2 after two leading rows, so P5, at index 4, is row 6.
        assertEquals(listOf("P5", "50"), texts(rows.row(6)))

        // Switching to one province and then two checks that the rows shrink and grow with the
        // list: P6 at row 2, then P8 at row 3.
        adapter.setProvinces(provinces(6))
        assertEquals(listOf("P6", "60"), texts(rows.row(2)))
        adapter.setProvinces(provinces(7, 8))
        assertEquals(listOf("P8", "80"), texts(rows.row(3)))
    }
}
