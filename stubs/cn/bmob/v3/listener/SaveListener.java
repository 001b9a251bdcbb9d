// Stand-in for the cn.bmob.v3 cloud store, which is not served: the answer to a save.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class SaveListener<T> {
    public abstract void done(T objectId, BmobException e);
}
