/*
 * Entity metadata singleton for RawData. It ties the class to the database name RawData, entity id
 * 2, and six Property objects whose ids 1 to 6 match the RawData entry in MyObjectBox.
 * RawDataCursor reads property ids and the id getter from here, and this class exposes
 * RawDataCursor.Factory as its cursor factory.
 */
package com.dalvalor.indexrecord.data.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class RawData_ implements EntityInfo<RawData> {
  public static final Class<RawData> __ENTITY_CLASS = RawData.class;
  public static final String __DB_NAME = "RawData";
  public static final String __ENTITY_NAME = "RawData";
  public static final int __ENTITY_ID = 2;
  public static final CursorFactory<RawData> __CURSOR_FACTORY = new RawDataCursor.Factory();
  @Internal
  static final RawDataIdGetter __ID_GETTER = new RawDataIdGetter();

  /**
   * Created before the Property fields because each of them passes __INSTANCE and static fields
   * initialize from top to bottom.
   */
  public final static RawData_ __INSTANCE = new RawData_();

  public final static Property<RawData> id =
      new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
  public final static Property<RawData> url =
      new Property<>(__INSTANCE, 1, 2, String.class, "url");
  public final static Property<RawData> json =
      new Property<>(__INSTANCE, 2, 3, String.class, "json");
  public final static Property<RawData> hostApp =
      new Property<>(__INSTANCE, 3, 4, String.class, "hostApp");
  public final static Property<RawData> timestamp =
      new Property<>(__INSTANCE, 4, 5, long.class, "timestamp");
  /**
   * isParsed is the only boolean property, and RawDataCursor stores it as 1L or 0L.
   */
  public final static Property<RawData> isParsed =
      new Property<>(__INSTANCE, 5, 6, boolean.class, "isParsed");

  /**
   * Order matches the second Property argument, 0 to 5, and getAllProperties returns this array as
   * it is.
   */
  @SuppressWarnings("unchecked")
  public final static Property<RawData>[] __ALL_PROPERTIES = new Property[] {
    id,
    url,
    json,
    hostApp,
    timestamp,
    isParsed
  };

  /**
   * The same object as id, the only Property built with true.
   */
  public final static Property<RawData> __ID_PROPERTY = id;

  @Override
  public Class<RawData> getEntityClass() {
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
  public Property<RawData>[] getAllProperties() {
    return __ALL_PROPERTIES;
  }

  @Override
  public Property<RawData> getIdProperty() {
    return __ID_PROPERTY;
  }

  @Override
  public IdGetter<RawData> getIdGetter() {
    return __ID_GETTER;
  }

  @Override
  public CursorFactory<RawData> getCursorFactory() {
    return __CURSOR_FACTORY;
  }

  @Override
  public String getDbName() {
    return __DB_NAME;
  }

  @Internal
  public static final class RawDataIdGetter implements IdGetter<RawData> {
    @Override
    public long getId(RawData object) {
      return object.getId();
    }
  }
}
