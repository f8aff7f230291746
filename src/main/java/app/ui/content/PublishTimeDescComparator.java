/*
 * Orders records by publish time, newest first: the second record's time is compared to the
 * first's, so times 5 and 9 give a positive result and 9 sorts ahead; equal times give 0.
 */
package app.ui.content;

import com.dalvalor.indexrecord.data.model.RecordContent;

import java.util.Comparator;

public final class PublishTimeDescComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        RecordContent it = (RecordContent) obj;
        RecordContent it2 = (RecordContent) obj2;
        Long valueOf = Long.valueOf(it2.getPublishTime());
        Long valueOf2 = Long.valueOf(it.getPublishTime());
        return valueOf.compareTo(valueOf2);
    }
}
