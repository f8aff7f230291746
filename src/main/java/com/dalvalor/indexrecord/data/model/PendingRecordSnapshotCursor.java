/*
 * Writes PendingRecordSnapshot objects into ObjectBox through a native cursor handle. Property ids
 * are read once from PendingRecordSnapshot_ into static fields. put() sends the three strings and
 * two longs in a single collect313311 call and copies the returned id back into the entity. The
 * nested Factory is the cursor factory that PendingRecordSnapshot_ exposes.
 */
package com.dalvalor.indexrecord.data.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * ObjectBox 生成的 Cursor
 */
public final class PendingRecordSnapshotCursor extends Cursor<PendingRecordSnapshot> {
  /**
   * Shared getter from PendingRecordSnapshot_, which reads the id directly from the entity.
   */
  private static final PendingRecordSnapshot_.PendingRecordSnapshotIdGetter ID_GETTER = PendingRecordSnapshot_.__ID_GETTER;

  private static final int __ID_key = PendingRecordSnapshot_.key.id;
  private static final int __ID_platformId = PendingRecordSnapshot_.platformId.id;
  private static final int __ID_captureTime = PendingRecordSnapshot_.captureTime.id;
  private static final int __ID_recordJson = PendingRecordSnapshot_.recordJson.id;
  private static final int __ID_createdAt = PendingRecordSnapshot_.createdAt.id;

  @Override
  public long getId(PendingRecordSnapshot entity) {
    return ID_GETTER.getId(entity);
  }

  @Override
  public long put(PendingRecordSnapshot entity) {
    String key = entity.getKey();
    // A null string is sent with property id 0, the same marker used for the unused slots at the
    // end of the call, so no value is written for it.
    int __id1 = key != null ? __ID_key : 0;
    String platformId = entity.getPlatformId();
    int __id2 = platformId != null ? __ID_platformId : 0;
    String recordJson = entity.getRecordJson();
    int __id3 = recordJson != null ? __ID_recordJson : 0;
    // PUT_FLAG_FIRST | PUT_FLAG_COMPLETE makes this one call the whole put. entity.getId() tells
    // ObjectBox which row to write, and the call returns the id of the row it wrote.
    long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
            __id1, key,
            __id2, platformId,
            __id3, recordJson,
            0, null,
            __ID_captureTime, entity.getCaptureTime(),
            __ID_createdAt, entity.getCreatedAt(),
            0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
    // Storing the returned id lets a later put of the same object reach the same row.
    entity.setId(__assignedId);
    return __assignedId;
  }

  public PendingRecordSnapshotCursor(Transaction tx, long cursor, BoxStore boxStore) {
    // The native handle goes to the superclass and is read back as the inherited cursor field in
    // put.
    super(tx, cursor, PendingRecordSnapshot_.__INSTANCE, boxStore);
  }

  @Internal
  public static final class Factory implements CursorFactory<PendingRecordSnapshot> {
    @Override
    public Cursor<PendingRecordSnapshot> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
      return new PendingRecordSnapshotCursor(tx, cursor, boxStore);
    }
  }
}
