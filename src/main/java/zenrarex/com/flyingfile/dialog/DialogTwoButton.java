package zenrarex.com.flyingfile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import zenrarex.com.flyingfile.FlyingFileConst;
import zenrarex.com.tmfilemanager.R;

/**
 * A dialog with a title, a message, an optional input field or check box, and OK / Cancel.
 */
public class DialogTwoButton extends Dialog {
    /** The dialog built last, so a new prompt can close the one still showing. */
    public static DialogTwoButton instance;

    private final TextView tvContent;
    private final Button okButton;
    private final Button cancelButton;

    /** colorMode is a FlyingFileConst.DialogColor ordinal: LIME or BLUE title. */
    public DialogTwoButton(Context context, String title, String msg, int colorMode) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.flyingfile_dialog);
        TextView tvTitle = findViewById(R.id.flyingfile_dialog_title);
        tvTitle.setText(title);
        tvTitle.setBackgroundResource(colorMode == FlyingFileConst.DialogColor.COLORMODE_LIME.ordinal()
                ? R.color.flyingfile_lime : R.color.flyingfile_blue);
        tvContent = findViewById(R.id.flyingfile_dialog_content);
        tvContent.setText(msg);
        okButton = findViewById(R.id.flyingfile_dialog_ok);
        cancelButton = findViewById(R.id.flyingfile_dialog_cancel);
        instance = this;
    }

    public void setOnOkListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }

    public void setOnOkListener(String caption, View.OnClickListener listener) {
        okButton.setText(caption);
        okButton.setOnClickListener(listener);
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setOnCancelListener(String caption, View.OnClickListener listener) {
        cancelButton.setText(caption);
        cancelButton.setOnClickListener(listener);
    }

    public void setEditText(int inputType) {
        EditText edit = findViewById(R.id.flyingfile_dialog_edit);
        edit.setVisibility(View.VISIBLE);
        edit.setInputType(inputType);
    }

    public ImageButton getCheckBox() {
        return findViewById(R.id.flyingfile_dialog_check);
    }

    public void setOnCheckboxListener(String label, View.OnClickListener listener) {
        findViewById(R.id.flyingfile_dialog_check_layout).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.flyingfile_dialog_check_text)).setText(label);
        getCheckBox().setOnClickListener(listener);
    }

    public void setContentsAlign(int gravity) {
        tvContent.setGravity(gravity);
    }
}
