/*
 * Stand-in for the device's TV provider (authority android.media.tv), which Robolectric, the
 * host here, does not have: channels and preview programs in memory. As the home screen does
 * with an app's default channel, the first channel is shown (browsable); later ones are not.
 */
package tvprovider

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

class TvProviderStandIn : ContentProvider() {
    private val channels = LinkedHashMap<Long, ContentValues>()
    private val programs = LinkedHashMap<Long, ContentValues>()
    private var nextId = 1L

    override fun onCreate() = true

    @Synchronized
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val row = ContentValues(values ?: ContentValues())
        val id = nextId++
        when (uri.pathSegments.firstOrNull()) {
            "channel" -> {
                row.put("browsable", if (channels.isEmpty()) 1 else 0)
                channels[id] = row
            }
            "preview_program" -> programs[id] = row
            else -> return null
        }
        return ContentUris.withAppendedId(uri, id)
    }

    @Synchronized
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        val segments = uri.pathSegments
        val rows = when (segments.firstOrNull()) {
            "channel" -> channels.filterKeys { segments.size < 2 || it == segments[1].toLong() }
            "preview_program" -> programs.filterValues { row ->
                uri.getQueryParameter("channel")?.let { row.getAsLong("channel_id") == it.toLong() } ?: true
            }
            else -> return null
        }
        // Projection, selection and sort order are ignored here; every stored column comes back.
        val columns = (listOf("_id") + rows.values.flatMap { it.keySet() }).distinct()
        return MatrixCursor(columns.toTypedArray()).apply {
            rows.forEach { (id, row) -> addRow(columns.map { if (it == "_id") id else row.get(it) }) }
        }
    }

    override fun getType(uri: Uri): String? = null
    /**
     * Update and delete change nothing and return 0 in this stub, unlike the device's TV provider,
     * which changes matching rows and returns their count.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
}
