/*
 * Local store of events (SQLite table eventList): add one event, read them all (null when there
 * are none), or drop the whole store.
 */
package com.dc.angry.api.service.helper;

import java.util.List;

public interface IEventDaoHelper {
    List<EventInfo> getAllData();

    void deleteTable();

    void insertData(String eventId, String eventName, String jsonStr, String timeStamp, String logicalRegionId);

    class EventInfo {
        public int id;
        public String eventId;
        public String eventName;
        public String jsonStr;
        public String timeStamp;
        public String logicalRegionId;
    }
}
