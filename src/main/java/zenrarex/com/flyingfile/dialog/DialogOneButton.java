package zenrarex.com.flyingfile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import zenrarex.com.tmfilemanager.R;

/**
 * A dialog with a title, a message or a list, and one button.
 */
public class DialogOneButton extends Dialog {
    private final Button okButton;
    private final ListView listView;

    public DialogOneButton(Context context, String title, String content, int gravity) {
        this(context, title, content, gravity, false);
    }

    /** isPcModel draws the title in the blue colour mode instead of lime. */
    public DialogOneButton(Context context, String title, String content, int gravity, boolean isPcModel) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.flyingfile_dialog);
        TextView tvTitle = findViewById(R.id.flyingfile_dialog_title);
        tvTitle.setText(title);
        tvTitle.setBackgroundResource(isPcModel ? R.color.flyingfile_blue : R.color.flyingfile_lime);
        TextView tvContent = findViewById(R.id.flyingfile_dialog_content);
        if (content == null) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setText(content);
            tvContent.setGravity(gravity);
        }
        findViewById(R.id.flyingfile_dialog_cancel).setVisibility(View.GONE);
        listView = findViewById(R.id.flyingfile_dialog_list);
        okButton = findViewById(R.id.flyingfile_dialog_ok);
    }

    public void setOnOkListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }

    public void setOnOkListener(String caption, View.OnClickListener listener) {
        okButton.setText(caption);
        okButton.setOnClickListener(listener);
    }

    public void setAdapter(CustomDialogListAdapter adapter, AdapterView.OnItemClickListener listener) {
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
    }
}
