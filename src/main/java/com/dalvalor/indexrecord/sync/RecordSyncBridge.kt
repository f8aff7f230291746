package com.dalvalor.indexrecord.sync

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import app.capture.CaptureDiagnostics
import com.dalvalor.indexrecord.data.model.RawData
import database.DatabaseProvider
import io.objectbox.kotlin.boxFor

/**
 * The app's end of the link from hooked apps. The hook inside a host app hands each capture over
 * with `ContentResolver.call(CONTENT_URI, METHOD_CAPTURE, null, extras)` (extras [KEY_URL],
 * [KEY_PAYLOAD], [KEY_HOST_APP]); it is stored as RawData, where the RawData observer set up in
 * App.onCreate parses it, and counted as received. The hook's own journal lines come the same way
 * with [METHOD_JOURNAL]. Until [init] has run in App.onCreate (the store is open then) a call
 * returns null, so that the host can send the capture again later.
 */
class RecordSyncBridge : ContentProvider() {
    override fun onCreate(): Boolean = true

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        if (!ready || extras == null) return null
        val url = extras.getString(KEY_URL) ?: return null
        val payload = extras.getString(KEY_PAYLOAD) ?: return null
        return when (method) {
            METHOD_CAPTURE -> Bundle().apply {
                putLong(KEY_ID, receive(url, payload, extras.getString(KEY_HOST_APP).orEmpty()))
            }
            METHOD_JOURNAL -> Bundle().also { CaptureDiagnostics.recordForwarded(url, payload) }
            else -> null
        }
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0

    companion object {
        const val AUTHORITY = "com.dalvalor.indexrecord.sync"
        val CONTENT_URI: Uri = Uri.parse("content://$AUTHORITY")
        const val METHOD_CAPTURE = "capture"
        const val METHOD_JOURNAL = "journal"
        const val KEY_URL = "url"
        const val KEY_PAYLOAD = "payload"
        const val KEY_HOST_APP = "hostApp"
        const val KEY_ID = "id"

        @Volatile
        private var ready = false

        /** Opens the link; App.onCreate calls it once the store is open. */
        fun init(context: Context) {
            DatabaseProvider.init(context)
            ready = true
        }

        /** Stores one capture as unparsed RawData and counts it; returns the row's id. */
        fun receive(url: String, payload: String, hostApp: String): Long {
            val id = DatabaseProvider.store.boxFor<RawData>().put(RawData(url = url, json = payload, hostApp = hostApp))
            CaptureDiagnostics.recordReceived(hostApp)
            return id
        }
    }
}
