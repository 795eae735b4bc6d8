/*
 * Tests MainActivity by driving its pager and options menu the way a user would. @Before grants
 * the call permission and brings the activity up. page() then selects a screen and runs the main
 * looper so that screen's view exists. The tests type into the fields, click a tile, and read the
 * dialed intent through dialed(). chooseFormat stores a different menu format before a screen is
 * read, which changes the dialed string.
 */
package ir.allario.keyboard.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import ir.allario.keyboard.R;
import ir.allario.keyboard.sharj.IrancellFragmentB;

/** The start and the five top-up screens, each reached through MainActivity's pager. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Eleven digits are accepted by the screens; the nine-digit number in shortNumberIsRefused is
     * refused.
     */
    private static final String NUMBER = "09123456789";

    private ActivityController<MainActivity> controller;

    @Before
    public void start() {
        // A user who has already allowed calls: the start asks for nothing more.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // setup runs the activity through create, start and resume, so the pager and its first
        // fragments exist when each test begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The fragment that the pager's adapter shows at position. */
    private static Fragment fragment(MainActivity activity, int position) {
        // Matches the tag FragmentPagerAdapter gives each fragment, e.g. "android:switcher:<pager
        // id>:0" for the first screen.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /** Shows the pager's page at position and returns its fragment's view. */
    private View page(int position) {
        MainActivity activity = controller.get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position);
        // Running the main looper completes pending fragment transactions; without it the fragment
        // at a newly selected position may not exist yet.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment(activity, position).getView();
    }

    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private String dialed() {
        // Takes the started intent off the queue, so each dial is read once and a later call sees
        // only newer intents, or null.
        Intent call = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // In the expected strings, '#' appears as %23 because it is encoded inside the tel: URI.
        return call.getData().toString();
    }

    private void chooseFormat(int format) {
        MainActivity activity = controller.get();
        Menu menu = new RoboMenu(activity);
        // Dispatching through the panel methods reaches onCreateOptionsMenu and
        // onOptionsItemSelected, as a real menu tap would.
        assertTrue(activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
        // findItem(format) works because each item's id is its format number.
        assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(format)));
        // Runs the recreate that onOptionsItemSelected triggers before the test reads a screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTheFiveScreensAndAsksToCall() {
        // Undoes the grant made in @Before, and a second activity is built so that its start has
        // to ask for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(5, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        assertTrue(fragment(activity, 0) instanceof IrancellFragmentB);
        assertEquals(Manifest.permission.CALL_PHONE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNotNull(MainActivity.yekanfont);
    }

    @Test
    public void irancellTileDialsWithPersianDigits() {
        View page = page(0);
        type(page, R.id.edt_i_direct, "۰۹۱۲۳۴۵۶۷۸۹");
        page.findViewById(R.id.txt_i_5).performClick();
        // Persian digits typed into the field come out as ASCII digits in the dialed string, with
        // the default 724 format.
        assertEquals("tel:*724*10176061*50000*64*2*1*" + NUMBER + "*219%23", dialed());
    }

    @Test
    public void irancellCustomAmount() {
        View page = page(1);
        type(page, R.id.edt_i_custom_tell, NUMBER);
        type(page, R.id.edt_i_custom_money, "۱۵۰۰۰");
        page.findViewById(R.id.txt_i_custom_direct).performClick();
        // The Persian amount 15000 is converted to digits and placed in the amount slot.
        assertEquals("tel:*724*10176061*15000*64*12*1*" + NUMBER + "*219%23", dialed());
        type(page, R.id.edt_i_custom_money, "");
        page.findViewById(R.id.txt_i_custom_direct).performClick();
        // An empty amount shows this toast instead of dialing.
        assertEquals("مبلغ وارد شده معتبر نیست", ShadowToast.getTextOfLatestToast());
        // Null shows that no call intent was started after the refusal.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void rightellFirstSet() {
        View page = page(2);
        type(page, R.id.edt_i_direct, NUMBER);
        page.findViewById(R.id.txt_i_50).performClick();
        assertEquals("tel:*724*10176061*500000*64*60*1*" + NUMBER + "*219%23", dialed());
    }

    @Test
    public void rightellSecondSet() {
        View page = page(3);
        type(page, R.id.edt_i_direct, NUMBER);
        page.findViewById(R.id.txt_i_20).performClick();
        assertEquals("tel:*724*10176061*200000*64*18*1*" + NUMBER + "*219%23", dialed());
    }

    @Test
    public void rightellCustomAmount() {
        View page = page(4);
        type(page, R.id.edt_i_custom_tell, NUMBER);
        type(page, R.id.edt_i_custom_money, "۳۰۰۰۰");
        page.findViewById(R.id.txt_i_custom_direct).performClick();
        assertEquals("tel:*724*10176061*30000*64*15*1*" + NUMBER + "*219%23", dialed());
    }

    @Test
    public void shortNumberIsRefused() {
        View page = page(0);
        type(page, R.id.edt_i_direct, "091234567");
        page.findViewById(R.id.txt_i_1).performClick();
        assertEquals("شماره ی وارد شده معتبر نیست", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void format770ChosenInTheMenu() {
        chooseFormat(770);
        View page = page(0);
        type(page, R.id.edt_i_direct, NUMBER);
        page.findViewById(R.id.txt_i_1).performClick();
        // The same tile dials a different template once format 770 is stored.
        assertEquals("tel:*770*7777*10000*0*1*64*" + NUMBER + "*219%23", dialed());
    }

    @Test
    public void format733ChosenInTheMenu() {
        chooseFormat(733);
        View page = page(3);
        type(page, R.id.edt_i_direct, NUMBER);
        page.findViewById(R.id.txt_i_2).performClick();
        // Format 733 sends only a short code and the number, with no amount.
        assertEquals("tel:*733*3*" + NUMBER + "%23", dialed());
    }
}
