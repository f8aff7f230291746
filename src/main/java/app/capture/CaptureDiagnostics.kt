/*
 * Collects capture-stage events into an append-only JSON-lines journal, then turns that journal
 * into per-platform health states and an exportable diagnostics bundle. Each record function first
 * asks getSink whether init has run and the journal is enabled. It then builds one compact JSON
 * line on the caller's thread and hands the append to a single background thread, so lines land in
 * submission order. loadSnapshot parses the newest lines back into events and folds them into
 * platform and day counters, platformStates grades each platform row, and writeReport zips
 * Markdown, JSON and the raw journal tail into the caller's stream. Recording does nothing until
 * init is called, while loadSnapshot and writeReport call init themselves.
 */
package app.capture

import android.content.Context
import android.os.Build
import app.config.ReportConfig
import app.core.EventLineParser
import app.core.UrlFilter
import app.diagnostics.CaptureEntry
import app.diagnostics.CaptureOutcome
import app.diagnostics.DayAccumulator
import app.diagnostics.DayBucket
import app.diagnostics.DiagnosticNote
import app.diagnostics.DiagnosticsEnvironment
import app.diagnostics.FailureSignature
import app.diagnostics.FrameEntry
import app.diagnostics.FunnelCounts
import app.diagnostics.FunnelSnapshot
import app.diagnostics.HealthState
import app.diagnostics.JournalEvent
import app.diagnostics.LogFile
import app.diagnostics.PlatformAccumulator
import app.diagnostics.PlatformRecord
import app.diagnostics.ReceivedEntry
import app.diagnostics.ReportFormatter
import app.diagnostics.TextRedactor
import app.diagnostics.WrittenEntry
import app.diagnostics.hostApp
import app.diagnostics.timestamp
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.objectbox.BoxStore
import io.objectbox.reactive.DataSubscription
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.nio.charset.StandardCharsets
import java.time.Instant
import java.time.ZoneId
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * 采集链路各阶段(拦截、接收、解析、写入)往这里写阶段记录,并据此汇总生成诊断报告。
 *
 * 设计要点:
 * - 只记录元信息(URL 形状、条数、错误类型),采集内容先经 [TextRedactor] 处理再落盘。
 * - 单线程执行器串行追加写入。
 * - 所有写入可整体开关(SharedPreferences 里的 journal_enabled),关掉后 [getSink] 一律返回空。
 */
object CaptureDiagnostics {

    /**
     * loadSnapshot keeps only this many of the newest parsed events, so all counts, streaks and
     * last-success times describe that window, not the whole journal.
     */
    private const val MAX_JOURNAL_ENTRIES = 4000

    /** 当前系统版本、设备型号与生成时间,用于报告页头。 */
    val diagnosticsDeviceInfo: DiagnosticsEnvironment
        get() = DiagnosticsEnvironment(
            androidRelease = Build.VERSION.RELEASE.orEmpty(),
            deviceModel = "${Build.MANUFACTURER.orEmpty()} ${Build.MODEL.orEmpty()}".trim(),
            generatedAt = System.currentTimeMillis()
        )

    /**
     * 逐平台算出健康状态:近期连续失败、从未成功、宿主版本变化、空结果过多、长期无成功,其余为正常。
     */
    fun platformStates(snapshot: FunnelSnapshot): LinkedHashMap<String, HealthState> {
        // One clock reading is shared by every row, so all platforms in a call are judged against
        // the same moment.
        val now = System.currentTimeMillis()
        // associateTo into a LinkedHashMap keeps the snapshot's row order, which loadSnapshot has
        // already sorted by last attempt.
        return snapshot.platforms.associateTo(LinkedHashMap()) { row ->
            val lastFailureAt = row.lastFailureAt
            // A failure counts as recent when it is at most FAILURE_WINDOW_MS old, with the
            // boundary included; a null lastFailureAt is never recent.
            val failedRecently = lastFailureAt != null && now - lastFailureAt <= FAILURE_WINDOW_MS
            val counts = row.counts
            val lastSuccessAt = row.lastSuccessAt
            // The first branch covers platforms with no success in the loaded window. Example: 2
            // recent failures and 5 receipts give NEVER_CAPTURED, while 3 recent failures give
            // FAILING.
            val state = if (lastSuccessAt == null) {
                when {
                    failedRecently && row.consecutiveFailures >= FAILING_STREAK -> HealthState.FAILING
                    // No receipts and no hooked hits means the platform has not been exercised
                    // yet, so this case is reported as OK rather than NEVER_CAPTURED.
                    counts.received <= 0L && counts.hits <= 0L -> HealthState.OK
                    else -> HealthState.NEVER_CAPTURED
                }
            } else if (failedRecently && lastFailureAt!! > lastSuccessAt && row.consecutiveFailures >= FAILING_STREAK) {
                // Here the latest failure must come strictly after the latest success. The !!
                // cannot throw, because failedRecently is only true when lastFailureAt is
                // non-null.
                HealthState.FAILING
            } else {
                // Example: 6 empty parses against 4 with records is empty-heavy; 4 empty against 0
                // with records is not, because it is under EMPTY_HEAVY_MIN.
                val emptyHeavy = counts.parsedEmpty >= EMPTY_HEAVY_MIN && counts.parsedEmpty > counts.parsedWithRecords
                val hostVersion = row.hostVersion
                val versionAtLastSuccess = row.versionAtLastSuccess
                when {
                    // This check comes before the empty and stale checks, so a version change
                    // hides them even when they also hold. Both versions must be non-blank for it
                    // to fire.
                    !hostVersion.isNullOrBlank() && !versionAtLastSuccess.isNullOrBlank() &&
                        hostVersion != versionAtLastSuccess -> HealthState.VERSION_CHANGED
                    emptyHeavy -> HealthState.EMPTY_HEAVY
                    // STALE needs an old success and recent activity. Example: success 8 days ago
                    // with an attempt yesterday gives STALE; if the last attempt was also 8 days
                    // ago the row stays OK.
                    now - lastSuccessAt > STALE_AFTER_MS && now - row.lastAttemptAt <= STALE_AFTER_MS -> HealthState.STALE
                    else -> HealthState.OK
                }
            }
            row.platform to state
        }
    }

