/*
 * Describes the UniversalRecord entity to ObjectBox. It holds the entity's names, its model entity
 * id 3, the cursor factory, an id reader and sixteen property descriptors. UniversalRecordCursor
 * uses the .id of these descriptors as slot labels when it writes, while __ALL_PROPERTIES lists
 * them by ordinal. __INSTANCE is created before the descriptors because each one is built with it
 * during static initialisation, and the EntityInfo getters just return these statics.
 */
package com.dalvalor.indexrecord.data.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox properties for {@link UniversalRecord}.
 */
public final class UniversalRecord_ implements EntityInfo<UniversalRecord> {

  public static final String __ENTITY_NAME = "UniversalRecord";

  public static final String __DB_NAME = "UniversalRecord";

  public static final int __ENTITY_ID = 3;

  public static final Class<UniversalRecord> __ENTITY_CLASS = UniversalRecord.class;

  public static final CursorFactory<UniversalRecord> __CURSOR_FACTORY = new UniversalRecordCursor.Factory();

  @Internal
  static final UniversalRecordIdGetter __ID_GETTER = new UniversalRecordIdGetter();

  public static final UniversalRecord_ __INSTANCE = new UniversalRecord_();

  /**
   * The arguments are ordinal (position in __ALL_PROPERTIES), model property id, type and name.
   * The true and "id" mark the primary key.
   */
  public static final Property<UniversalRecord> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

  public static final Property<UniversalRecord> platform = new Property<>(__INSTANCE, 1, 2, String.class, "platform");

  public static final Property<UniversalRecord> recordType = new Property<>(__INSTANCE, 2, 3, String.class, "recordType");

  /**
   * Here the ordinal and the model id differ: sourceApp sits at position 3 but has property id 15,
   * so the cursor writes it under 15. Ordinals 4 to 14 match their ids.
   */
  public static final Property<UniversalRecord> sourceApp = new Property<>(__INSTANCE, 3, 15, String.class, "sourceApp");

  public static final Property<UniversalRecord> platformId = new Property<>(__INSTANCE, 4, 4, String.class, "platformId");

  public static final Property<UniversalRecord> title = new Property<>(__INSTANCE, 5, 5, String.class, "title");

  public static final Property<UniversalRecord> content = new Property<>(__INSTANCE, 6, 6, String.class, "content");

  public static final Property<UniversalRecord> authorId = new Property<>(__INSTANCE, 7, 7, String.class, "authorId");

  public static final Property<UniversalRecord> authorName = new Property<>(__INSTANCE, 8, 8, String.class, "authorName");

  public static final Property<UniversalRecord> authorAvatar = new Property<>(__INSTANCE, 9, 9, String.class, "authorAvatar");

  public static final Property<UniversalRecord> sourceUrl = new Property<>(__INSTANCE, 10, 10, String.class, "sourceUrl");

  public static final Property<UniversalRecord> parentId = new Property<>(__INSTANCE, 11, 11, String.class, "parentId");

  /**
   * publishTime and captureTime are the only long fields besides id. The cursor sends them in the
   * long slots of its last collect call.
   */
  public static final Property<UniversalRecord> publishTime = new Property<>(__INSTANCE, 12, 12, long.class, "publishTime");

  public static final Property<UniversalRecord> captureTime = new Property<>(__INSTANCE, 13, 13, long.class, "captureTime");

  public static final Property<UniversalRecord> extraMetadata = new Property<>(__INSTANCE, 14, 14, String.class, "extraMetadata");

  /**
   * contentFormat is the other case where the two differ: ordinal 15, property id 16.
   */
  public static final Property<UniversalRecord> contentFormat = new Property<>(__INSTANCE, 15, 16, String.class, "contentFormat");

  /**
   * The order must follow each property's ordinal, 0 through 15. sourceApp therefore comes fourth,
   * even though its id is the second highest.
   */
  @SuppressWarnings("unchecked")
  public static final Property<UniversalRecord>[] __ALL_PROPERTIES = new Property[]{
      id,
      platform,
      recordType,
      sourceApp,
      platformId,
      title,
      content,
      authorId,
      authorName,
      authorAvatar,
      sourceUrl,
      parentId,
      publishTime,
      captureTime,
      extraMetadata,
      contentFormat
  };

  public static final Property<UniversalRecord> __ID_PROPERTY = id;

  @Override
  public Property<UniversalRecord>[] getAllProperties() {
    return __ALL_PROPERTIES;
  }

  @Override
  public Property<UniversalRecord> getIdProperty() {
    return __ID_PROPERTY;
  }

  @Override
  public String getDbName() {
    return __DB_NAME;
  }

  @Override
  public Class<UniversalRecord> getEntityClass() {
    return __ENTITY_CLASS;
  }

  @Override
  public String getEntityName() {
    return __ENTITY_NAME;
  }

  @Override
  public CursorFactory<UniversalRecord> getCursorFactory() {
    return __CURSOR_FACTORY;
  }

  @Override
  public int getEntityId() {
    return __ENTITY_ID;
  }

  @Override
  public IdGetter<UniversalRecord> getIdGetter() {
    return __ID_GETTER;
  }

  @Internal
  public static final class UniversalRecordIdGetter implements IdGetter<UniversalRecord> {

    /**
     * Reads the key from the entity's getter. The cursor's getId delegates here.
     */
    @Override
    public long getId(UniversalRecord object) {
      return object.getId();
    }
  }
}
