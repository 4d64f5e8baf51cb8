package zenrarex.com.flyingfile.dialog;

import android.app.Activity;
import android.os.Bundle;

import zenrarex.com.tmfilemanager.R;

/**
 * Shows a connection notice from the socket services, which have no window of their own.
 * Extra "flag": 1 = the other device is a group owner too, 4 = connecting or waiting failed.
 */
public class FakeDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int flag = getIntent().getIntExtra("flag", 4);
        String content = getString(flag == 1 ? R.string.flyingfile_both_group_owner : R.string.Dialog_Connect_Fail);
        DialogOneButtonUtil.getInstance().showDialog(this, getString(R.string.dialog_title_non_connect), content,
                new DialogOneButtonUtil.ButtonCallback() {
                    @Override
                    public void onButtonClick() {
                        finish();
                    }
                }, null);
    }
}
