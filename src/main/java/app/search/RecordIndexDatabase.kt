/*
 * Maintains a SQLite database that holds an FTS5 token index of records plus two state tables: one
 * row per record with a text hash and a text-vector status, and one row per record and image URL
 * with download, OCR and vector statuses. Records enter through upsertRecords, which retokenizes
 * and rewrites the FTS row only when the hashed text changed and registers new image URLs as
 * pending. Workers poll the find…Pending methods and report back through the update methods, and
 * OCR results are folded into the record's FTS row. One monitor, lock, serializes use of the
 * single connection. upsertRecord, buildOcrText, replaceFtsRow and migrateRecordColumns take no
 * lock of their own and are only called here while it is already held.
 */
package app.search

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import androidx.sqlite.driver.bundled.BundledSQLiteDriver
import app.query.QueryClause
import app.stats.tokenizeForIndex
import java.io.File
import java.security.MessageDigest

class RecordIndexDatabase(dbPath: String) : AutoCloseable {
    /**
     * Monitor that the locked methods synchronize on before touching connection; it is public, so
     * outside code that uses connection directly can serialize on the same object.
     */
    @JvmField val lock = Any()
    /**
     * The one connection used by every method; it is opened in init and released only by close.
     */
    @JvmField val connection: SQLiteConnection

    init {
        // ":memory:" opens an in-memory database, so no directory is needed; for a file path the
        // parent folders are created first, because SQLite does not create missing directories
        // when it opens a file.
        if (dbPath != ":memory:") {
            File(dbPath).parentFile?.mkdirs()
        }

        connection = BundledSQLiteDriver().open(dbPath)
        synchronized(lock) {
            // WAL lets readers continue while a write transaction is open, and NORMAL sync reduces
            // fsyncs under WAL; busy_timeout makes a locked database wait up to 5000 ms before
            // returning a busy error.
            connection.execSql("PRAGMA journal_mode=WAL;")
            connection.execSql("PRAGMA synchronous=NORMAL;")
            connection.execSql("PRAGMA busy_timeout=5000;")
            // Its rowid is always the record id, set by replaceFtsRow; the columns hold text
            // already passed through tokenizeForIndex, which unicode61 then splits into terms.
            connection.execSql(
                """
                CREATE VIRTUAL TABLE IF NOT EXISTS records_fts USING fts5(
                    title_tokens,
                    author_tokens,
                    body_tokens,
                    ocr_tokens,
                    tokenize='unicode61'
                );
            """.trimIndent()
            )
            // Holds one row per record; text_hash lets upsertRecord skip reindexing unchanged
            // text, and text_vec_status drives findRecordIdsPendingVec.
            connection.execSql(
                """
                CREATE TABLE IF NOT EXISTS record_index_state (
                    record_id INTEGER PRIMARY KEY,
                    text_hash TEXT NOT NULL,
                    text_vec_status INTEGER NOT NULL DEFAULT 0,
                    capture_time INTEGER NOT NULL DEFAULT 0,
                    platform TEXT NOT NULL DEFAULT '',
                    record_type TEXT NOT NULL DEFAULT '',
                    source_app TEXT NOT NULL DEFAULT '',
                    updated_at INTEGER NOT NULL
                );
            """.trimIndent()
            )
            // UNIQUE(record_id, image_url) is what makes the INSERT OR IGNORE in upsertRecord keep
            // an existing image row and its statuses instead of adding a duplicate.
            connection.execSql(
                """
                CREATE TABLE IF NOT EXISTS image_index_state (
                    id INTEGER PRIMARY KEY AUTOINCREMENT,
                    record_id INTEGER NOT NULL,
                    image_url TEXT NOT NULL,
                    ocr_text TEXT NOT NULL DEFAULT '',
                    download_status INTEGER NOT NULL DEFAULT 0,
                    ocr_status INTEGER NOT NULL DEFAULT 0,
                    vec_status INTEGER NOT NULL DEFAULT 0,
                    updated_at INTEGER NOT NULL,
                    UNIQUE(record_id, image_url)
                );
            """.trimIndent()
            )

            // This must run before the index creation below, because idx_record_meta_time and
            // idx_record_meta_app reference columns that an existing table may lack, and CREATE
            // INDEX on a missing column fails.
            migrateRecordColumns()

            // CREATE TABLE IF NOT EXISTS leaves an existing image_index_state untouched, so the
            // download_status column is looked up by name, which is column 1 of each table_info
            // row.
            val hasDownloadStatus = connection.prepare("PRAGMA table_info(image_index_state)")
                .useWith { stmt ->
                    var found = false
                    while (stmt.step()) {
                        if (stmt.getText(1) == "download_status") {
                            found = true; break
                        }
                    }
                    found
                }
            if (!hasDownloadStatus) {
                connection.execSql("ALTER TABLE image_index_state ADD COLUMN download_status INTEGER NOT NULL DEFAULT 0;")
                // Backfills the added column from the other statuses: an OCR or vector status of 1
                // means the image was fetched (1), both at 2 means failed (2), and anything else
                // stays pending; for example ocr 2 and vec 0 gives 0.
                connection.execSql("UPDATE image_index_state SET download_status = CASE WHEN ocr_status = 1 OR vec_status = 1 THEN 1 WHEN ocr_status = 2 AND vec_status = 2 THEN 2 ELSE 0 END;")
            }

            // These indexes back the status filters and orderings in the pending queries and the
            // metadata filters built by buildFilterClause.
            connection.execSql("CREATE INDEX IF NOT EXISTS idx_record_vec_status ON record_index_state(text_vec_status);")
            connection.execSql("CREATE INDEX IF NOT EXISTS idx_record_meta_time ON record_index_state(capture_time);")
            connection.execSql("CREATE INDEX IF NOT EXISTS idx_record_meta_app ON record_index_state(source_app, platform, record_type);")
            connection.execSql("CREATE INDEX IF NOT EXISTS idx_image_record_id ON image_index_state(record_id);")
            connection.execSql("CREATE INDEX IF NOT EXISTS idx_image_download_ocr ON image_index_state(download_status, ocr_status);")
            connection.execSql("CREATE INDEX IF NOT EXISTS idx_image_vec ON image_index_state(vec_status, download_status);")
        }
    }

