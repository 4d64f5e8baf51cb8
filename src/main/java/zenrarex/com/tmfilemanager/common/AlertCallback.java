/*
 * Callback for a dialog's two outcomes: confirm, with data and an extra value, or cancel.
 */
package zenrarex.com.tmfilemanager.common;

public interface AlertCallback {
    void ok(Object data, Object extra);

    void cancle(Object data);
}
