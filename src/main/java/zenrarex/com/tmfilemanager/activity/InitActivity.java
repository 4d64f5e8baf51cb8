package zenrarex.com.tmfilemanager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started by a screen that lost its in-memory state: clears the task and runs the start-up flow
 * again from IntroActivity.
 */
public class InitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, IntroActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
