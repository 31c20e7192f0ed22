/*
 * Keeps a save in one record of a MIDP record store opened or created by name; write adds the
 * record while the store is empty and overwrites record 1 after that, read returns record 1 or an
 * empty array on failure, and isEmpty counts the store as empty when it cannot be read.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A record store by name that keeps one record, the save.
 */
public class SaveStore {
    private RecordStore store;

    public SaveStore(String name) {
        try {
            store = RecordStore.openRecordStore(name, true);
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Also used by write to choose between adding and overwriting.
     */
    public boolean isEmpty() {
        try {
            return store.getNumRecords() == 0;
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return true;
        }
    }

    public byte[] read() {
        try {
            // Record 1 is the id that the first addRecord in write gets in a new store.
            return store.getRecord(1);
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    public void write(byte[] data) {
        try {
            if (isEmpty()) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        try {
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }
}
