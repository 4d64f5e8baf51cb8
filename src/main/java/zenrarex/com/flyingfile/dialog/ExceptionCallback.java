package zenrarex.com.flyingfile.dialog;

public interface ExceptionCallback {
    void onException(Exception e);
}