    /**
     * 查询宿主的版本号并按包名缓存。包名为空时返回空串;查询失败按空串处理。
     */
    val packageVersionCache = ConcurrentHashMap<String, String>()

    /**
     * Cache hits return at once. A lookup that throws or has no versionName caches an empty
     * string, so that package is not queried again for the life of the process.
     */
    fun getAppVersion(context: Context, packageName: String): String {
        if (packageName.isBlank()) return ""
        packageVersionCache[packageName]?.let { return it }
        // runCatching turns any package manager error, such as a package that is not installed,
        // into an empty string.
        val version = runCatching { context.packageManager.getPackageInfo(packageName, 0).versionName ?: "" }
            .getOrDefault("")
        // Two threads may miss the cache together and both query; they store the same kind of
        // value, so the later write only replaces it.
        packageVersionCache[packageName] = version
        return version
    }

    /**
     * Guards init so that only the first caller sets up the context, the flag and the journal
     * file.
     */
    val initialized = AtomicBoolean(false)

    /**
     * A single worker thread means journal appends from all record calls run one at a time, in the
     * order they were submitted.
     */
    val executor = Executors.newSingleThreadExecutor(CaptureThreadFactory())

    /**
     * Set once by init and read from any caller thread, hence volatile.
     */
    @Volatile
    var appContext: Context? = null

    @Volatile
    var journal: LogFile? = null

    /**
     * Read from the preferences once in init; a preference change after init does not reach this
     * field through the shown code.
     */
    @Volatile
    var enabled = true

    fun init(context: Context) {
        // compareAndSet lets exactly one call proceed, and later calls with a different context
        // are ignored.
        if (!initialized.compareAndSet(false, true)) return
        // The application context is kept instead of the given one, so holding it in this object
        // does not pin an activity.
        val app = context.applicationContext
        appContext = app
        val flags = app.getSharedPreferences("capture_diagnostics", Context.MODE_PRIVATE)
        enabled = flags.getBoolean("journal_enabled", true)
        journal = LogFile(File(File(app.filesDir, "diagnostics"), "capture_journal.jsonl"))
    }

    /**
     * 解析层落盘:记下解析结果、条数、阶段诊断与样本 URL。诊断文案与 URL 都先脱敏再写入。
     */
    fun recordCapture(
        hostApp: String,
        outcome: CaptureOutcome,
        records: Int,
        diagnostics: List<DiagnosticNote>,
        sampleUrl: String,
    ) {
        // Returns quietly when init has not run or journaling is off, before any JSON or package
        // lookup work is done.
        val sink = getSink() ?: return
        val (context, journal) = sink
        val now = System.currentTimeMillis()

        // The line is built on the caller's thread and only the finished string crosses to the
        // executor, so later changes to the diagnostics list cannot affect it.
        val entry = JsonObject().apply {
            addProperty("v", 1)
            addProperty("k", "cap")
            addProperty("t", now)
            addProperty("h", hostApp)
            // The host version goes through the same cache as getAppVersion and is normalized
            // before it is written.
            addProperty("hv", TextRedactor.normalizeLabel(getAppVersion(context, hostApp)))
            addProperty("o", outcome.code)
            // Negative counts are written as 0, so loadSnapshot never subtracts from
            // capturedRecords.
            addProperty("n", records.coerceAtLeast(0))
            if (diagnostics.isNotEmpty()) {
                val items = JsonArray()
                // At most MAX_DIAGNOSTIC_ENTRIES notes are kept. Each becomes a two-element array
                // of the truncated stage and the redacted message.
                diagnostics.take(MAX_DIAGNOSTIC_ENTRIES).forEach { diag ->
                    items.add(JsonArray().apply {
                        add(TextRedactor.truncate(MAX_STAGE_LENGTH, diag.stage))
                        add(TextRedactor.redact(diag.message))
                    })
                }
                add("d", items)
            }
            // A blank sample URL leaves out the u key entirely instead of writing an empty value.
            if (sampleUrl.isNotBlank()) addProperty("u", TextRedactor.normalizeUrl(sampleUrl))
        }.toString()

        executor.execute { journal.append(entry) }
    }

