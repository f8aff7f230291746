/*
 * Writes RecordSnapshot objects to ObjectBox. Because this entity has four strings, put() splits
 * the write into two native calls on the same cursor handle. The first call carries the four
 * strings and opens the put; the second carries captureTime and legacy, closes the put and returns
 * the id, which is copied into the entity. The nested Factory builds these cursors for
 * RecordSnapshot_.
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
public final class RecordSnapshotCursor extends Cursor<RecordSnapshot> {
  private static final RecordSnapshot_.RecordSnapshotIdGetter ID_GETTER = RecordSnapshot_.__ID_GETTER;

  private static final int __ID_key = RecordSnapshot_.key.id;
  private static final int __ID_platform = RecordSnapshot_.platform.id;
  private static final int __ID_identityId = RecordSnapshot_.identityId.id;
  private static final int __ID_captureTime = RecordSnapshot_.captureTime.id;
  private static final int __ID_legacy = RecordSnapshot_.legacy.id;
  private static final int __ID_recordJson = RecordSnapshot_.recordJson.id;

  @Override
  public long getId(RecordSnapshot entity) {
    return ID_GETTER.getId(entity);
  }

  @Override
  public long put(RecordSnapshot entity) {
    String key = entity.getKey();
    int __id1 = key != null ? __ID_key : 0;
    String platform = entity.getPlatform();
    int __id2 = platform != null ? __ID_platform : 0;
    String identityId = entity.getIdentityId();
    int __id3 = identityId != null ? __ID_identityId : 0;
    String recordJson = entity.getRecordJson();
    // recordJson takes the fourth string slot of the first call. Like the other strings, a null
    // value is sent with id 0.
    int __id6 = recordJson != null ? __ID_recordJson : 0;
    // This call carries only PUT_FLAG_FIRST and a 0L id. The put is not finished until the next
    // call, so the two calls must stay in this order.
    collect400000(cursor, 0L, PUT_FLAG_FIRST,
            __id1, key,
            __id2, platform,
            __id3, identityId,
            __id6, recordJson);
    // The real entity id and PUT_FLAG_COMPLETE go with this second call, whose return value is the
    // id to keep. The two 0 pairs are unused long slots.
    long __assignedId = collect004000(cursor, entity.getId(), PUT_FLAG_COMPLETE,
            __ID_captureTime, entity.getCaptureTime(),
            __ID_legacy, entity.getLegacy() ? 1L : 0L,
            0, 0L,
            0, 0L);
    entity.setId(__assignedId);
    return __assignedId;
  }

  public RecordSnapshotCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, RecordSnapshot_.__INSTANCE, boxStore);
  }

  @Internal
  public static final class Factory implements CursorFactory<RecordSnapshot> {
    @Override
    public Cursor<RecordSnapshot> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
      return new RecordSnapshotCursor(tx, cursor, boxStore);
    }
  }
}
