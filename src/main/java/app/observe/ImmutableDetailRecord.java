/*
 * Holds a DetailRecord together with a label, an item list, a tag list and an attribute map. The
 * lists and the map are passed through DetailRecordKt helpers at construction.
 */
package app.observe;

import com.dalvalor.indexrecord.data.model.DetailRecord;
import com.dalvalor.indexrecord.data.model.DetailRecordKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ImmutableDetailRecord {
    public final DetailRecord record;
    public final String label;
    public final List items;
    public final List tags;
    public final Map attributes;

    public ImmutableDetailRecord(DetailRecord detailRecord, String str, ArrayList arrayList, ArrayList arrayList2, Map map) {
        this.record = detailRecord;
        this.label = str;
        // The fields keep what immutableList and immutableMap return, not the ArrayList and Map
        // arguments as given.
        this.items = DetailRecordKt.immutableList(arrayList);
        this.tags = DetailRecordKt.immutableList(arrayList2);
        this.attributes = DetailRecordKt.immutableMap(map);
    }
}
