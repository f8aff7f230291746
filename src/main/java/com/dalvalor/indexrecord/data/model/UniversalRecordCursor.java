/*
 * Writes UniversalRecord objects into an ObjectBox store. The Factory creates a cursor for each
 * transaction handle. put splits the thirteen string fields across three collect400000 calls of
 * four strings each, then one final collect313311 that also takes the two time stamps. The four
 * calls form one put: the first must carry PUT_FLAG_FIRST and the last PUT_FLAG_COMPLETE. Only
 * that last call returns the key, which is written back onto the entity.
 */
package com.dalvalor.indexrecord.data.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * ObjectBox cursor that persists entities of type {@link UniversalRecord}.
 */
public final class UniversalRecordCursor extends Cursor<UniversalRecord> {

  @Internal
  public static final class Factory implements CursorFactory<UniversalRecord> {
    @Override
    public Cursor<UniversalRecord> createCursor(Transaction tx, long cursorHandle,
        BoxStore boxStoreForEntities) {
      return new UniversalRecordCursor(tx, cursorHandle, boxStoreForEntities);
    }
  }

  private static final UniversalRecord_.UniversalRecordIdGetter ID_GETTER = UniversalRecord_.__ID_GETTER;

  /**
   * These are model property ids read from UniversalRecord_, not ordinals, so sourceApp resolves
   * to 15 and contentFormat resolves to 16.
   */
  private static final int __ID_platform = UniversalRecord_.platform.id;

  private static final int __ID_recordType = UniversalRecord_.recordType.id;

  private static final int __ID_sourceApp = UniversalRecord_.sourceApp.id;

  private static final int __ID_platformId = UniversalRecord_.platformId.id;

  private static final int __ID_title = UniversalRecord_.title.id;

  private static final int __ID_content = UniversalRecord_.content.id;

  private static final int __ID_authorId = UniversalRecord_.authorId.id;

  private static final int __ID_authorName = UniversalRecord_.authorName.id;

  private static final int __ID_authorAvatar = UniversalRecord_.authorAvatar.id;

  private static final int __ID_sourceUrl = UniversalRecord_.sourceUrl.id;

  private static final int __ID_parentId = UniversalRecord_.parentId.id;

  private static final int __ID_publishTime = UniversalRecord_.publishTime.id;

  private static final int __ID_captureTime = UniversalRecord_.captureTime.id;

  private static final int __ID_extraMetadata = UniversalRecord_.extraMetadata.id;

  private static final int __ID_contentFormat = UniversalRecord_.contentFormat.id;

  @Override
  public long getId(UniversalRecord entity) {
    return ID_GETTER.getId(entity);
  }

  @Override
  public long put(UniversalRecord entity) {
    String platform = entity.getPlatform();
    // A null field gets slot id 0, so the slot is left empty instead of having a value written.
    int __id1 = platform != null ? __ID_platform : 0;
    String recordType = entity.getRecordType();
    int __id2 = recordType != null ? __ID_recordType : 0;
    String sourceApp = entity.getSourceApp();
    int __id3 = sourceApp != null ? __ID_sourceApp : 0;
    String platformId = entity.getPlatformId();
    int __id4 = platformId != null ? __ID_platformId : 0;

    // This opening call passes a key argument of 0 because only the completing call takes the
    // entity's key.
    collect400000(cursor, 0, PUT_FLAG_FIRST,
        __id1, platform, __id2, recordType, __id3, sourceApp, __id4, platformId);

    String title = entity.getTitle();
    int __id5 = title != null ? __ID_title : 0;
    String content = entity.getContent();
    int __id6 = content != null ? __ID_content : 0;
    String authorId = entity.getAuthorId();
    int __id7 = authorId != null ? __ID_authorId : 0;
    String authorName = entity.getAuthorName();
    int __id8 = authorName != null ? __ID_authorName : 0;

    // Flags 0 mark this as a continuation, so the call has to sit between the PUT_FLAG_FIRST call
    // and the PUT_FLAG_COMPLETE call.
    collect400000(cursor, 0, 0,
        __id5, title, __id6, content, __id7, authorId, __id8, authorName);

    String authorAvatar = entity.getAuthorAvatar();
    int __id9 = authorAvatar != null ? __ID_authorAvatar : 0;
    String sourceUrl = entity.getSourceUrl();
    int __id10 = sourceUrl != null ? __ID_sourceUrl : 0;
    String parentId = entity.getParentId();
    int __id11 = parentId != null ? __ID_parentId : 0;
    String extraMetadata = entity.getExtraMetadata();
    int __id15 = extraMetadata != null ? __ID_extraMetadata : 0;

    collect400000(cursor, 0, 0,
        __id9, authorAvatar, __id10, sourceUrl, __id11, parentId, __id15, extraMetadata);

    String contentFormat = entity.getContentFormat();
    int __id16 = contentFormat != null ? __ID_contentFormat : 0;

    // This closing call uses one string slot for contentFormat and puts publishTime and
    // captureTime in the first two long slots, with everything else zeroed. entity.getId()
    // supplies the key, and the value returned is the id the store assigned.
    long __assignedId = collect313311(cursor, entity.getId(),
        PUT_FLAG_COMPLETE,
        __id16, contentFormat, 0, null, 0, null, 0, null,
        __ID_publishTime, entity.getPublishTime(),
        __ID_captureTime, entity.getCaptureTime(),
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0f, 0, 0d);

    entity.setId(__assignedId);
    return __assignedId;
  }

  public UniversalRecordCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, UniversalRecord_.__INSTANCE, boxStore);
  }
}
