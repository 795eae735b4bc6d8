/*
 * Shows five top-up screens in a swipeable pager and lets the options menu choose the USSD format
 * those screens read. onCreate loads a shared font into a static field, installs an adapter that
 * makes one fragment per position, and asks for the call permission if it is missing. The menu
 * reads the stored "samaneSharj" value to tick the matching item. Choosing an item writes its id
 * back as that value and recreates the activity, so the screens are rebuilt with the new format.
 */
package ir.allario.keyboard.latin;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import ir.allario.keyboard.R;
import ir.allario.keyboard.sharj.IrancellFragmentB;
import ir.allario.keyboard.sharj.IrancellFragmentC;
import ir.allario.keyboard.sharj.RightellFragmentA;
import ir.allario.keyboard.sharj.RightellFragmentB;
import ir.allario.keyboard.sharj.RightellFragmentC;

/**
 * Shows the five top-up screens in a ViewPager. The options menu chooses the USSD format that
 * every screen reads from "samaneSharj" in the "pref" preferences.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Static and reassigned on every create, so it holds the font loaded by the latest instance;
     * the tests check it is non-null after start.
     */
    public static Typeface yekanfont;

    // Each menu item's id is the format it stores.
    private static final int[] FORMATS = {724, 770, 733};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        yekanfont = Typeface.createFromAsset(getAssets(), "fonts/yekan.ttf");
        setContentView(R.layout.activity_main);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // FragmentPagerAdapter keeps each fragment in the fragment manager under a tag built from
        // the pager id and the position, which is how the tests find them.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0: return new IrancellFragmentB();
                    case 1: return new IrancellFragmentC();
                    case 2: return new RightellFragmentA();
                    case 3: return new RightellFragmentB();
                    // getCount caps positions at 0 to 4, so position 4 is the only one that
                    // reaches this default.
                    default: return new RightellFragmentC();
                }
            }

            @Override
            public int getCount() {
                return 5;
            }
        });
        // Calls need a runtime grant only from API 23; below that the manifest permission is
        // granted at install, so the check is skipped.
        if (Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Falls back to "724" when nothing is stored, so a fresh install ticks the first item.
        String comp = getSharedPreferences("pref", MODE_PRIVATE).getString("samaneSharj", "724");
        for (int format : FORMATS) {
            String title = String.valueOf(format);
            // Item id and title are the same number, so the stored string ticks exactly one item
            // when it matches one of the formats and none otherwise.
            menu.add(Menu.NONE, format, Menu.NONE, title).setCheckable(true).setChecked(title.equals(comp));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // commit writes synchronously, so the new value is stored before recreate rebuilds the
        // screens that read it.
        getSharedPreferences("pref", MODE_PRIVATE).edit()
                .putString("samaneSharj", String.valueOf(item.getItemId())).commit();
        // The screens read the format only when their views are made.
        recreate();
        return true;
    }
}
