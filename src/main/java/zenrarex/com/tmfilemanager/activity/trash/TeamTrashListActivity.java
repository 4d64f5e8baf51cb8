/*
 * Hosts the trash list of one team, taken from the "TeamItem" extra, inside a TrashFragment and
 * gives that fragment a title, a progress dialog and a restore, delete and select-all menu. The
 * buttons only forward to the fragment, and the fragment calls back into multiSelectMode,
 * finishMultiSelectMode, bottomMenu and setSelectedTitle to change the title and menus. Back first
 * closes a menu opened from one row, and otherwise leaves only when the fragment's onBackPressed
 * returns true.
 */
package zenrarex.com.tmfilemanager.activity.trash;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.common.Utils;
import zenrarex.com.tmfilemanager.data.CurrentItem;
import zenrarex.com.tmfilemanager.data.FileItem;
import zenrarex.com.tmfilemanager.data.StorageListItem;
import zenrarex.com.tmfilemanager.data.TeamItem;

/**
 * Team Management > Trash. Hosts a TrashFragment for the team passed in the "TeamItem" extra and
 * gives it the title, the progress dialog and the restore / delete / select-all menu.
 */
public class TeamTrashListActivity extends AppCompatActivity {
    TeamItem mTeam;
    /**
     * Created once in onCreate; every button handler calls it, so none may run before onCreate
     * ends.
     */
    TrashFragment mTrashFragment;
    TextView title_tv;
    LinearLayout title_right_btn, bottom_menu_layout;
    Dialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_trash_list);
        mTeam = (TeamItem) getIntent().getSerializableExtra("TeamItem");

        ((LinearLayout) findViewById(R.id.title_left_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        title_tv = (TextView) findViewById(R.id.title_tv);
        title_right_btn = (LinearLayout) findViewById(R.id.title_right_btn);
        title_right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The select-all button only forwards to the fragment, which keeps the checked
                // items.
                mTrashFragment.listAllcheck();
            }
        });
        bottom_menu_layout = (LinearLayout) findViewById(R.id.bottom_menu_layout);
        ((TextView) findViewById(R.id.trash_recovery_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTrashFragment.recoveryMethod();
            }
        });
        ((TextView) findViewById(R.id.trash_delete_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTrashFragment.deleteMethod();
            }
        });

        // The fragment gets this activity for its callbacks, the team, and a storage item holding
        // an empty file list.
        mTrashFragment = new TrashFragment(this, mTeam, new StorageListItem(new CurrentItem(), new ArrayList<FileItem>()));
        getSupportFragmentManager().beginTransaction().replace(R.id.trash_container, mTrashFragment).commit();
    }

    /**
     * An empty title shows the team's trash title; otherwise the selection count is shown.
     */
    public void setSelectedTitle(String title) {
        // E.g. finishMultiSelectMode passes "", which shows the team's trash title formatted with
        // the team name.
        title_tv.setText(title.length() == 0 ? getString(R.string.team_manage_trash_title, mTeam.getTeamName()) : title);
    }

    public void multiSelectMode() {
        // Select-all button and bottom menu appear together; finishMultiSelectMode hides both
        // again.
        title_right_btn.setVisibility(View.VISIBLE);
        bottom_menu_layout.setVisibility(View.VISIBLE);
    }

    public void finishMultiSelectMode() {
        setSelectedTitle("");
        title_right_btn.setVisibility(View.GONE);
        bottom_menu_layout.setVisibility(View.GONE);
    }

    /**
     * Shows the restore / delete menu for the checked items. multi is false when one row's menu
     * button opened it outside multi-select mode.
     */
    public void bottomMenu(boolean multi) {
        if (!multi) {
            // Outside multi-select mode the title shows the checked count, e.g. one checked row
            // gives "1 Selected"; in multi-select mode the title is left to the fragment.
            setSelectedTitle(mTrashFragment.getCheckList().size() + " Selected");
        }
        bottom_menu_layout.setVisibility(View.VISIBLE);
    }

    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = Utils.Progress(this, "", "Loading...", false);
            progressDialog.show();
        }
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        // A menu opened from one row is closed first, with its check cleared.
        if (!TrashFragment.mActionMode && bottom_menu_layout.getVisibility() == View.VISIBLE) {
            mTrashFragment.listCheckClear();
            finishMultiSelectMode();
            return;
        }
        // Otherwise the fragment handles Back first, and the activity closes only when it returns
        // true.
        if (mTrashFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
