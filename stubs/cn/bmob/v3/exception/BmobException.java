// Stand-in for the cn.bmob.v3 cloud store, which is not served: the failure of a store call.
package cn.bmob.v3.exception;

public class BmobException extends Exception {
    public BmobException(String message) {
        super(message);
    }
}
