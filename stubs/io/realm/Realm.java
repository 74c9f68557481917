// Stand-in for the Realm mobile database: an in-memory object store, one per configuration name. Not the real library.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps each configuration's objects in a process-wide in-memory map rather than a file, so the
 * contents last only as long as the process. Unlike Realm, each getInstance call returns a new
 * instance instead of a per-thread cached one, and no method checks that it runs on the thread
 * that opened the instance.
 */
public class Realm {

    private static final Map<String, Store> STORES = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;
    private static boolean initialized;

    final Store store;
    private boolean closed;
    private final List<Registration> registrations = new ArrayList<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    /** The shared contents of one configuration; every Realm opened on it sees the same objects. */
    static class Store {
        final Map<Class<?>, List<Object>> tables = new HashMap<>();
        final ReentrantLock writeLock = new ReentrantLock();
        final List<Realm> open = new ArrayList<>();
        Map<Class<?>, List<Object>> savedTables;
        Map<Object, Object[]> savedValues;
        int version;

        synchronized List<Object> table(Class<?> clazz) {
            List<Object> table = tables.get(clazz);
            if (table == null) tables.put(clazz, table = new ArrayList<>());
            return table;
        }

        synchronized boolean contains(Object object) {
            for (Object o : table(object.getClass())) if (o == object) return true;
            return false;
        }
    }

    private static class Registration {
        final Object target;
        final RealmChangeListener listener;
        final Handler handler;
        Object state;

        Registration(Object target, RealmChangeListener listener) {
            this.target = target;
            this.listener = listener;
            this.handler = Looper.myLooper() != null ? new Handler(Looper.myLooper()) : null;
            this.state = state(target);
        }
    }

    private Realm(Store store) {
        this.store = store;
    }

    /**
     * The context argument is ignored here, while Realm uses it to locate its files.
     */
    public static synchronized void init(Context context) {
        initialized = true;
        if (defaultConfiguration == null) defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) throw new IllegalStateException("Call Realm.init(Context) first");
        return getInstance(defaultConfiguration);
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        if (!initialized) throw new IllegalStateException("Call Realm.init(Context) first");
        Store store = STORES.get(configuration.name);
        if (store == null) STORES.put(configuration.name, store = new Store());
        Realm realm = new Realm(store);
        synchronized (store) {
            store.open.add(realm);
        }
        return realm;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Unlike Realm, there is no primary-key or schema check: any class with a no-argument
     * constructor is built by reflection and stored.
     */
    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkInTransaction();
        try {
            java.lang.reflect.Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            E object = constructor.newInstance();
            manage(object);
            synchronized (store) {
                store.table(clazz).add(object);
                store.version++;
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
    }

    /**
     * This is private here, and so are commitTransaction and cancelTransaction, all public in
     * Realm, so writes can only go through executeTransaction; rollback restores a snapshot of the
     * table lists and of every stored field.
     */
    private void beginTransaction() {
        checkOpen();
        if (store.writeLock.isHeldByCurrentThread()) throw new IllegalStateException("Already in a write transaction");
        store.writeLock.lock();
        synchronized (store) {
            store.savedTables = new HashMap<>();
            store.savedValues = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, List<Object>> entry : store.tables.entrySet()) {
                store.savedTables.put(entry.getKey(), new ArrayList<>(entry.getValue()));
                for (Object o : entry.getValue()) store.savedValues.put(o, values(o));
            }
        }
    }

    private void commitTransaction() {
        checkInTransaction();
        synchronized (store) {
            store.savedTables = null;
            store.savedValues = null;
            store.version++;
        }
        store.writeLock.unlock();
        notifyListeners();
    }

    /** Undoes the creations, deletions and field writes of the open transaction. */
    private void cancelTransaction() {
        checkInTransaction();
        synchronized (store) {
            store.tables.clear();
            store.tables.putAll(store.savedTables);
            for (Map.Entry<Object, Object[]> entry : store.savedValues.entrySet()) {
                List<Field> fields = fields(entry.getKey().getClass());
                for (int i = 0; i < fields.size(); i++) {
                    try {
                        fields.get(i).set(entry.getKey(), entry.getValue()[i]);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            store.savedTables = null;
            store.savedValues = null;
            store.version++;
        }
        store.writeLock.unlock();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
        removeAllChangeListeners();
        synchronized (store) {
            store.open.remove(this);
        }
    }

    /** Drops every listener registered through this Realm (on its results and objects). */
    public void removeAllChangeListeners() {
        synchronized (registrations) {
            registrations.clear();
        }
    }

    void addListener(Object target, RealmChangeListener listener) {
        checkOpen();
        synchronized (registrations) {
            registrations.add(new Registration(target, listener));
        }
    }

    /** Drops target's registrations of listener, or all of them when listener is null. */
    void removeListener(Object target, RealmChangeListener listener) {
        synchronized (registrations) {
            registrations.removeIf(registration -> registration.target == target && (listener == null || registration.listener == listener));
        }
    }

    void checkInTransaction() {
        if (!store.writeLock.isHeldByCurrentThread()) throw new IllegalStateException("Not in a write transaction");
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed");
    }

    void manage(Object object) {
        if (object instanceof RealmObject) ((RealmObject) object).realm = this;
    }

    /** Calls each listener, on the thread that added it, whose results or object changed. */
    private void notifyListeners() {
        List<Realm> realms;
        synchronized (store) {
            realms = new ArrayList<>(store.open);
        }
        for (final Realm realm : realms) {
            List<Registration> copy;
            synchronized (realm.registrations) {
                copy = new ArrayList<>(realm.registrations);
            }
            for (final Registration registration : copy) {
                Runnable delivery = new Runnable() {
                    @SuppressWarnings("unchecked")
                    @Override public void run() {
                        synchronized (realm.registrations) {
                            if (realm.closed || !realm.registrations.contains(registration)) return;
                        }
                        Object state = state(registration.target);
                        if (!state.equals(registration.state)) {
                            registration.state = state;
                            registration.listener.onChange(registration.target);
                        }
                    }
                };
                // Realm will not add a listener on a thread without a Looper, but this stub
                // accepts it and runs the delivery synchronously on the committing thread.
                if (registration.handler != null) registration.handler.post(delivery);
                else delivery.run();
            }
        }
    }

    private static Object state(Object target) {
        if (target instanceof RealmResults) {
            List<Object> state = new ArrayList<>();
            for (Object o : (RealmResults<?>) target) {
                state.add(o);
                state.add(Arrays.asList(values(o)));
            }
            return state;
        }
        return ((RealmObject) target).isValid() ? Arrays.asList(values(target)) : "deleted";
    }

    static Object[] values(Object object) {
        List<Field> fields = fields(object.getClass());
        Object[] values = new Object[fields.size()];
        try {
            for (int i = 0; i < values.length; i++) values[i] = fields.get(i).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** The stored fields of a model: every non-static field declared below RealmObject. */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    static Object fieldValue(Object object, String name) {
        for (Field field : fields(object.getClass())) {
            if (field.getName().equals(name)) {
                try {
                    return field.get(object);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' not found in " + object.getClass().getSimpleName());
    }
}