    /**
     * Reads every record id tracked in record_index_state into a set; the result is empty for a
     * new database.
     */
    fun loadAllRecordIds(): HashSet<Long> {
        return synchronized(lock) {
            connection.prepare("SELECT record_id FROM record_index_state").useWith { stmt ->
                val ids = HashSet<Long>()
                while (stmt.step()) {
                    ids.add(stmt.getLong(0))
                }
                ids
            }
        }
    }

    /**
     * Both queries run under one hold of the lock, but not in one transaction. Only status values
     * 0, 1 and 2 are counted, and an OCR status of 2 is not reported.
     */
    fun getStatusCounts(): IndexingCounts = synchronized(lock) {
        var recordTextVecPending = 0
        var recordTextVecDone = 0
        var recordTextVecFailed = 0
        connection.prepare("SELECT text_vec_status, COUNT(*) FROM record_index_state GROUP BY text_vec_status")
            .useWith { stmt ->
                while (stmt.step()) {
                    // Rows with any other text_vec_status value fall through the when and are not
                    // counted.
                    when (stmt.getLong(0).toInt()) {
                        0 -> recordTextVecPending = stmt.getLong(1).toInt()
                        1 -> recordTextVecDone = stmt.getLong(1).toInt()
                        2 -> recordTextVecFailed = stmt.getLong(1).toInt()
                    }
                }
            }

        var imgDlPending = 0
        var imgDlDone = 0
        var imgDlFailed = 0
        var imgOcrPending = 0
        var imgOcrDone = 0
        var imgVecPending = 0
        var imgVecDone = 0
        var imgVecFailed = 0
        connection.prepare(
            """
            SELECT
                SUM(CASE WHEN download_status = 0 THEN 1 ELSE 0 END),
                SUM(CASE WHEN download_status = 1 THEN 1 ELSE 0 END),
                SUM(CASE WHEN download_status = 2 THEN 1 ELSE 0 END),
                SUM(CASE WHEN ocr_status = 0 THEN 1 ELSE 0 END),
                SUM(CASE WHEN ocr_status = 1 THEN 1 ELSE 0 END),
                SUM(CASE WHEN vec_status = 0 THEN 1 ELSE 0 END),
                SUM(CASE WHEN vec_status = 1 THEN 1 ELSE 0 END),
                SUM(CASE WHEN vec_status = 2 THEN 1 ELSE 0 END)
            FROM image_index_state
        """.trimIndent()
        ).useWith { stmt ->
            if (stmt.step()) {
                // SUM over an empty image table returns NULL instead of 0, which readCountColumn
                // turns into 0.
                imgDlPending = stmt.readCountColumn(0)
                imgDlDone = stmt.readCountColumn(1)
                imgDlFailed = stmt.readCountColumn(2)
                imgOcrPending = stmt.readCountColumn(3)
                imgOcrDone = stmt.readCountColumn(4)
                imgVecPending = stmt.readCountColumn(5)
                imgVecDone = stmt.readCountColumn(6)
                imgVecFailed = stmt.readCountColumn(7)
            }
        }

        // Positional: pending, done and failed text vectors, downloads, then OCR and image vectors.
        IndexingCounts(
            recordTextVecPending, recordTextVecDone, recordTextVecFailed,
            imgDlPending, imgDlDone, imgDlFailed,
            imgOcrPending, imgOcrDone,
            imgVecPending, imgVecDone, imgVecFailed
        )
    }

