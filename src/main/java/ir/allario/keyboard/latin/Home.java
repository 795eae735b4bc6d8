package ir.allario.keyboard.latin;

import android.app.Activity;

/**
 * The activity that the push notification's back stack is built from.
 */
public class Home extends Activity {
}
