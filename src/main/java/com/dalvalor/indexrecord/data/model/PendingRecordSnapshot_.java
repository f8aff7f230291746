/*
 * Metadata singleton that ObjectBox uses for PendingRecordSnapshot: the entity's class, name and
 * id, one Property per stored field, the id getter and the cursor factory. Every getter returns a
 * static field, so all callers share the same objects. The names, entity id 7 and property ids 1
 * to 6 match what MyObjectBox declares for this entity.
 */
package com.dalvalor.indexrecord.data.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class PendingRecordSnapshot_ implements EntityInfo<PendingRecordSnapshot> {
  public static final Class<PendingRecordSnapshot> __ENTITY_CLASS = PendingRecordSnapshot.class;
  public static final String __DB_NAME = "PendingRecordSnapshot";
  public static final String __ENTITY_NAME = "PendingRecordSnapshot";
  public static final int __ENTITY_ID = 7;
  public static final CursorFactory<PendingRecordSnapshot> __CURSOR_FACTORY = new PendingRecordSnapshotCursor.Factory();
  @Internal
  static final PendingRecordSnapshotIdGetter __ID_GETTER = new PendingRecordSnapshotIdGetter();

  /**
   * Must be initialized before the Property fields below. Static fields initialize in textual
   * order and each Property takes __INSTANCE, so if this field were moved below them they would
   * get null.
   */
  public final static PendingRecordSnapshot_ __INSTANCE = new PendingRecordSnapshot_();

  /**
   * The second argument runs 0 to 5 in the same order as __ALL_PROPERTIES, and the third is the
   * property id from the model. Only id passes true, and it is also __ID_PROPERTY.
   */
  public final static Property<PendingRecordSnapshot> id =
      new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
  public final static Property<PendingRecordSnapshot> key =
      new Property<>(__INSTANCE, 1, 2, String.class, "key");
  public final static Property<PendingRecordSnapshot> platformId =
      new Property<>(__INSTANCE, 2, 3, String.class, "platformId");
  public final static Property<PendingRecordSnapshot> captureTime =
      new Property<>(__INSTANCE, 3, 4, long.class, "captureTime");
  public final static Property<PendingRecordSnapshot> recordJson =
      new Property<>(__INSTANCE, 4, 5, String.class, "recordJson");
  public final static Property<PendingRecordSnapshot> createdAt =
      new Property<>(__INSTANCE, 5, 6, long.class, "createdAt");

  /**
   * Declared after the six Property fields, so it captures the objects and not nulls.
   */
  @SuppressWarnings("unchecked")
  public final static Property<PendingRecordSnapshot>[] __ALL_PROPERTIES = new Property[] {
    id,
    key,
    platformId,
    captureTime,
    recordJson,
    createdAt
  };

  public final static Property<PendingRecordSnapshot> __ID_PROPERTY = id;

  @Override
  public Class<PendingRecordSnapshot> getEntityClass() {
    return __ENTITY_CLASS;
  }

  @Override
  public String getEntityName() {
    return __ENTITY_NAME;
  }

  @Override
  public int getEntityId() {
    return __ENTITY_ID;
  }

  @Override
  public Property<PendingRecordSnapshot>[] getAllProperties() {
    return __ALL_PROPERTIES;
  }

  @Override
  public Property<PendingRecordSnapshot> getIdProperty() {
    return __ID_PROPERTY;
  }

  @Override
  public IdGetter<PendingRecordSnapshot> getIdGetter() {
    return __ID_GETTER;
  }

  @Override
  public CursorFactory<PendingRecordSnapshot> getCursorFactory() {
    return __CURSOR_FACTORY;
  }

  @Override
  public String getDbName() {
    return __DB_NAME;
  }

  @Internal
  public static final class PendingRecordSnapshotIdGetter implements IdGetter<PendingRecordSnapshot> {
    /**
     * Reads the id directly from the entity. PendingRecordSnapshotCursor calls this getter in
     * getId.
     */
    @Override
    public long getId(PendingRecordSnapshot object) {
      return object.getId();
    }
  }
}
