/* Stand-in for the hosting platform's transactions over the in-memory store. */
package kd.bos.db.tx;

import kd.bos.stub.MemoryStore;

public class TX {

    /** A new transaction: a rollback puts the store back as it was when it began. */
    public static TXHandle requiresNew() {
        return new TXHandle(MemoryStore.snapshot());
    }

    /** Runs outside any transaction: nothing to roll back. */
    public static TXHandle notSupported() {
        return new TXHandle(null);
    }
}