    /**
     * Returns at most 500 records whose platform still holds the column default '', in no set
     * order.
     */
    fun findRecordIdsWithoutPlatform(): ArrayList<Long> = synchronized(lock) {
        val ids = ArrayList<Long>(500)
        connection.prepare("SELECT record_id FROM record_index_state WHERE platform = '' LIMIT ?")
            .useWith { stmt ->
                stmt.bindLong(1, 500L)
                while (stmt.step()) {
                    ids.add(stmt.getLong(0))
                }
            }
        ids
    }

    /**
     * Applies every update in one BEGIN IMMEDIATE transaction, which takes the write lock up
     * front. An id with no row updates nothing without error. If ROLLBACK itself fails, that
     * failure is dropped, so the original error is the one rethrown.
     */
    fun updateRecordMeta(updates: ArrayList<RecordMetadataUpdate>) {
        if (updates.isEmpty()) return
        synchronized(lock) {
            connection.execSql("BEGIN IMMEDIATE;")
            try {
                connection.prepare(
                    """
                    UPDATE record_index_state
                    SET capture_time = ?, platform = ?, record_type = ?, source_app = ?
                    WHERE record_id = ?
                """.trimIndent()
                ).useWith { stmt ->
                    for (update in updates) {
                        // The single prepared statement is reused, so it must be reset before it
                        // is rebound and stepped for the next update.
                        stmt.reset()
                        stmt.bindLong(1, update.captureTime)
                        stmt.bindText(2, update.platform)
                        stmt.bindText(3, update.recordType)
                        stmt.bindText(4, update.sourceApp)
                        stmt.bindLong(5, update.recordId)
                        stmt.step()
                    }
                }
                connection.execSql("COMMIT;")
            } catch (error: Throwable) {
                runCatching { connection.execSql("ROLLBACK;") }
                throw error
            }
        }
    }

    /**
     * Returns records whose text vectors are pending, newest ids first. limit is used as the
     * ArrayList capacity, so a negative value throws before the query runs.
     */
    fun findRecordIdsPendingVec(limit: Int): ArrayList<Long> = synchronized(lock) {
        val ids = ArrayList<Long>(limit)
        connection.prepare(
            "SELECT record_id FROM record_index_state WHERE text_vec_status = 0 ORDER BY record_id DESC LIMIT ?"
        ).useWith { stmt ->
            stmt.bindLong(1, limit.toLong())
            while (stmt.step()) {
                ids.add(stmt.getLong(0))
            }
        }
        ids
    }

