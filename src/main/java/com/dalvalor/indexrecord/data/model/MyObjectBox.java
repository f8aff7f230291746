/*
 * Declares the database schema for five entities with ObjectBox's ModelBuilder and passes it,
 * together with each entity's EntityInfo singleton, to a BoxStoreBuilder. builder() calls
 * getModel(), which records the highest entity and index ids in use, runs one build method per
 * entity and serializes the result to bytes. Each build method names the entity, gives its id and
 * uid pair, records its highest property id, and adds each property with a type code and an id and
 * uid pair, plus flags and an index id for indexed ones. These ids must agree with the matching
 * underscore classes and cursors.
 */
package com.dalvalor.indexrecord.data.model;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {
  private static byte[] getModel() {
    ModelBuilder modelBuilder = new ModelBuilder();
    // 7 is the largest entity id declared below (PendingRecordSnapshot), and the uid repeats that
    // entity's uid.
    modelBuilder.lastEntityId(7, 1374177952352717867L);
    // 14 and its uid repeat the index of PendingRecordSnapshot.createdAt, the highest index id
    // among all five entities.
    modelBuilder.lastIndexId(14, 1866698565825021740L);
    modelBuilder.lastRelationId(0, 0L);
    // Each call adds one entity. The calls follow entity names, so the ids run 7, 2, 6, 5, 3 in
    // this order.
    buildEntityPendingRecordSnapshot(modelBuilder);
    buildEntityRawData(modelBuilder);
    buildEntityRecordSnapshot(modelBuilder);
    buildEntityRedditPendingRecord(modelBuilder);
    buildEntityUniversalRecord(modelBuilder);
    // Runs after all five entities are added, so the returned bytes include every one of them.
    return modelBuilder.build();
  }

  private static void buildEntityPendingRecordSnapshot(ModelBuilder modelBuilder) {
    ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("PendingRecordSnapshot");
    // lastPropertyId repeats the id and uid of createdAt, the highest property id of this entity.
    entityBuilder.id(7, 1374177952352717867L).lastPropertyId(6, 1641784673897446539L);

    entityBuilder.property("id", 6).id(1, 2935291005762794663L).flags(1);
    // Each indexed entity here gives exactly one property flags 2080 (key in this one), and its
    // other indexed strings use 2048.
    entityBuilder.property("key", 9).id(2, 3580210357444071088L).flags(2080).indexId(12, 1736239226242243082L);
    entityBuilder.property("platformId", 9).id(3, 5933596105252625248L).flags(2048).indexId(13, 8996816021269237916L);
    entityBuilder.property("captureTime", 6).id(4, 5766518822800330492L);
    entityBuilder.property("recordJson", 9).id(5, 3687487058211075265L);
    // createdAt is also indexed, with flags 8, and its index id 14 is the one getModel records as
    // last.
    entityBuilder.property("createdAt", 6).id(6, 1641784673897446539L).flags(8).indexId(14, 1866698565825021740L);

    entityBuilder.entityDone();
  }

  private static void buildEntityRawData(ModelBuilder modelBuilder) {
    ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("RawData");
    // lastPropertyId 6 repeats isParsed's id and uid.
    entityBuilder.id(2, 4131280258147828829L).lastPropertyId(6, 2700540303606336758L);

    // No property of RawData gets an index id, so only id sets flags.
    entityBuilder.property("id", 6).id(1, 8289281055875732977L).flags(1);
    entityBuilder.property("url", 9).id(2, 2351229444131629300L);
    entityBuilder.property("json", 9).id(3, 1593267887335952221L);
    entityBuilder.property("hostApp", 9).id(4, 944396991512263602L);
    entityBuilder.property("timestamp", 6).id(5, 6035580502937643404L);
    entityBuilder.property("isParsed", 1).id(6, 2700540303606336758L);

    entityBuilder.entityDone();
  }

  private static void buildEntityRecordSnapshot(ModelBuilder modelBuilder) {
    ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("RecordSnapshot");
    // The highest property id is 7 (recordJson), and seven properties are declared.
    entityBuilder.id(6, 3942923737190999035L).lastPropertyId(7, 2939720332752112256L);

    entityBuilder.property("id", 6).id(1, 7188728029955084189L).flags(1);
    // key, platform and identityId take index ids 9, 10 and 11. Only key uses flags 2080.
    entityBuilder.property("key", 9).id(2, 1688435277443654344L).flags(2080).indexId(9, 320372822416368713L);
    entityBuilder.property("platform", 9).id(3, 6621982556902335922L).flags(2048).indexId(10, 5223358749695138725L);
    entityBuilder.property("identityId", 9).id(4, 7541488611492630376L).flags(2048).indexId(11, 8157274602572975010L);
    entityBuilder.property("captureTime", 6).id(5, 4302175656944736168L);
    entityBuilder.property("legacy", 1).id(6, 894674288412497844L);
    entityBuilder.property("recordJson", 9).id(7, 2939720332752112256L);

    entityBuilder.entityDone();
  }

  private static void buildEntityRedditPendingRecord(ModelBuilder modelBuilder) {
    ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("RedditPendingRecord");
    // lastPropertyId repeats updatedAt, id 6.
    entityBuilder.id(5, 5444947321499550715L).lastPropertyId(6, 5855839857158131513L);

    entityBuilder.property("id", 6).id(1, 8351824438427369096L).flags(1);
    entityBuilder.property("platformId", 9).id(2, 5721004247924757329L).flags(2080).indexId(7, 2555775090552673207L);
    entityBuilder.property("postId", 9).id(3, 3354430786402826363L).flags(2048).indexId(8, 7498183938758355444L);
    entityBuilder.property("confirmed", 1).id(4, 8204952500425870562L);
    entityBuilder.property("recordJson", 9).id(5, 1750534683834978076L);
    entityBuilder.property("updatedAt", 6).id(6, 5855839857158131513L);

    entityBuilder.entityDone();
  }

  private static void buildEntityUniversalRecord(ModelBuilder modelBuilder) {
    ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("UniversalRecord");
    // lastPropertyId is 16 for contentFormat, the largest id, even though contentFormat is listed
    // last and sourceApp (id 15) is listed third.
    entityBuilder.id(3, 367225781728979501L).lastPropertyId(16, 1219773974089279029L);

    entityBuilder.property("id", 6).id(1, 6561745313452179988L).flags(1);
    entityBuilder.property("platform", 9).id(2, 3210082587568287438L).flags(2048).indexId(2, 8549364473921670536L);
    entityBuilder.property("recordType", 9).id(3, 370369992056137028L).flags(2048).indexId(3, 7799925221899040970L);
    // Listed out of id order. Its id 15, uid and index id 6 tie it to stored data, not its place
    // in this list.
    entityBuilder.property("sourceApp", 9).id(15, 6977318464854663329L).flags(2048).indexId(6, 1262651967169746590L);
    entityBuilder.property("platformId", 9).id(4, 1175925144206217037L).flags(2080).indexId(4, 1249798193988981430L);
    entityBuilder.property("title", 9).id(5, 3745908941453195774L);
    entityBuilder.property("content", 9).id(6, 6149911842318858297L);
    entityBuilder.property("authorId", 9).id(7, 8184111938675828974L).flags(2048).indexId(5, 1638814160326313513L);
    entityBuilder.property("authorName", 9).id(8, 6157162816112212949L);
    entityBuilder.property("authorAvatar", 9).id(9, 6892352810443282175L);
    entityBuilder.property("sourceUrl", 9).id(10, 5877900016130771048L);
    entityBuilder.property("parentId", 9).id(11, 3353160086025737011L);
    entityBuilder.property("publishTime", 6).id(12, 2030312944158732088L);
    entityBuilder.property("captureTime", 6).id(13, 4401967993198705173L);
    entityBuilder.property("extraMetadata", 9).id(14, 2996248193774028585L);
    entityBuilder.property("contentFormat", 9).id(16, 1219773974089279029L);

    entityBuilder.entityDone();
  }

  public static BoxStoreBuilder builder() {
    // The model bytes go into the constructor first. Each entity(...) call then registers an
    // EntityInfo singleton whose names and ids must agree with the model above.
    BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
    builder.entity(PendingRecordSnapshot_.__INSTANCE);
    builder.entity(RawData_.__INSTANCE);
    builder.entity(RecordSnapshot_.__INSTANCE);
    builder.entity(RedditPendingRecord_.__INSTANCE);
    builder.entity(UniversalRecord_.__INSTANCE);
    return builder;
  }
}
