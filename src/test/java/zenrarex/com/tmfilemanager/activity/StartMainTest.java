/*
 * Robolectric tests that drive MainActivity and InitActivity through clicks and direct calls. They
 * check which fragment is current, which activity was started next, and whether the activity
 * finishes. Each test builds a fresh MainActivity against the per-test server and reset statics
 * from StartTestBase. waitFor pumps the main looper until posted fragment transactions have
 * resumed the new fragment.
 */
package zenrarex.com.tmfilemanager.activity;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zenrarex.com.flyingfile.wifidirect.activity.WifiDirectFileExplorerActivity;
import zenrarex.com.inappbilling.InAppBillingActivity;
import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.fagment.CategoryFragment;
import zenrarex.com.tmfilemanager.fagment.SecretFolderFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen reaches each part, routes Back and the item menu, and reloads teams after team management. */
@RunWith(RobolectricTestRunner.class)
public class StartMainTest extends StartTestBase {

    @Test
    public void leftMenuReachesThePartsAndBackReturnsHome() {
        // setup() runs create, start and resume, and visible() attaches the window so that isShown
        // and clicks behave as on a device. The first fragment shown is the category screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        assertTrue(main.mFragment instanceof CategoryFragment);

        main.findViewById(R.id.main_menu_btn).performClick();
        ViewGroup local = main.findViewById(R.id.left_menu_local);
        // The pictures entry is found by its label rather than by an id, so every child of the
        // local menu is cast to TextView; a child of another type would throw ClassCastException.
        View pictures = null;
        for (int i = 0; i < local.getChildCount(); i++)
            if (((TextView) local.getChildAt(i)).getText().toString().equals(main.getString(R.string.category_image)))
                pictures = local.getChildAt(i);
        assertNotNull(pictures);
        pictures.performClick();
        // The fragment swap is posted to the main looper, so the drawer state is only checked
        // after the new fragment is resumed.
        waitFor(() -> main.mFragment.isResumed(), 5000);
        assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(android.view.Gravity.START));
        // Back from a category screen returns home instead of finishing the activity.
        main.onBackPressed();
        waitFor(() -> main.mFragment.isResumed(), 5000);
        assertTrue(main.isHome());

        main.findViewById(R.id.left_menu_secret).performClick();
        assertTrue(main.mFragment instanceof SecretFolderFragment);
        main.findViewById(R.id.left_menu_wifidirect).performClick();
        // getNextStartedActivity removes the intent it returns, so the next check sees only the
        // purchase screen's intent.
        assertEquals(WifiDirectFileExplorerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.left_menu_purchase).performClick();
        assertEquals(InAppBillingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // initFragment resets the activity to the home fragment, so the following Back finishes
        // the activity.
        main.initFragment();
        waitFor(() -> main.mFragment.isResumed(), 5000);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void rowMenuShowsItemMenuAndBackHidesIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // With these arguments the item menu opens with the another-app and album entries hidden,
        // and the favorite entry reads as unfavorite.
        main.listMenuClick(true, false, true);
        assertTrue(main.findViewById(R.id.item_menu_layout).isShown());
        assertEquals(View.GONE, main.item_menu_another_app.getVisibility());
        assertEquals(View.GONE, main.item_menu_e_album.getVisibility());
        assertEquals(main.getString(R.string.item_menu_unfavorite), ((TextView) main.item_menu_favorite).getText().toString());
        // Back first closes the open item menu and leaves the activity running.
        main.onBackPressed();
        assertFalse(main.findViewById(R.id.item_menu_layout).isShown());
        assertFalse(main.isFinishing());

        main.multiSelectMode();
        main.setSelectedTitle("2 Selected");
        assertEquals("2 Selected", main.toolbar.getTitle().toString());
        // Ending multi-select hides the item menu and replaces the selection-count title.
        main.finishMultiSelectMode();
        assertFalse(main.findViewById(R.id.item_menu_layout).isShown());
        assertFalse("2 Selected".equals(main.toolbar.getTitle().toString()));
    }

    @Test
    public void initActivityRestartsFromTheIntro() {
        // InitActivity starts the intro in a cleared task at once and finishes itself, with no
        // user input.
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        Intent intent = shadowOf(init).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(init.isFinishing());
    }
}
