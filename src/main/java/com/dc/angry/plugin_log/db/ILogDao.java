/*
 * Data access contract for one log table: rows hold an entry's JSON and its insert time. A read
 * takes the oldest batch of live rows; uploaded rows are first marked deleted and later removed
 * by clean.
 */
package com.dc.angry.plugin_log.db;

import java.util.List;

public interface ILogDao {
    /**
     * Removes the rows marked deleted and answers how many went.
     */
    Integer clean();

    Element[] getElements();

    void deleteElementsLogical(List<Long> ids);

    void insert(Element element);

    class Element {
        public long id;
        public String content;
        public long time;

        public Element(String content, long time) {
            this.content = content;
            this.time = time;
        }
    }
}
