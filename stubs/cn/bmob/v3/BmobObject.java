// Stand-in for the cn.bmob.v3 cloud store, which is not served: the app's own replacement, written
// from its callers. The records of each class live in memory for the life of the app's process.
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps each class's records in process memory, gives ids from one shared counter and applies
 * pending increments to fields by reflection; save and update call their listener at once on the
 * calling thread, unlike Bmob, which answers after a network request.
 */
public class BmobObject {
    static final Map<Class<?>, List<BmobObject>> TABLES = new HashMap<>();
    private static int lastId;
    private String objectId;
    private final Map<String, Number> increments = new HashMap<>();

    public String getObjectId() {
        return objectId;
    }

    public void save(SaveListener<String> listener) {
        synchronized (TABLES) {
            if (objectId == null) {
                objectId = String.valueOf(++lastId);
                table(getClass()).add(this);
            }
        }
        listener.done(objectId, null);
    }

    /**
     * Adds amount to the key's number at the next update.
     */
    public void increment(String key, Number amount) {
        Number pending = increments.get(key);
        increments.put(key, pending == null ? amount : pending.intValue() + amount.intValue());
    }

    public void update(UpdateListener listener) {
        BmobException error = null;
        synchronized (TABLES) {
            if (objectId == null || !table(getClass()).contains(this)) {
                error = new BmobException("no record " + objectId);
            } else {
                try {
                    for (Map.Entry<String, Number> increment : increments.entrySet()) {
                        Field field = field(getClass(), increment.getKey());
                        field.set(this, ((Number) field.get(this)).intValue() + increment.getValue().intValue());
                    }
                    increments.clear();
                } catch (ReflectiveOperationException e) {
                    error = new BmobException(e.toString());
                }
            }
        }
        listener.done(error);
    }

    static List<BmobObject> table(Class<?> type) {
        if (!TABLES.containsKey(type)) {
            TABLES.put(type, new ArrayList<BmobObject>());
        }
        return TABLES.get(type);
    }

    static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
