/*
 * Wipes a SearchIndexer's index state, as a two-argument coroutine body that runs synchronously.
 * It first empties three database tables in one transaction. It then recreates an empty vector
 * index under that index's write lock, resets the file store, forces paused to false and publishes
 * state. The order matters: if the SQL step throws, nothing after it runs, so the vector index and
 * file store are left untouched.
 */
package app.search;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.MutableStateFlow;

import com.dalvalor.indexrecord.search.UsearchNative;

import java.io.File;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class ResetIndexCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SearchIndexer store;

    public ResetIndexCoroutine(SearchIndexer searchIndexer,
                               Continuation continuation) {
        super(2, continuation);
        this.store = searchIndexer;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ResetIndexCoroutine(store, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ResetIndexCoroutine resetIndexCoroutine = (ResetIndexCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        // The result of invokeSuspend is discarded and Unit is returned directly, so failures
        // surface only as thrown exceptions.
        resetIndexCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        RecordIndexDatabase recordIndexDatabase = this.store.repository;
        // Holding the database lock for the whole transaction keeps any other code that
        // synchronises on it waiting until commit or rollback. BEGIN IMMEDIATE takes SQLite's
        // write lock up front, so the three deletes and the commit are applied together or not at
        // all.
        synchronized (recordIndexDatabase.lock) {
            RecordIndexDatabase.execSql(recordIndexDatabase.connection, "BEGIN IMMEDIATE;");
            try {
                RecordIndexDatabase.execSql(recordIndexDatabase.connection, "DELETE FROM records_fts;");
                RecordIndexDatabase.execSql(recordIndexDatabase.connection, "DELETE FROM record_index_state;");
                RecordIndexDatabase.execSql(recordIndexDatabase.connection, "DELETE FROM image_index_state;");
                RecordIndexDatabase.execSql(recordIndexDatabase.connection, "COMMIT;");
            } catch (Throwable th) {
                try {
                    // A failing ROLLBACK is ignored, so the exception rethrown is the original
                    // one.
                    RecordIndexDatabase.execSql(recordIndexDatabase.connection, "ROLLBACK;");
                } catch (Throwable th2) {
                }
                throw th;
            }
        }
        UsearchIndex usearchIndex = this.store.embedder;
        File file = usearchIndex.file;
        ReentrantReadWriteLock reentrantReadWriteLock = usearchIndex.lock;
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        int i2 = 0;
        // Read holds are released so the write lock can be taken, and restored afterwards.
        int readHoldCount = reentrantReadWriteLock.getWriteHoldCount() == 0 ? reentrantReadWriteLock.getReadHoldCount() : 0;
        int i3 = 0;
        while (true) {
            if (i3 >= readHoldCount) {
                break;
            }
            readLock.unlock();
            i3++;
        }
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        try {
            long j = usearchIndex.nativeHandle;
            // A zero handle means no native index is open. Zeroing the handle right after destroy
            // means that if nativeCreate throws, the field holds 0 rather than a freed handle.
            if (j != 0) {
                UsearchNative.INSTANCE.nativeDestroy(j);
                usearchIndex.nativeHandle = 0L;
            }
            if (file.exists()) {
                file.delete();
            }
            File file2 = new File(file.getParentFile(), file.getName() + ".tmp");
            if (file2.exists()) {
                file2.delete();
            }
            usearchIndex.nativeHandle = UsearchNative.INSTANCE.nativeCreate(768L, "cos", "f16", 1024L, 16L, 128L, 64L);
            usearchIndex.dirty = false;
        } finally {
            // The read holds are taken back before the write lock is released.
            // ReentrantReadWriteLock allows this downgrade, so the thread's read hold count
            // returns to its value on entry even if index recreation threw.
            while (i2 < readHoldCount) {
                readLock.lock();
                i2++;
            }
            writeLock.unlock();
        }
        // These steps run only after both the database and the vector index have been cleared.
        // publishState runs last, so it sees the reset store and the unpaused flag.
        this.store.fileStore.reset();
        MutableStateFlow<Boolean> stateFlow = this.store.paused;
        Boolean bool = Boolean.FALSE;
        stateFlow.setValue(bool);
        this.store.publishState();
        return Unit.INSTANCE;
    }
}