    /** 转交来的现成日志行:URL 须命中过滤规则,且行本身能解析成事件才写入。 */
    fun recordForwarded(url: String, payload: String) {
        // The cheap URL filter runs before the sink check, and the payload parse runs last, so a
        // rejected URL costs no parsing.
        if (!UrlFilter.matches(url)) return
        val sink = getSink() ?: return
        // The payload is appended as given, so only lines that EventLineParser already accepts can
        // enter the journal, and loadSnapshot can read all of them back.
        if (EventLineParser.parseEventLine(payload) == null) return
        val (_, journal) = sink
        executor.execute { journal.append(payload) }
    }

    /** 应用侧接收到某个宿主的数据。记入日志作为接收层锚点。 */
    fun recordReceived(hostApp: String) {
        // A receipt line carries only the host and its version; loadSnapshot turns it into a
        // received count and a host-version candidate.
        val sink = getSink() ?: return
        val (context, journal) = sink
        val now = System.currentTimeMillis()
        val entry = JsonObject().apply {
            addProperty("v", 1)
            addProperty("k", "recv")
            addProperty("t", now)
            addProperty("h", hostApp)
            addProperty("hv", TextRedactor.normalizeLabel(getAppVersion(context, hostApp)))
        }.toString()
        executor.execute { journal.append(entry) }
    }

    /** 写入层:记下某平台实际写入的记录条数;平台为空或条数不为正时不记。 */
    fun recordWriteStat(records: Int, platform: String) {
        val sink = getSink() ?: return
        // The sink check comes first, so a disabled journal also ignores valid write stats.
        if (platform.isBlank() || records <= 0) return
        val (_, journal) = sink
        val now = System.currentTimeMillis()
        val entry = JsonObject().apply {
            addProperty("v", 1)
            addProperty("k", "wr")
            addProperty("t", now)
            // The host stays blank because loadSnapshot takes a written entry's platform from p,
            // and a blank host keeps it out of the platform's hostApps.
            addProperty("h", "")
            addProperty("p", platform)
            addProperty("n", records)
        }.toString()
        executor.execute { journal.append(entry) }
    }

    /** App.kt's RawData observer: the store it watches and its subscription, changed under [lock]. */
    val lock = Any()

    @Volatile
    var observedStore: BoxStore? = null

    @Volatile
    var subscription: DataSubscription? = null

    @Volatile
    var lastRefreshAt = 0L

    /** Asks DataProcessor for a pass over the RawData rows already in [store]. */
    fun refresh(store: BoxStore) {
        // The time is stamped before the processor call, so it marks when the refresh was
        // requested even if that call runs long or throws.
        lastRefreshAt = System.currentTimeMillis()
        DataProcessor.syncLastProcessedId(store)
    }

    /**
     * Yields the context and journal only when init has set both and journaling is enabled; every
     * record function depends on this null result to stay silent.
     */
    fun getSink(): Pair<Context, LogFile>? {
        val context = appContext ?: return null
        val journal = journal ?: return null
        if (!enabled) return null
        return context to journal
    }

