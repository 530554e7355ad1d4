package TorsaTix.skeleton;

/** A function's persisted data: one string, fetched back as the class asked for. */
public interface Storage {

    /** Null when nothing is saved. */
    <T> T defaultFetchObject(Class<T> clazz);

    void defaultSave(String data);

    void defaultDelete();
}
