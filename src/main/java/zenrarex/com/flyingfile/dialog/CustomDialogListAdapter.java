package zenrarex.com.flyingfile.dialog;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One line of text per entry, for the list body of a DialogOneButton.
 */
public class CustomDialogListAdapter extends ArrayAdapter<String> {

    public CustomDialogListAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