    /** 读出日志并按平台、按天汇总成快照。 */
    fun loadSnapshot(context: Context): FunnelSnapshot {
        // Calling init here lets the snapshot load even if nothing has recorded yet; it does
        // nothing after the first call.
        init(context)
        val entries = journal?.let { file ->
            synchronized(file.lock) {
                val lines = file.readAllLines()
                if (lines.isEmpty()) {
                    emptyList<JournalEvent>()
                } else {
                    // Lines that fail to parse are dropped. The rest are ordered by time, and the
                    // newest MAX_JOURNAL_ENTRIES are kept.
                    lines
                        .mapNotNull { EventLineParser.parseEventLine(it) }
                        .sortedBy { it.timestamp }
                        .takeLast(MAX_JOURNAL_ENTRIES)
                }
            }
        }.orEmpty()
        val config = ReportConfig(zone = ZoneId.systemDefault())
        // An empty or unreadable journal yields a zeroed snapshot with since and until at 0, which
        // writeReport still renders.
        if (entries.isEmpty()) {
            return FunnelSnapshot(
                since = 0L,
                until = 0L,
                totals = FunnelCounts(),
                platforms = emptyList(),
                days = emptyList(),
                entryCount = 0
            )
        }

        val sorted = entries.sortedBy { it.timestamp }
        val platforms = LinkedHashMap<String, PlatformAccumulator>()
        val days = LinkedHashMap<String, DayAccumulator>()
        // Starts at Long.MAX_VALUE so that the first event always lowers it.
        var earliest = Long.MAX_VALUE
        var latest = 0L
        for (event in sorted) {
            // Bounds are widened before the blank-platform skip, so the time window and entryCount
            // include events that count toward no platform.
            earliest = minOf(earliest, event.timestamp)
            latest = maxOf(latest, event.timestamp)
            // Written entries name their platform directly; every other event maps its host app
            // through the report config.
            val platform = if (event is WrittenEntry) event.platform else config.platformOf(event.hostApp)
            if (platform.isBlank()) continue

            // A new accumulator starts at this event's time, and later events only widen firstAt
            // and lastAt.
            val acc = platforms.getOrPut(platform) { PlatformAccumulator(config, platform, event.timestamp) }
            if (event.hostApp.isNotBlank()) acc.hostApps.add(event.hostApp)
            acc.firstAt = minOf(acc.firstAt, event.timestamp)
            acc.lastAt = maxOf(acc.lastAt, event.timestamp)
            when (event) {
                is ReceivedEntry -> {
                    acc.counts = acc.counts.copy(received = acc.counts.received + 1L)
                    val version = event.hostVersion
                    val at = event.timestamp
                    // The newest non-blank receipt version wins; ties on time let the later line
                    // replace the earlier one.
                    if (version.isNotBlank() && (acc.hostVersion == null || at >= acc.hostVersionAt)) {
                        acc.hostVersion = version
                        acc.hostVersionAt = maxOf(acc.hostVersionAt, at)
                    }
                }
                is WrittenEntry -> {
                    // Only written entries add to writtenRecords, so this total can differ from
                    // capturedRecords counted by the parser.
                    acc.counts = acc.counts.copy(writtenRecords = acc.counts.writtenRecords + event.records)
                }
                is FrameEntry -> {
                    // Frame entries carry counts already tallied by the hook side, and each field
                    // is added as is.
                    val counts = acc.counts
                    val tally = event.tally
                    acc.counts = counts.copy(
                        hits = counts.hits + tally.hits,
                        queued = counts.queued + tally.queued,
                        wrongContentType = counts.wrongContentType + tally.wrongContentType,
                        emptyBody = counts.emptyBody + tally.emptyBody,
                        writeFailures = counts.writeFailures + tally.writeFailures
                    )
                }
                is CaptureEntry -> {
                    val meta = event.meta
                    val at = meta.timestamp
                    // Uses the same newest-wins rule as receipts, so a parse event and a receipt
                    // can each supply the platform's current host version.
                    if (meta.hostVersion.isNotBlank() && (acc.hostVersion == null || at >= acc.hostVersionAt)) {
                        acc.hostVersion = meta.hostVersion
                        acc.hostVersionAt = maxOf(acc.hostVersionAt, at)
                    }
                    val outcome = meta.outcome
                    val records = meta.records
                    val counts = acc.counts
                    // Each outcome raises exactly one counter, and only persisted and partial
                    // results add to capturedRecords.
                    acc.counts = when (outcome) {
                        CaptureOutcome.PERSISTED -> counts.copy(
                            parsedWithRecords = counts.parsedWithRecords + 1L,
                            capturedRecords = counts.capturedRecords + records
                        )
                        CaptureOutcome.EMPTY -> counts.copy(parsedEmpty = counts.parsedEmpty + 1L)
                        CaptureOutcome.PARTIAL -> counts.copy(
                            parsedPartial = counts.parsedPartial + 1L,
                            capturedRecords = counts.capturedRecords + records
                        )
                        CaptureOutcome.FAILED -> counts.copy(parseFailed = counts.parseFailed + 1L)
                        CaptureOutcome.SKIPPED -> counts.copy(skipped = counts.skipped + 1L)
                    }
                    // && binds tighter than ||, so this reads as PERSISTED, or PARTIAL with at
                    // least one record. A partial result with zero records is not a success.
                    if (outcome == CaptureOutcome.PERSISTED || outcome == CaptureOutcome.PARTIAL && records > 0) {
                        val lastSuccessAt = acc.lastSuccessAt
                        if (lastSuccessAt == null || at >= lastSuccessAt) {
                            acc.lastSuccessAt = at
                            // A blank version keeps the one from the previous success, so
                            // VERSION_CHANGED compares against the last known version.
                            acc.versionAtLastSuccess = meta.hostVersion.ifBlank { acc.versionAtLastSuccess }
                            // A success resets the streak. Example: FAILED, FAILED, PERSISTED,
                            // FAILED leaves consecutiveFailures at 1.
                            acc.consecutiveFailures = 0L
                        }
                    }
                    if (outcome == CaptureOutcome.FAILED) {
                        acc.lastFailureAt = maxOf(acc.lastFailureAt ?: 0L, at)
                        acc.consecutiveFailures += 1L
                        // Failed and partial results both add to the failure signatures, but only
                        // failures lengthen the streak and move lastFailureAt.
                        acc.recordFailure(meta)
                    } else if (outcome == CaptureOutcome.PARTIAL) {
                        acc.recordFailure(meta)
                    }
                }
            }

            // The day key is the event time formatted in the system zone, so the same journal can
            // bucket differently on a device in another zone.
            val date = config.dayFormatter.format(Instant.ofEpochMilli(event.timestamp).atZone(config.zone))
            val bucket = days.getOrPut(date) { DayAccumulator() }
            when (event) {
                is ReceivedEntry -> {
                    bucket.received += 1L
                }
                is WrittenEntry -> {
                    bucket.writtenRecords += event.records.toLong()
                }
                is CaptureEntry -> {
                    // Days count only hard failures; partial and empty results do not appear in
                    // the day table.
                    if (event.meta.outcome == CaptureOutcome.FAILED) bucket.failed += 1L
                }
                is FrameEntry -> Unit
            }
        }

        // Platform rows are ordered by most recent activity, with the name breaking ties. Each
        // row's failures are ordered by count, then stage, and capped at config.maxFailures.
        val rows = platforms.values.map { acc ->
            PlatformRecord(
                platform = acc.platform,
                hostApps = acc.hostApps.toSet(),
                counts = acc.counts,
                firstSeenAt = acc.firstAt,
                lastAttemptAt = acc.lastAt,
                lastSuccessAt = acc.lastSuccessAt,
                lastFailureAt = acc.lastFailureAt,
                consecutiveFailures = acc.consecutiveFailures,
                hostVersion = acc.hostVersion,
                versionAtLastSuccess = acc.versionAtLastSuccess,
                failures = acc.failures.values
                    .sortedWith(compareByDescending<FailureSignature> { it.count }.thenBy { it.stage })
                    .take(config.maxFailures)
            )
        }.sortedWith(compareByDescending<PlatformRecord> { it.lastAttemptAt }.thenBy { it.platform })

        // Totals are summed from the finished rows, so events skipped for a blank platform add
        // nothing here.
        var totals = FunnelCounts()
        for (row in rows) {
            val c = row.counts
            totals = FunnelCounts(
                hits = totals.hits + c.hits,
                queued = totals.queued + c.queued,
                wrongContentType = totals.wrongContentType + c.wrongContentType,
                emptyBody = totals.emptyBody + c.emptyBody,
                writeFailures = totals.writeFailures + c.writeFailures,
                received = totals.received + c.received,
                parsedWithRecords = totals.parsedWithRecords + c.parsedWithRecords,
                parsedEmpty = totals.parsedEmpty + c.parsedEmpty,
                parsedPartial = totals.parsedPartial + c.parsedPartial,
                parseFailed = totals.parseFailed + c.parseFailed,
                skipped = totals.skipped + c.skipped,
                capturedRecords = totals.capturedRecords + c.capturedRecords,
                writtenRecords = totals.writtenRecords + c.writtenRecords
            )
        }

        // Day rows are sorted by the formatted date string, not by a parsed date.
        val dayRows = days.entries.sortedBy { it.key }.map { (date, day) ->
            DayBucket(
                received = day.received,
                writtenRecords = day.writtenRecords,
                failed = day.failed,
                date = date
            )
        }

        return FunnelSnapshot(
            since = if (earliest == Long.MAX_VALUE) 0L else earliest,
            until = latest,
            totals = totals,
            platforms = rows,
            days = dayRows,
            entryCount = sorted.size
        )
    }

