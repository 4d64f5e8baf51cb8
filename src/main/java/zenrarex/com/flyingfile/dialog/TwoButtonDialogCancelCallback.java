package zenrarex.com.flyingfile.dialog;

public interface TwoButtonDialogCancelCallback {
    void onCancel(DialogTwoButton dialog);
}
