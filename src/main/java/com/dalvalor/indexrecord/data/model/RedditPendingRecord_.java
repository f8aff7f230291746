/*
 * Describes the RedditPendingRecord entity to ObjectBox. It holds the entity's names, its model
 * entity id 5, the cursor factory, an id reader and six property descriptors.
 * RedditPendingRecordCursor reads the .id of these descriptors to label the slots it fills, so
 * changing a property id here changes where put writes that field. __INSTANCE is declared before
 * the descriptors because each descriptor is built with it during static initialisation.
 */
package com.dalvalor.indexrecord.data.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox properties for {@link RedditPendingRecord}.
 */
public final class RedditPendingRecord_ implements EntityInfo<RedditPendingRecord> {

  public static final String __ENTITY_NAME = "RedditPendingRecord";

  public static final String __DB_NAME = "RedditPendingRecord";

  public static final int __ENTITY_ID = 5;

  public static final Class<RedditPendingRecord> __ENTITY_CLASS = RedditPendingRecord.class;

  public static final CursorFactory<RedditPendingRecord> __CURSOR_FACTORY = new RedditPendingRecordCursor.Factory();

  @Internal
  static final RedditPendingRecordIdGetter __ID_GETTER = new RedditPendingRecordIdGetter();

  public static final RedditPendingRecord_ __INSTANCE = new RedditPendingRecord_();

  /**
   * The arguments are ordinal, model property id, type and name. Across this class ordinals run 0
   * to 5 and ids run 1 to 6. The true and "id" mark the primary key.
   */
  public static final Property<RedditPendingRecord> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

  public static final Property<RedditPendingRecord> platformId = new Property<>(__INSTANCE, 1, 2, String.class, "platformId");

  public static final Property<RedditPendingRecord> postId = new Property<>(__INSTANCE, 2, 3, String.class, "postId");

  public static final Property<RedditPendingRecord> confirmed = new Property<>(__INSTANCE, 3, 4, boolean.class, "confirmed");

  public static final Property<RedditPendingRecord> recordJson = new Property<>(__INSTANCE, 4, 5, String.class, "recordJson");

  /**
   * updatedAt sits at ordinal 5, but the cursor passes it in a long slot labelled with its id 6,
   * not with its position.
   */
  public static final Property<RedditPendingRecord> updatedAt = new Property<>(__INSTANCE, 5, 6, long.class, "updatedAt");

  @SuppressWarnings("unchecked")
  public static final Property<RedditPendingRecord>[] __ALL_PROPERTIES = new Property[]{
      id,
      platformId,
      postId,
      confirmed,
      recordJson,
      updatedAt
  };

  /**
   * getIdProperty serves this descriptor. getIdGetter reads the same key through getId on the
   * entity.
   */
  public static final Property<RedditPendingRecord> __ID_PROPERTY = id;

  @Override
  public Property<RedditPendingRecord>[] getAllProperties() {
    return __ALL_PROPERTIES;
  }

  @Override
  public Property<RedditPendingRecord> getIdProperty() {
    return __ID_PROPERTY;
  }

  @Override
  public String getDbName() {
    return __DB_NAME;
  }

  @Override
  public Class<RedditPendingRecord> getEntityClass() {
    return __ENTITY_CLASS;
  }

  @Override
  public String getEntityName() {
    return __ENTITY_NAME;
  }

  @Override
  public CursorFactory<RedditPendingRecord> getCursorFactory() {
    return __CURSOR_FACTORY;
  }

  @Override
  public int getEntityId() {
    return __ENTITY_ID;
  }

  @Override
  public IdGetter<RedditPendingRecord> getIdGetter() {
    return __ID_GETTER;
  }

  @Internal
  public static final class RedditPendingRecordIdGetter implements IdGetter<RedditPendingRecord> {

    @Override
    public long getId(RedditPendingRecord object) {
      return object.getId();
    }
  }
}
