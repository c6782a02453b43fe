// Stand-in for androidx.work's WorkDatabase (androidx is not on Maven Central): its key-value
// Preference table on Android's SQLite, in memory.
package androidx.work.impl

import android.database.sqlite.SQLiteDatabase
import work.SettingEntry

class WorkDatabase {
    private val db = SQLiteDatabase.create(null).apply {
        execSQL("CREATE TABLE Preference (`key` TEXT NOT NULL PRIMARY KEY, long_value INTEGER)")
    }
    private val dao = PreferenceDao()

    fun c() = this.db.beginTransaction()

    fun h() = this.db.setTransactionSuccessful()

    fun f() = this.db.endTransaction()

    fun j(): PreferenceDao = this.dao

    inner class PreferenceDao {
        fun l(key: String): Long? =
            this@WorkDatabase.db.rawQuery("SELECT long_value FROM Preference WHERE `key` = ?", arrayOf(key)).use {
                if (it.moveToFirst() && !it.isNull(0)) it.getLong(0) else null
            }

        fun o(entry: SettingEntry) {
            this@WorkDatabase.db.execSQL("INSERT OR REPLACE INTO Preference (`key`, long_value) VALUES (?, ?)", arrayOf<Any>(entry.key, entry.value))
        }
    }
}
