package TorsaTix.skeleton.function;

import org.json.JSONObject;

/**
 * One function of the SDK. Callers reach it through getDataInRange and clean, which run the
 * subclass's work under the function's own lock.
 */
public abstract class UniteFn {

    /** The function's name; it keeps the function's storage and settings apart. */
    public String getName() {
        return getClass().getSimpleName();
    }

    public synchronized JSONObject getDataInRange(long lastCheckTimestamp) {
        return syncGetDataInRange(lastCheckTimestamp);
    }

    public synchronized void clean() {
        syncClean();
    }

    protected abstract JSONObject syncGetDataInRange(long lastCheckTimestamp);

    protected abstract void syncClean();
}