    /**
     * 把诊断包(report.md、report.json 与最近的日志行)打成 ZIP 写入 [out]。
     * 先在缓存目录生成临时文件,复制完成后删除。
     */
    @Throws(IOException::class)
    fun writeReport(
        context: Context,
        out: OutputStream,
        snapshot: FunnelSnapshot,
        health: Map<String, HealthState>,
    ) {
        // writeReport works from the snapshot and health map it is given; init only ensures the
        // journal file is set for the raw tail added at the end.
        init(context)
        val env = diagnosticsDeviceInfo
        val zone = ZoneId.systemDefault()
        val builder = StringBuilder("# 采集诊断报告\n\n")
        builder.append("生成时间：" + ReportFormatter.formatTime(zone, env.generatedAt))
        builder.append('\n')
        val deviceModel = env.deviceModel
        // The version and model line is left out when both are blank; each part that is still
        // blank after trimming is dropped before joining.
        if (APP_VERSION.isNotBlank() || deviceModel.isNotBlank()) {
            val parts = listOf("小茵记录 $APP_VERSION".trim(), "Android ${env.androidRelease}".trim(), deviceModel)
                .filter { it.isNotBlank() }
            builder.append(parts.joinToString(" · "))
            builder.append('\n')
        }
        builder.append(
            "日志区间：${ReportFormatter.formatTime(zone, snapshot.since)} → " +
                "${ReportFormatter.formatTime(zone, snapshot.until)}（${snapshot.entryCount} 条事件）"
        )
        builder.append("\n\n## 一、总览\n\n| 阶段 | 数量 |\n|---|---|\n")
        val c = snapshot.totals
        builder.append("| 命中目标请求 | ${c.hits} |")
        builder.append('\n')
        builder.append("| 写入采集队列 | ${c.queued} |")
        builder.append('\n')
        builder.append("| 应用侧接收 | ${c.received} |")
        builder.append('\n')
        builder.append("| 解析成功（有记录） | ${c.parsedWithRecords} |")
        builder.append('\n')
        builder.append("| 解析成功但为空 | ${c.parsedEmpty} |")
        builder.append('\n')
        builder.append("| 解析部分成功 | ${c.parsedPartial} |")
        builder.append('\n')
        builder.append("| 解析失败 | ${c.parseFailed} |")
        builder.append('\n')
        builder.append("| 按录音模式跳过 | ${c.skipped} |")
        builder.append('\n')
        builder.append("| 实际写入记录 | ${c.writtenRecords} 条 |")
        builder.append("\n\n## 二、损耗位置\n\n| 位置 | 数量 | 常见原因 |\n|---|---|---|\n")
        // Differences are clamped at zero. Example: 10 hits and 12 queued prints 0 rather than -2.
        builder.append(
            "| 命中→入队 | ${(c.hits - c.queued).coerceAtLeast(0L)} | 内容类型不是 JSON/文本、响应体为空、写盘失败（其中 " +
                "${c.wrongContentType} 次内容类型不符、${c.emptyBody} 次空 body、${c.writeFailures} 次写盘失败） |"
        )
        builder.append('\n')
        builder.append(
            "| 入队→接收 | ${(c.queued - c.received).coerceAtLeast(0L)} | Binder/ContentProvider 传输失败，或计数帧还没回传 |"
        )
        builder.append('\n')
        builder.append("| 接收→解析 | ${c.unparsed()} | 尚未轮到解析（正常积压），也可能是解析器没有匹配到这个 URL |")
        builder.append("\n\n")

        val platforms = snapshot.platforms
        if (platforms.isNotEmpty()) {
            builder.append(
                "## 三、各平台状态\n\n| 平台 | 状态 | 命中 | 接收 | 入库捕获 | 写入记录 | 空结果 | 失败 | 最后成功 | 最后活动 | 宿主版本 |\n" +
                    "|---|---|---|---|---|---|---|---|---|---|---|\n"
            )
            for (row in platforms) {
                // A platform missing from the health map is shown as OK, the same fallback used in
                // the issue list and the JSON.
                val state = health[row.platform] ?: HealthState.OK
                val rc = row.counts
                builder.append(
                    "| ${row.platform} | ${ReportFormatter.stateLabel(state)} | ${rc.hits} | ${rc.received} | " +
                        "${rc.parsedWithRecords} | ${rc.writtenRecords} | ${rc.parsedEmpty} | ${rc.parseFailed} | " +
                        "${ReportFormatter.formatTime(zone, row.lastSuccessAt)} | " +
                        "${ReportFormatter.formatTime(zone, row.lastAttemptAt)} | ${row.hostVersion ?: "—"} |"
                )
                builder.append('\n')
            }
            builder.append('\n')
        }

        // 状态不正常或有失败记录的平台才进入问题段
        val issues = platforms.mapNotNull { row ->
            val state = health[row.platform] ?: HealthState.OK
            // A platform graded OK still appears here when it has failure signatures, for example
            // from partial parses.
            if (state != HealthState.OK || row.failures.isNotEmpty()) row to state else null
        }
        builder.append("## 四、需要处理的问题\n\n")
        if (issues.isEmpty()) {
            builder.append("没有发现异常。\n\n")
        } else {
            for ((row, state) in issues) {
                builder.append("### ${row.platform} — ${ReportFormatter.stateLabel(state)}")
                builder.append('\n')
                val rc = row.counts
                when (state) {
                    HealthState.FAILING -> {
                        builder.append("- 最近连续失败 ${row.consecutiveFailures} 次。")
                        builder.append('\n')
                    }
                    HealthState.NEVER_CAPTURED -> {
                        builder.append(
                            "- 有 ${rc.hits} 次命中、${rc.received} 次接收，但没有任何一次写入成功。" +
                                "先确认宿主是否在 LSPosed 作用域内，以及宿主包名是否被 IndexRecordModule 覆盖。"
                        )
                        builder.append('\n')
                    }
                    HealthState.VERSION_CHANGED -> {
                        val before = row.versionAtLastSuccess ?: "未知"
                        val now = row.hostVersion ?: "未知"
                        builder.append("- 最后一次成功时宿主版本是 $before，现在是 $now。接口结构很可能随升级变了。")
                        builder.append('\n')
                    }
                    HealthState.EMPTY_HEAVY -> {
                        builder.append(
                            "- ${rc.parsedEmpty} 次解析成功但一条都没取到，占 ${rc.received} 次接收的多数。" +
                                "通常是字段改名或列表结构变化。"
                        )
                        builder.append('\n')
                    }
                    HealthState.STALE -> {
                        builder.append("- 最后一次成功在 ${ReportFormatter.formatTime(zone, row.lastSuccessAt)}，之后一直有活动。")
                        builder.append('\n')
                    }
                    HealthState.OK -> Unit
                }
                for (failure in row.failures) {
                    builder.append("- `${failure.stage}` ×${failure.count}：${failure.message}")
                    builder.append('\n')
                }
                if (row.hostApps.isNotEmpty()) {
                    builder.append("- 宿主包名：" + row.hostApps.joinToString(", "))
                    builder.append('\n')
                }
                builder.append('\n')
            }
        }

        if (snapshot.days.isNotEmpty()) {
            builder.append("## 五、按天统计\n\n| 日期 | 接收 | 写入记录 | 失败 |\n|---|---|---|---|\n")
            // The days are in ascending order, so takeLast shows the most recent DAYS_IN_REPORT
            // days.
            for (day in snapshot.days.takeLast(DAYS_IN_REPORT)) {
                builder.append("| ${day.date} | ${day.received} | ${day.writtenRecords} | ${day.failed} |")
                builder.append('\n')
            }
            builder.append('\n')
        }

        val report = builder.append(
            "## 六、怎么读这份报告\n\n" +
                "- **命中→入队**：Hook 看见了目标请求，但没交出去。差值为 0 说明 Hook 侧正常；差值大说明过滤条件过严或写盘失败。\n" +
                "- **入队→接收**：宿主进程已经落盘，应用进程没收到。差值大说明跨进程同步链路断了。\n" +
                "- **接收→解析**：差值大可能是正常积压（多刷一会儿就消化），也可能解析器不认识这个 URL。\n" +
                "- **空结果**：解析不报错但拿不到条目。单个偶发正常，成规模就是平台改字段的信号。\n" +
                "- 报告里的链接只保留域名和无语义路径段，数字 ID 已替换为 `#`，不含正文与作者信息。\n"
        ).append(
            "- 判定阈值：连续失败 ≥ 3 次（${FAILURE_WINDOW_MS / 3_600_000} 小时内）；空结果 ≥ 5 次且多于成功次数；" +
                "${STALE_AFTER_MS / 86_400_000} 天无成功视为长期无成功。"
        ).append("\n\n").toString()

        // A second environment reading, so the JSON generatedAt can be a few milliseconds later
        // than the time shown in the Markdown.
        val jsonEnv = diagnosticsDeviceInfo
        val root = JsonObject().apply {
            addProperty("format", "index_record_diagnostics")
            addProperty("version", 1)
            addProperty("generatedAt", jsonEnv.generatedAt)
            addProperty("appVersion", APP_VERSION)
            addProperty("androidRelease", jsonEnv.androidRelease)
            addProperty("deviceModel", jsonEnv.deviceModel)
            add("window", JsonObject().apply {
                addProperty("since", snapshot.since)
                addProperty("until", snapshot.until)
                addProperty("entries", snapshot.entryCount)
            })
            add("totals", ReportFormatter.countsJson(snapshot.totals))
            val platformArray = JsonArray()
            for (row in snapshot.platforms) {
                val item = JsonObject()
                item.addProperty("platform", row.platform)
                val state = health[row.platform] ?: HealthState.OK
                item.addProperty("state", state.name)
                // addProperty with a null String writes a JSON null, so rows without a version or
                // success keep the key.
                item.addProperty("hostVersion", row.hostVersion)
                item.addProperty("versionAtLastSuccess", row.versionAtLastSuccess)
                item.addProperty("lastSuccessAt", row.lastSuccessAt)
                item.addProperty("lastFailureAt", row.lastFailureAt)
                item.addProperty("lastAttemptAt", row.lastAttemptAt)
                val hostApps = JsonArray()
                for (hostApp in row.hostApps) {
                    hostApps.add(hostApp)
                }
                item.add("hostApps", hostApps)
                item.add("counts", ReportFormatter.countsJson(row.counts))
                val failures = JsonArray()
                for (failure in row.failures) {
                    val failureJson = JsonObject()
                    failureJson.addProperty("stage", failure.stage)
                    failureJson.addProperty("message", failure.message)
                    failureJson.addProperty("count", failure.count)
                    failures.add(failureJson)
                }
                item.add("failures", failures)
                platformArray.add(item)
            }
            add("platforms", platformArray)
            val dayArray = JsonArray()
            for (day in snapshot.days) {
                val dayJson = JsonObject()
                dayJson.addProperty("date", day.date)
                dayJson.addProperty("received", day.received)
                dayJson.addProperty("writtenRecords", day.writtenRecords)
                dayJson.addProperty("failed", day.failed)
                dayArray.add(dayJson)
            }
            add("days", dayArray)
        }
        val json = root.toString()

        // The journal tail is the raw lines, including ones loadSnapshot could not parse, capped
        // at the newest MAX_JOURNAL_LINES.
        val journalText = journal?.let { file ->
            synchronized(file.lock) {
                file.readAllLines()
            }.takeLast(MAX_JOURNAL_LINES)
        }.orEmpty()

        // The bundle goes to a fixed name in the cache directory, so each export overwrites the
        // previous temporary file.
        val tmp = File(context.cacheDir, "diagnostics_bundle.zip")
        tmp.parentFile?.mkdirs()
        try {
            // use closes the zip before the copy below, which writes the ZIP central directory so
            // the copied file is complete.
            ZipOutputStream(BufferedOutputStream(FileOutputStream(tmp), 8192)).use { zip ->
                zip.putNextEntry(ZipEntry("report.md"))
                zip.write(report.toByteArray(StandardCharsets.UTF_8))
                zip.closeEntry()

                zip.putNextEntry(ZipEntry("report.json"))
                zip.write(json.toByteArray(StandardCharsets.UTF_8))
                zip.closeEntry()

                zip.putNextEntry(ZipEntry("capture_journal.jsonl"))
                // postfix ends the file with a newline; an empty journal yields a file holding
                // just that newline.
                zip.write(journalText.joinToString("\n", postfix = "\n").toByteArray(StandardCharsets.UTF_8))
                zip.closeEntry()
            }
        } catch (e: IOException) {
            // Only errors while building the ZIP are wrapped with this message; errors while
            // copying to out propagate unchanged.
            throw IOException("无法写入诊断包", e)
        }
        try {
            // The caller keeps ownership of out: it is flushed but not closed, and the temporary
            // file is deleted even when the copy fails.
            tmp.inputStream().use { inp -> inp.copyTo(out); out.flush() }
        } finally {
            tmp.delete()
        }
    }

    private const val APP_VERSION = "0.11.0"

    /** 诊断包里附带的日志行数上限。 */
    private const val MAX_JOURNAL_LINES = 400

    /** 解析层每条记录最多保留的诊断条数。 */
    private const val MAX_DIAGNOSTIC_ENTRIES = 8

    /** 诊断阶段名的截断长度。 */
    private const val MAX_STAGE_LENGTH = 48

    /** 报告“按天统计”段展示的天数。 */
    private const val DAYS_IN_REPORT = 14

    /** 判定“连续失败”时只看这段时间内的失败。 */
    private const val FAILURE_WINDOW_MS = 86_400_000L

    /** 超过这段时间没有成功视为长期无成功。 */
    private const val STALE_AFTER_MS = 604_800_000L

    /**
     * Minimum consecutive failures, all within FAILURE_WINDOW_MS, before platformStates reports
     * FAILING.
     */
    private const val FAILING_STREAK = 3L

    /**
     * Minimum empty parses before a platform can be graded EMPTY_HEAVY, and then only when they
     * outnumber parses with records.
     */
    private const val EMPTY_HEAVY_MIN = 5L
}
