/*
 * Writes RawData objects to ObjectBox. put() sends url, json and hostApp as strings and timestamp
 * and isParsed as longs in one collect313311 call, then copies the returned id into the entity.
 * Property ids come from RawData_ static fields, and the nested Factory is the cursor factory that
 * RawData_ hands out.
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
public final class RawDataCursor extends Cursor<RawData> {
  private static final RawData_.RawDataIdGetter ID_GETTER = RawData_.__ID_GETTER;

  private static final int __ID_url = RawData_.url.id;
  private static final int __ID_json = RawData_.json.id;
  private static final int __ID_hostApp = RawData_.hostApp.id;
  private static final int __ID_timestamp = RawData_.timestamp.id;
  private static final int __ID_isParsed = RawData_.isParsed.id;

  @Override
  public long getId(RawData entity) {
    return ID_GETTER.getId(entity);
  }

  @Override
  public long put(RawData entity) {
    String url = entity.getUrl();
    // Null strings are paired with id 0, like the unused slots, so they are skipped.
    int __id1 = url != null ? __ID_url : 0;
    String json = entity.getJson();
    int __id2 = json != null ? __ID_json : 0;
    String hostApp = entity.getHostApp();
    int __id3 = hostApp != null ? __ID_hostApp : 0;
    // The boolean isParsed travels in a long slot as 1 or 0, and this single call both starts and
    // completes the put.
    long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
            __id1, url,
            __id2, json,
            __id3, hostApp,
            0, null,
            __ID_timestamp, entity.getTimestamp(),
            __ID_isParsed, entity.isParsed() ? 1L : 0L,
            0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
    // The returned id is written back so the object refers to its stored row.
    entity.setId(__assignedId);
    return __assignedId;
  }

  public RawDataCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, RawData_.__INSTANCE, boxStore);
  }

  @Internal
  public static final class Factory implements CursorFactory<RawData> {
    @Override
    public Cursor<RawData> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
      return new RawDataCursor(tx, cursor, boxStore);
    }
  }
}