    /**
     * Has no lock and no transaction of its own; upsertRecords supplies both, so the FTS row, the
     * state row and the image rows for one input commit together.
     */
    fun upsertRecord(input: RecordTextInput, now: Long) {
        val title = input.title
        val author = input.author
        val body = input.bodyText

        // NUL separators keep field boundaries in the hash, so ("ab", "c") and ("a", "bc") differ.
        // Each byte is masked to 0..255 and written as two hex digits (-1 becomes "ff", 10 becomes
        // "0a"), giving 64 characters.
        val digest = MessageDigest.getInstance("SHA-256").digest(
            "$title\u0000$author\u0000$body".toByteArray(Charsets.UTF_8)
        ).joinToString("") { byteValue -> byteValue.toInt().and(0xff).toString(16).padStart(2, '0') }

        // existingHash is null when the record has no row yet, and a non-null digest never equals
        // null, so a new record always takes the indexing branch.
        val existingHash = connection.prepare(
            "SELECT text_hash FROM record_index_state WHERE record_id = ?"
        ).useWith { stmt ->
            stmt.bindLong(1, input.recordId)
            if (stmt.step()) stmt.getText(0) else null
        }

        // When the text changed, text_vec_status is set back to 0 on both the insert path
        // (parameter 3) and the conflict path (parameter 9, the ? in DO UPDATE), so the text
        // vector is queued again. Unchanged text keeps its existing status.
        val same = existingHash == digest
        if (!same) {
            // FTS
            val titleTokens = title.tokenizeForIndex()
            val authorTokens = author.tokenizeForIndex()
            val bodyTokens = body.tokenizeForIndex()
            // OCR tokens are rebuilt from the image rows already stored, so OCR text from earlier
            // runs stays searchable after the record text changes.
            val ocrTokens = buildOcrText(input.recordId)
            replaceFtsRow(input.recordId, titleTokens, authorTokens, bodyTokens, ocrTokens)
            connection.prepare(
                """
                INSERT INTO record_index_state(
                    record_id, text_hash, text_vec_status, capture_time, platform, record_type, source_app, updated_at
                ) VALUES (?, ?, ?, ?, ?, ?, ?, ?)
                ON CONFLICT(record_id) DO UPDATE SET
                    text_hash = excluded.text_hash,
                    text_vec_status = ?,
                    capture_time = excluded.capture_time,
                    platform = excluded.platform,
                    record_type = excluded.record_type,
                    source_app = excluded.source_app,
                    updated_at = excluded.updated_at
            """.trimIndent()
            ).useWith { stmt ->
                stmt.bindLong(1, input.recordId)
                stmt.bindText(2, digest)
                stmt.bindLong(3, 0L)
                stmt.bindLong(4, input.captureTime)
                stmt.bindText(5, input.platform)
                stmt.bindText(6, input.recordType)
                stmt.bindText(7, input.sourceApp)
                stmt.bindLong(8, now)
                stmt.bindLong(9, 0L)
                stmt.step()
            }
        } else {
            // With unchanged text, metadata is refreshed only when a platform is supplied, so an
            // input with an empty platform leaves the stored capture time, type and source app
            // alone.
            if (input.platform.isNotEmpty()) {
                connection.prepare(
                    """
                    UPDATE record_index_state
                    SET capture_time = ?, platform = ?, record_type = ?, source_app = ?
                    WHERE record_id = ?
                """.trimIndent()
                ).useWith { stmt ->
                    stmt.bindLong(1, input.captureTime)
                    stmt.bindText(2, input.platform)
                    stmt.bindText(3, input.recordType)
                    stmt.bindText(4, input.sourceApp)
                    stmt.bindLong(5, input.recordId)
                    stmt.step()
                }
            }
        }

        // Process Images
        for (inputUrl in input.imageUrls) {
            // URLs are trimmed before they are stored, so " a.png" and "a.png" map to the same
            // unique row, and blank entries are skipped. Rows for URLs that are no longer in the
            // input stay in the table.
            val url = inputUrl.trim()
            if (url.isEmpty()) continue
            connection.prepare(
                """
                INSERT OR IGNORE INTO image_index_state(
                    record_id, image_url, ocr_text, download_status, ocr_status, vec_status, updated_at
                ) VALUES (?, ?, '', 0, 0, 0, ?)
            """.trimIndent()
            ).useWith { stmt ->
                stmt.bindLong(1, input.recordId)
                stmt.bindText(2, url)
                stmt.bindLong(3, now)
                stmt.step()
            }
        }
    }

