/*
 * Checks that FlowLayout places fixed-size children left to right, starts a new row when the next
 * child would pass the exact width, and takes its height from the rows it used.
 */
package zenrarex.com.tmfilemanager.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tag chips flow left to right and wrap onto a new row when the row is full. */
@RunWith(RobolectricTestRunner.class)
public class CoreFlowLayoutTest {

    @Test
    public void chipsWrapToTheNextRow() {
        FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 3; i++) {
            View chip = new View(RuntimeEnvironment.getApplication());
            chip.setMinimumWidth(120);
            chip.setMinimumHeight(40);
            flow.addView(chip, new ViewGroup.LayoutParams(120, 40));
        }
        // The width is exactly 300 and the height is unspecified, so only the rows set the height:
        // two 120-wide chips fit (240), a third would reach 360 and wraps, which gives two 40-high
        // rows and a height of 80.
        flow.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Layout runs with the measured height, so the child positions checked below come from
        // this pass.
        flow.layout(0, 0, 300, flow.getMeasuredHeight());

        assertEquals(80, flow.getMeasuredHeight());
        assertEquals(0, flow.getChildAt(0).getTop());
        assertEquals(120, flow.getChildAt(1).getLeft());
        assertEquals(0, flow.getChildAt(2).getLeft());
        assertEquals(40, flow.getChildAt(2).getTop());

        flow.removeView(flow.getChildAt(0));
        flow.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // With one chip gone, the remaining two fit in 240 of the 300, so there is a single row
        // and the height drops to 40.
        assertEquals(40, flow.getMeasuredHeight());
        assertTrue(flow.getChildCount() == 2);
    }
}
