package zenrarex.com.flyingfile.dialog;

public interface TwoButtonDialogOKCallback {
    void onOK(DialogTwoButton dialog);
}
