/*
 * Tests how each kind of push is handled, from the broadcast through to the started activity or
 * posted notification, and also ShowPopUp on its own. setUp serves a picture from a local HTTP
 * server and makes AsyncTask work run on the calling thread, so downloads finish without waiting.
 * push() builds the push JSON from a key, the fixed title, text and alert, the picture URL and an
 * optional uri, then broadcasts it and runs the main looper. The tests check what the receiver
 * started or posted, and tearDown stops the server and restores the shared state.
 */
package ir.allario.keyboard.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ir.allario.keyboard.R;
import ir.allario.keyboard.latin.Global;

/** Each kind of push, from the broadcast that Parse's push service sends to the registered receiver. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * The picture bytes the local server returns; assertDownloaded checks the width that the
     * downloaded bitmap must have.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEUlEQVR4nGP4z8AARAxg8j8AG/ID/fPnS7EAAAAASUVORK5CYII=");
    private static final String URI = "bazaar://details?id=ir.allario.keyboard";

    private Application app;
    private HttpServer server;
    private String picture;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The picture is served on this machine; downloads run at once on the calling thread.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/p.png", exchange -> {
            // Setting the length to PNG.length tells the client exactly how many body bytes to
            // read.
            exchange.sendResponseHeaders(200, PNG.length);
            exchange.getResponseBody().write(PNG);
            exchange.close();
        });
        server.start();
        picture = "http://127.0.0.1:" + server.getAddress().getPort() + "/p.png";
        // Replacing the executor makes each AsyncTask's background work run inside execute on the
        // caller's thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Resets the executor and the flag so that one test's changes can't carry into the next
        // test.
        ShadowPausedAsyncTask.reset();
        Global.mIsUprade = false;
    }

    private void push(String key, boolean withUri) {
        String json = "{\"" + key + "\":1,\"title\":\"Title\",\"text\":\"Text\",\"alert\":\"Alert\","
                + "\"picture\":\"" + picture + "\"" + (withUri ? ",\"uri\":\"" + URI + "\"}" : "}");
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data", json));
        // The receiver only runs once the broadcast is delivered on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started() {
        // Takes the next started intent off the queue, so a null result means nothing further was
        // started.
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertPopup(Intent popup) {
        // The push fields are renamed for the popup: title becomes tit, text becomes txt, picture
        // becomes ico and uri becomes url.
        assertEquals(ShowPopUp.class.getName(), popup.getComponent().getClassName());
        assertEquals("Text", popup.getStringExtra("txt"));
        assertEquals("Title", popup.getStringExtra("tit"));
        assertEquals(picture, popup.getStringExtra("ico"));
        assertEquals(URI, popup.getStringExtra("url"));
    }

    private static void assertDownloaded(ImageView image) {
        assertEquals(2, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void popupOpensShowPopUp() {
        push("popup", true);
        assertPopup(started());
    }

    @Test
    public void freePopupOnlyWhileNotUpgraded() {
        push("freepopup", true);
        assertPopup(started());
        // With the flag set, the same freepopup push starts nothing.
        Global.mIsUprade = true;
        push("freepopup", true);
        assertNull(started());
    }

    @Test
    public void goBazaarViewsTheUri() {
        push("gobazaar", true);
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(URI), view.getData());
    }

    @Test
    public void pushMissingAFieldStartsAndPostsNothing() {
        // Both pushes lack a uri, so neither starts an activity nor posts a notification.
        push("popup", false);
        assertNull(started());
        push("notif", false);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void notifPostsThePictureNotification() {
        push("notif", true);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        assertEquals(1, all.size());
        Notification notification = all.get(0);
        assertEquals(R.layout.adapter_notification, notification.contentView.getLayoutId());
        // Inflating the notification's RemoteViews gives real views whose texts and image can be
        // read.
        View content = notification.contentView.apply(app, null);
        assertEquals("Title", ((TextView) content.findViewById(R.id.title)).getText().toString());
        assertEquals("Alert", ((TextView) content.findViewById(R.id.text)).getText().toString());
        assertDownloaded((ImageView) content.findViewById(R.id.image));
        // The sound is a resource URI built from the package name and the raw resource id.
        assertEquals(Uri.parse("android.resource://ir.allario.keyboard/" + R.raw.notif), notification.sound);
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        // The last saved intent is the one the tap opens; any intents before it form its back
        // stack.
        Intent view = opened[opened.length - 1];
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(URI), view.getData());
    }

    @Test
    public void showPopUpShowsThePushAndOpensItsUrl() {
        Intent intent = new Intent(app, ShowPopUp.class).putExtra("tit", "Title").putExtra("txt", "Text")
                .putExtra("ico", picture).putExtra("url", URI);
        ShowPopUp popup = Robolectric.buildActivity(ShowPopUp.class, intent).setup().get();
        // Running the main looper delivers the downloaded bitmap to the image view before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Title", ((TextView) popup.findViewById(R.id.popup_title)).getText().toString());
        assertEquals("Text", ((TextView) popup.findViewById(R.id.popup_text)).getText().toString());
        assertDownloaded((ImageView) popup.findViewById(R.id.popup_image));
        popup.findViewById(R.id.popup_open).performClick();
        Intent view = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(URI), view.getData());
    }
}