    /**
     * Picks up to 18 images that were never downloaded, or were downloaded but still wait for OCR.
     * They come newest record first and in insertion order within a record, and their current
     * statuses are returned so the caller can tell the two cases apart.
     */
    fun findImagesPendingDownload(): ArrayList<PendingImageTask> = synchronized(lock) {
        connection.prepare(
            """
            SELECT id, record_id, image_url, download_status, ocr_status, vec_status
            FROM image_index_state
            WHERE download_status = 0 OR (download_status = 1 AND ocr_status = 0)
            ORDER BY record_id DESC, id ASC
            LIMIT ?
        """.trimIndent()
        ).useWith { stmt ->
            stmt.bindLong(1, 18L)
            val rows = ArrayList<PendingImageTask>(18)
            while (stmt.step()) {
                rows.add(mapImageIndexRow(stmt))
            }
            rows
        }
    }

    /**
     * Picks up to 12 images whose vectors are pending and whose download has not failed. Rows
     * already downloaded (status 1) sort ahead of undownloaded ones, then newer records come
     * first.
     */
    fun findImagesPendingVec(): ArrayList<PendingImageTask> = synchronized(lock) {
        connection.prepare(
            """
            SELECT id, record_id, image_url, download_status, ocr_status, vec_status
            FROM image_index_state
            WHERE vec_status = 0 AND download_status != 2
            ORDER BY CASE WHEN download_status = 1 THEN 0 ELSE 1 END, record_id DESC, id ASC
            LIMIT ?
        """.trimIndent()
        ).useWith { stmt ->
            stmt.bindLong(1, 12L)
            val rows = ArrayList<PendingImageTask>(12)
            while (stmt.step()) {
                rows.add(mapImageIndexRow(stmt))
            }
            rows
        }
    }

    /**
     * Binds one placeholder per id, so the list size is bounded by SQLite's limit on bound
     * variables. Records with no stored OCR text are absent from the map, and duplicate ids do not
     * duplicate rows. This method takes no lock.
     */
    fun findOcrTextByRecordIds(recordIds: ArrayList<Long>): Map<Long, List<IndexedImageInfo>> {
        if (recordIds.isEmpty()) return emptyMap()
        val placeholders = recordIds.joinToString(",") { "?" }
        val result = mutableMapOf<Long, MutableList<IndexedImageInfo>>()

        connection.prepare(
            """
            SELECT id, record_id, image_url, ocr_text
            FROM image_index_state
            WHERE record_id IN ($placeholders) AND ocr_text != ''
        """.trimIndent()
        ).useWith { stmt ->
            recordIds.forEachIndexed { idx, id ->
                stmt.bindLong(idx + 1, id)
            }
            while (stmt.step()) {
                val item = IndexedImageInfo(
                    imageId = stmt.getLong(0),
                    recordId = stmt.getLong(1),
                    imageUrl = stmt.getText(2),
                    ocrText = stmt.getText(3)
                )
                result.getOrPut(item.recordId) { mutableListOf() }.add(item)
            }
        }
        return result
    }

    /**
     * SQL drops empty text and isNotBlank also drops whitespace-only text. The remaining chunks
     * are joined with newlines and tokenized the same way as the other FTS columns, or "" is
     * returned when nothing is left.
     */
    fun buildOcrText(recordId: Long): String {
        val chunks = ArrayList<String>()
        connection.prepare(
            "SELECT ocr_text FROM image_index_state WHERE record_id = ? AND ocr_text != ''"
        ).useWith { stmt ->
            stmt.bindLong(1, recordId)
            while (stmt.step()) {
                val ocr = stmt.getText(0)
                if (ocr.isNotBlank()) {
                    chunks.add(ocr)
                }
            }
        }
        if (chunks.isEmpty()) return ""
        return chunks.joinToString("\n").tokenizeForIndex()
    }

