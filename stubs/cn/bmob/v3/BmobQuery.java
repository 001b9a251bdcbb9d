// Stand-in for the cn.bmob.v3 cloud store, which is not served: the app's own replacement, written
// from its callers. It finds the records of the listener's class whose fields equal the given values.
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Scans the in-memory records of the listener's class, keeping those whose fields equal every
 * condition, up to the limit; the listener is called at once on the calling thread, where Bmob
 * answers after a network request.
 */
public class BmobQuery<T> {
    private final Map<String, Object> equalTo = new HashMap<>();
    private int limit = Integer.MAX_VALUE;

    public void addWhereEqualTo(String key, Object value) {
        equalTo.put(key, value);
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    @SuppressWarnings("unchecked")
    public void findObjects(FindListener<T> listener) {
        Class<?> type = (Class<?>) ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        List<T> found = new ArrayList<>();
        BmobException error = null;
        synchronized (BmobObject.TABLES) {
            try {
                for (BmobObject record : BmobObject.table(type)) {
                    if (found.size() == limit) {
                        break;
                    }
                    boolean matches = true;
                    for (Map.Entry<String, Object> condition : equalTo.entrySet()) {
                        matches &= Objects.equals(BmobObject.field(type, condition.getKey()).get(record), condition.getValue());
                    }
                    if (matches) {
                        found.add((T) record);
                    }
                }
            } catch (ReflectiveOperationException e) {
                error = new BmobException(e.toString());
            }
        }
        listener.done(error == null ? found : null, error);
    }
}
