/*
 * Writes RedditPendingRecord objects into an ObjectBox store with a single native call. The
 * Factory builds one cursor for each transaction and cursor handle. The static property ids come
 * from RedditPendingRecord_. put packs every field into the fixed string, long and other slots of
 * collect313311, then stores the returned key back on the entity.
 */
package com.dalvalor.indexrecord.data.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * ObjectBox cursor that persists entities of type {@link RedditPendingRecord}.
 */
public final class RedditPendingRecordCursor extends Cursor<RedditPendingRecord> {

  @Internal
  public static final class Factory implements CursorFactory<RedditPendingRecord> {
    @Override
    public Cursor<RedditPendingRecord> createCursor(Transaction tx, long cursorHandle,
        BoxStore boxStoreForEntities) {
      return new RedditPendingRecordCursor(tx, cursorHandle, boxStoreForEntities);
    }
  }

  private static final RedditPendingRecord_.RedditPendingRecordIdGetter ID_GETTER = RedditPendingRecord_.__ID_GETTER;

  private static final int __ID_platformId = RedditPendingRecord_.platformId.id;

  private static final int __ID_postId = RedditPendingRecord_.postId.id;

  private static final int __ID_confirmed = RedditPendingRecord_.confirmed.id;

  private static final int __ID_recordJson = RedditPendingRecord_.recordJson.id;

  private static final int __ID_updatedAt = RedditPendingRecord_.updatedAt.id;

  @Override
  public long getId(RedditPendingRecord entity) {
    return ID_GETTER.getId(entity);
  }

  @Override
  public long put(RedditPendingRecord entity) {
    String platformId = entity.getPlatformId();
    // A null string gets slot id 0, which leaves that slot empty so nothing is written for the
    // field.
    int __id1 = platformId != null ? __ID_platformId : 0;
    String postId = entity.getPostId();
    int __id2 = postId != null ? __ID_postId : 0;
    String recordJson = entity.getRecordJson();
    int __id4 = recordJson != null ? __ID_recordJson : 0;

    // This is the only collect call, so it carries both PUT_FLAG_FIRST and PUT_FLAG_COMPLETE.
    // confirmed travels in the second long slot as 1 or 0. The byte-array slot and every slot
    // after the two used longs are zeroed.
    long __assignedId = collect313311(cursor, entity.getId(),
        PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
        __id1, platformId, __id2, postId, __id4, recordJson, 0, null,
        __ID_updatedAt, entity.getUpdatedAt(),
        __ID_confirmed, entity.getConfirmed() ? 1 : 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0f, 0, 0d);

    entity.setId(__assignedId);
    return __assignedId;
  }

  public RedditPendingRecordCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, RedditPendingRecord_.__INSTANCE, boxStore);
  }
}