    /**
     * Replaces a record's FTS row by deleting and reinserting it under the same rowid; the delete
     * is a no-op for a new record, so one path serves both cases. Callers run it inside their
     * transaction, so both steps commit together.
     */
    fun replaceFtsRow(rowId: Long, titleTokens: String, authorTokens: String, bodyTokens: String, ocrTokens: String) {
        connection.prepare("DELETE FROM records_fts WHERE rowid = ?").useWith { stmt ->
            stmt.bindLong(1, rowId)
            stmt.step()
        }
        connection.prepare(
            """
            INSERT INTO records_fts(rowid, title_tokens, author_tokens, body_tokens, ocr_tokens)
            VALUES (?, ?, ?, ?, ?)
        """.trimIndent()
        ).useWith { stmt ->
            stmt.bindLong(1, rowId)
            stmt.bindText(2, titleTokens)
            stmt.bindText(3, authorTokens)
            stmt.bindText(4, bodyTokens)
            stmt.bindText(5, ocrTokens)
            stmt.step()
        }
    }

    /**
     * Adds any of the four metadata columns that an existing record_index_state lacks. SQLite
     * accepts ADD COLUMN with NOT NULL only when a non-null default is given, which is why each
     * one carries a default.
     */
    fun migrateRecordColumns() {
        val existingColumns = HashSet<String>()
        connection.prepare("PRAGMA table_info(record_index_state)").useWith { stmt ->
            while (stmt.step()) {
                existingColumns.add(stmt.getText(1))
            }
        }
        if (!existingColumns.contains("capture_time")) {
            connection.execSql("ALTER TABLE record_index_state ADD COLUMN capture_time INTEGER NOT NULL DEFAULT 0;")
        }
        if (!existingColumns.contains("platform")) {
            connection.execSql("ALTER TABLE record_index_state ADD COLUMN platform TEXT NOT NULL DEFAULT '';")
        }
        if (!existingColumns.contains("record_type")) {
            connection.execSql("ALTER TABLE record_index_state ADD COLUMN record_type TEXT NOT NULL DEFAULT '';")
        }
        if (!existingColumns.contains("source_app")) {
            connection.execSql("ALTER TABLE record_index_state ADD COLUMN source_app TEXT NOT NULL DEFAULT '';")
        }
    }

    /**
     * Taking the lock keeps close from running while another locked method is using the
     * connection.
     */
    override fun close() {
        synchronized(lock) {
            connection.close()
        }
    }

    /**
     * Stamps all inputs with one timestamp and applies them all-or-nothing in a single write
     * transaction, so one failing input rolls back the whole batch.
     */
    fun upsertRecords(inputs: ArrayList<RecordTextInput>) {
        val now = System.currentTimeMillis()
        if (inputs.isEmpty()) return
        synchronized(lock) {
            connection.execSql("BEGIN IMMEDIATE;")
            try {
                for (input in inputs) {
                    upsertRecord(input, now)
                }
                connection.execSql("COMMIT;")
            } catch (error: Throwable) {
                runCatching { connection.execSql("ROLLBACK;") }
                throw error
            }
        }
    }

