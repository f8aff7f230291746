/*
 * Describes the RecordSnapshot entity to the ObjectBox store. It holds the entity's names, its
 * model entity id 6, the cursor factory used to write it, an id reader and seven property
 * descriptors. Every descriptor is built with the single __INSTANCE, and the EntityInfo getters
 * below only return these static fields. Java runs static initialisers in textual order, so
 * __INSTANCE has to be declared before the Property fields that take it; otherwise they would
 * receive null.
 */
package com.dalvalor.indexrecord.data.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox properties for {@link RecordSnapshot}.
 */
public final class RecordSnapshot_ implements EntityInfo<RecordSnapshot> {

  public static final String __ENTITY_NAME = "RecordSnapshot";

  public static final String __DB_NAME = "RecordSnapshot";

  public static final int __ENTITY_ID = 6;

  public static final Class<RecordSnapshot> __ENTITY_CLASS = RecordSnapshot.class;

  public static final CursorFactory<RecordSnapshot> __CURSOR_FACTORY = new RecordSnapshotCursor.Factory();

  @Internal
  static final RecordSnapshotIdGetter __ID_GETTER = new RecordSnapshotIdGetter();

  public static final RecordSnapshot_ __INSTANCE = new RecordSnapshot_();

  /**
   * The Property arguments are the position in __ALL_PROPERTIES (ordinal), then the property id in
   * the stored model, the type and the name. The extra true and "id" mark this column as the
   * primary key.
   */
  public static final Property<RecordSnapshot> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

  public static final Property<RecordSnapshot> key = new Property<>(__INSTANCE, 1, 2, String.class, "key");

  public static final Property<RecordSnapshot> platform = new Property<>(__INSTANCE, 2, 3, String.class, "platform");

  public static final Property<RecordSnapshot> identityId = new Property<>(__INSTANCE, 3, 4, String.class, "identityId");

  public static final Property<RecordSnapshot> captureTime = new Property<>(__INSTANCE, 4, 5, long.class, "captureTime");

  public static final Property<RecordSnapshot> legacy = new Property<>(__INSTANCE, 5, 6, boolean.class, "legacy");

  public static final Property<RecordSnapshot> recordJson = new Property<>(__INSTANCE, 6, 7, String.class, "recordJson");

  /**
   * The array order must match each property's ordinal argument, running 0 through 6, because the
   * ordinal is the descriptor's index in this array.
   */
  @SuppressWarnings("unchecked")
  public static final Property<RecordSnapshot>[] __ALL_PROPERTIES = new Property[]{
      id,
      key,
      platform,
      identityId,
      captureTime,
      legacy,
      recordJson
  };

  public static final Property<RecordSnapshot> __ID_PROPERTY = id;

  @Override
  public Property<RecordSnapshot>[] getAllProperties() {
    return __ALL_PROPERTIES;
  }

  @Override
  public Property<RecordSnapshot> getIdProperty() {
    return __ID_PROPERTY;
  }

  @Override
  public String getDbName() {
    return __DB_NAME;
  }

  @Override
  public Class<RecordSnapshot> getEntityClass() {
    return __ENTITY_CLASS;
  }

  @Override
  public String getEntityName() {
    return __ENTITY_NAME;
  }

  @Override
  public CursorFactory<RecordSnapshot> getCursorFactory() {
    return __CURSOR_FACTORY;
  }

  @Override
  public int getEntityId() {
    return __ENTITY_ID;
  }

  @Override
  public IdGetter<RecordSnapshot> getIdGetter() {
    return __ID_GETTER;
  }

  /**
   * Reads the primary key straight from the entity's getter, with no caching. getIdGetter hands
   * out this reader.
   */
  @Internal
  public static final class RecordSnapshotIdGetter implements IdGetter<RecordSnapshot> {

    @Override
    public long getId(RecordSnapshot object) {
      return object.getId();
    }
  }
}
