// Stand-in for the cn.bmob.v3 cloud store, which is not served: the answer to an update.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class UpdateListener {
    public abstract void done(BmobException e);
}