    /**
     * A non-null ocrText is stored and the record's FTS row is rebuilt with OCR tokens from all of
     * its images. The title, author and body tokens are read back from the FTS row instead of
     * being retokenized. A null ocrText changes only the status and keeps the stored text.
     */
    fun updateOcrResult(imageTaskId: Long, recordId: Long, ocrText: String?, ocrStatus: Int) {
        val now = System.currentTimeMillis()
        synchronized(lock) {
            connection.execSql("BEGIN IMMEDIATE;")
            try {
                if (ocrText != null) {
                    connection.prepare(
                        """
                        UPDATE image_index_state
                        SET ocr_text = ?, ocr_status = ?, updated_at = ?
                        WHERE id = ?
                    """.trimIndent()
                    ).useWith { stmt ->
                        stmt.bindText(1, ocrText)
                        stmt.bindLong(2, ocrStatus.toLong())
                        stmt.bindLong(3, now)
                        stmt.bindLong(4, imageTaskId)
                        stmt.step()
                    }

                    var titleTokens = ""
                    var authorTokens = ""
                    var bodyTokens = ""
                    var recordExists = false
                    // When the record has no FTS row yet, recordExists stays false and the FTS
                    // update is skipped; the image row is still updated.
                    connection.prepare("SELECT title_tokens, author_tokens, body_tokens FROM records_fts WHERE rowid = ?")
                        .useWith { stmt ->
                            stmt.bindLong(1, recordId)
                            if (stmt.step()) {
                                titleTokens = stmt.getText(0)
                                authorTokens = stmt.getText(1)
                                bodyTokens = stmt.getText(2)
                                recordExists = true
                            }
                        }
                    if (recordExists) {
                        replaceFtsRow(
                            recordId, titleTokens, authorTokens, bodyTokens,
                            buildOcrText(recordId)
                        )
                    }
                } else {
                    connection.prepare("UPDATE image_index_state SET ocr_status = ?, updated_at = ? WHERE id = ?")
                        .useWith { stmt ->
                            stmt.bindLong(1, ocrStatus.toLong())
                            stmt.bindLong(2, now)
                            stmt.bindLong(3, imageTaskId)
                            stmt.step()
                        }
                }
                connection.execSql("COMMIT;")
            } catch (error: Throwable) {
                runCatching { connection.execSql("ROLLBACK;") }
                throw error
            }
        }
    }

    /**
     * A failed download (2) also turns any pending OCR or vector status into 2, so neither pending
     * query returns the image again. Statuses already at 1 or 2 are kept; for example ocr 1 and
     * vec 0 become ocr 1 and vec 2. Any other value is written as given.
     */
    fun updateDownloadStatus(imageTaskId: Long, downloadStatus: Int) {
        val now = System.currentTimeMillis()
        synchronized(lock) {
            if (downloadStatus == 2) {
                connection.prepare(
                    """
                    UPDATE image_index_state
                    SET download_status = 2,
                        ocr_status = CASE WHEN ocr_status = 0 THEN 2 ELSE ocr_status END,
                        vec_status = CASE WHEN vec_status = 0 THEN 2 ELSE vec_status END,
                        updated_at = ?
                    WHERE id = ?
                """.trimIndent()
                ).useWith { stmt ->
                    stmt.bindLong(1, now)
                    stmt.bindLong(2, imageTaskId)
                    stmt.step()
                }
            } else {
                connection.prepare("UPDATE image_index_state SET download_status = ?, updated_at = ? WHERE id = ?")
                    .useWith { stmt ->
                        stmt.bindLong(1, downloadStatus.toLong())
                        stmt.bindLong(2, now)
                        stmt.bindLong(3, imageTaskId)
                        stmt.step()
                    }
            }
        }
    }

    /**
     * A single UPDATE outside an explicit transaction, so it commits on its own; an unknown id
     * updates nothing.
     */
    fun updateVecStatus(imageTaskId: Long, vecStatus: Int) {
        val now = System.currentTimeMillis()
        synchronized(lock) {
            connection.prepare("UPDATE image_index_state SET vec_status = ?, updated_at = ? WHERE id = ?")
                .useWith { stmt ->
                    stmt.bindLong(1, vecStatus.toLong())
                    stmt.bindLong(2, now)
                    stmt.bindLong(3, imageTaskId)
                    stmt.step()
                }
        }
    }

    /**
     * Sets the value that findRecordIdsPendingVec and getStatusCounts read; an unknown record id
     * updates nothing.
     */
    fun updateTextVecStatus(recordId: Long, vecStatus: Int) {
        val now = System.currentTimeMillis()
        synchronized(lock) {
            connection.prepare("UPDATE record_index_state SET text_vec_status = ?, updated_at = ? WHERE record_id = ?")
                .useWith { stmt ->
                    stmt.bindLong(1, vecStatus.toLong())
                    stmt.bindLong(2, now)
                    stmt.bindLong(3, recordId)
                    stmt.step()
                }
        }
    }

