package zenrarex.com.flyingfile.dialog;

public interface TwoButtonDialogCheckboxCallback {
    void onCheck(DialogTwoButton dialog, boolean isChecked);
}
