/* Stand-in for the hosting platform's database access: id generation only. */
package kd.bos.db;

import java.util.concurrent.atomic.AtomicLong;

public class DB {

    private static final AtomicLong LAST_ID = new AtomicLong(100000L);

    /** Unique, increasing ids (one sequence for every table). */
    public static long genLongId(String tableName) {
        return LAST_ID.incrementAndGet();
    }
}