    companion object {
        @JvmStatic
        fun SQLiteConnection.execSql(sql: String) {
            prepare(sql).useWith { it.step() }
        }

        /**
         * Treats NULL as 0, which covers SUM over zero rows, and truncates the 64-bit count to
         * Int.
         */
        fun SQLiteStatement.readCountColumn(index: Int): Int {
            return if (isNull(index)) 0 else getLong(index).toInt()
        }

        /**
         * Relies on the column order id, record_id, image_url, download_status, ocr_status,
         * vec_status, which both pending-image queries select.
         */
        fun mapImageIndexRow(stmt: SQLiteStatement): PendingImageTask {
            return PendingImageTask(
                imageId = stmt.getLong(0),
                recordId = stmt.getLong(1),
                imageUrl = stmt.getText(2),
                downloadStatus = stmt.getLong(3).toInt(),
                ocrStatus = stmt.getLong(4).toInt(),
                vecStatus = stmt.getLong(5).toInt()
            )
        }

        /**
         * Builds an AND-joined WHERE fragment on alias s, with parts and binders appended in the
         * same order so the placeholders and bind positions line up. It returns null when the
         * filter has no criteria or when none of them yields a condition.
         */
        fun buildFilterClause(filter: SearchFilter): QueryClause? {
            if (!filter.hasCriteria()) return null
            val parts = ArrayList<String>(4)
            // Each binder binds its values starting at the given index and returns the next free index.
            val args = ArrayList<(SQLiteStatement, Int) -> Int>()

            filter.startMillis?.let { start ->
                parts.add("s.capture_time >= ?")
                args.add { stmt, index ->
                    stmt.bindLong(index, start)
                    index + 1
                }
            }
            // Both bounds are inclusive, so start and end set to the same millisecond match
            // records captured at exactly that time.
            filter.endMillis?.let { end ->
                parts.add("s.capture_time <= ?")
                args.add { stmt, index ->
                    stmt.bindLong(index, end)
                    index + 1
                }
            }
            // The platforms are copied into a list once, so the binder binds them in the same
            // order that the placeholders were counted.
            if (filter.platforms.isNotEmpty()) {
                val placeholders = filter.platforms.joinToString(",") { "?" }
                parts.add("s.platform IN ($placeholders)")
                val platforms = filter.platforms.toList()
                args.add { stmt, index ->
                    platforms.forEachIndexed { offset, platform ->
                        stmt.bindText(index + offset, platform)
                    }
                    index + platforms.size
                }
            }
            // Each type is "sourceApp:recordType" split at the first ':', so "app:a:b" becomes
            // ("app", "a:b"). Entries without ':' are dropped, and if all are dropped no type
            // condition is added at all.
            if (filter.types.isNotEmpty()) {
                val typePairs = ArrayList<Pair<String, String>>()
                for (type in filter.types) {
                    val pair = if (!type.contains(':')) {
                        null
                    } else {
                        Pair(type.substringBefore(':'), type.substringAfter(':'))
                    }
                    if (pair != null) {
                        typePairs.add(pair)
                    }
                }
                if (typePairs.isNotEmpty()) {
                    parts.add("(${typePairs.joinToString(" OR ") { "(s.source_app = ? AND s.record_type = ?)" }})")
                    args.add { stmt, index ->
                        var cursor = index
                        for ((sourceApp, recordType) in typePairs) {
                            stmt.bindText(cursor, sourceApp)
                            stmt.bindText(cursor + 1, recordType)
                            cursor += 2
                        }
                        cursor
                    }
                }
            }

            if (parts.isEmpty()) return null
            val sql = parts.joinToString(" AND ")
            // The binder starts at startIndex and returns the next free index, so the caller can
            // bind its own parameters after it. For example, start, end and two platforms bound
            // from 1 fill 1 through 4 and return 5.
            return QueryClause(sql) { stmt, startIndex ->
                var cursor = startIndex
                for (bind in args) {
                    cursor = bind(stmt, cursor)
                }
                cursor
            }
        }
    }
}

/**
 * Runs block on the statement and closes the statement afterwards, even when block throws, then
 * returns block's result.
 */
private inline fun <R> SQLiteStatement.useWith(block: (SQLiteStatement) -> R): R {
    try {
        return block(this)
    } finally {
        close()
    }
}
