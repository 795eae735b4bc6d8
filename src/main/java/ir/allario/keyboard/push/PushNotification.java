/*
 * Handles incoming Parse pushes by reading the JSON under "com.parse.Data" and acting on each of
 * its keys. "popup" and "freepopup" open ShowPopUp with text, title, picture and uri, and
 * "gobazaar" opens the uri in a viewer. "notif" downloads the picture through DownloadIcon and
 * then hands the intent to the base receiver's onPushReceive, which builds the notification
 * through getNotification. getNotification reads the jsons and bitmap fields, so both must be set
 * before finishWork runs. A payload that has a "newversion" key triggers none of these actions.
 */
package ir.allario.keyboard.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.widget.RemoteViews;

import com.parse.ParsePushBroadcastReceiver;

import ir.allario.keyboard.R;
import ir.allario.keyboard.latin.Global;
import ir.allario.keyboard.latin.Home;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple BroadcastReceiver that listens to all push notifications
 */
public class PushNotification extends ParsePushBroadcastReceiver {

    /**
     * Log tag used for every debug message in this receiver.
     */
    private static final String TAG = "MyCustomReceiver";
    /**
     * Holds picture URL, link uri, title and alert text, in that order; written when a "notif" key
     * is handled and read by getNotification.
     */
    private String[] jsons;
    /**
     * Downloaded notification icon; null when the download or decoding failed.
     */
    private Bitmap bitmap;

    @Override
    protected void onPushReceive(final Context context, final Intent intent) {
        try {
            if (intent == null) {
                Log.d(TAG, "Receiver intent null");
            } else {
                String action = intent.getAction();

                Log.d(TAG, "got action " + action);

                if (action.equals("com.parse.push.intent.RECEIVE")) {
                    JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));
                    Iterator<String> itr = json.keys();
                    while (itr.hasNext()) {
                        String key = itr.next();

                        // Checked again for each key, so a payload that has "newversion" skips
                        // every handler below, whatever other keys it has.
                        if (!json.has("newversion")) {

                            if (key.equals("popup")) {
                                Intent p = new Intent(context, ShowPopUp.class);

                                p.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // getString throws JSONException when a field is absent; the outer
                                // catch then logs it and stops the loop, so any remaining keys are
                                // not handled.
                                p.putExtra("txt", json.getString("text"));
                                p.putExtra("tit", json.getString("title"));
                                p.putExtra("ico", json.getString("picture"));
                                p.putExtra("url", json.getString("uri"));
                                context.getApplicationContext().startActivity(p);
                            }

                            if (key.equals("freepopup")) {
                                // The free popup is shown only while Global.mIsUprade is false.
                                if (!Global.mIsUprade) {
                                    Intent p = new Intent(context, ShowPopUp.class);

                                    p.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    p.putExtra("txt", json.getString("text"));
                                    p.putExtra("tit", json.getString("title"));
                                    p.putExtra("ico", json.getString("picture"));
                                    p.putExtra("url", json.getString("uri"));
                                    context.getApplicationContext().startActivity(p);
                                }
                            }

                            if (key.equals("gobazaar")) {
                                String go = json.getString("uri");
                                Intent iGo = new Intent(Intent.ACTION_VIEW, Uri.parse(go));

                                iGo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.getApplicationContext().startActivity(iGo);
                            }

                            if (key.equals("notif")) {
                                // Parses the raw extra a second time; a null result means the
                                // string was not valid JSON or one of the four required fields was
                                // missing, and the key is skipped.
                                jsons = JsonToString(intent.getStringExtra("com.parse.Data"));
                                if (jsons == null)
                                    continue;
                                DownloadIcon download = new DownloadIcon();
                                download.execute(jsons[0]);
                                // Setting the listener after execute still works because
                                // onPostExecute is posted to the main thread, which is busy
                                // running this method until it returns.
                                download.setOnResultListener(new OnResultListener() {
                                    @Override
                                    public void onResult(Bitmap result) {
                                        bitmap = result;
                                        // Running the base handler only here delays posting the
                                        // notification until the icon result, possibly null, is
                                        // stored.
                                        finishWork(context , intent);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.d(TAG, "JSONException: " + e.getMessage());
        }
    }

    /**
     * Lets the anonymous listener reach the superclass implementation of onPushReceive.
     */
    private void finishWork(Context context , Intent intent) {
        super.onPushReceive(context, intent);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Notification getNotification(final Context context, final Intent intent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // jsons[1] is the link; tapping the notification views it, with Home as the parent in the
        // back stack.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(jsons[1]));

        builder.setSmallIcon(android.R.drawable.ic_popup_reminder);
        // Ongoing keeps the notification from being swiped away, while auto-cancel removes it once
        // it is tapped.
        builder.setOngoing(true);
        builder.setAutoCancel(true);
        // Light pattern: 1500 ms on, 750 ms off.
        builder.setLights(Color.parseColor("#673ab7"), 1500, 750);
        // Vibration pattern: no delay, then a 100 ms buzz.
        builder.setVibrate(new long[]{0, 100});
        // Points at the raw notif sound bundled with this package, through an android.resource
        // URI.
        Uri su = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notif);
        builder.setSound(su);
        TaskStackBuilder stackBuilder = TaskStackBuilder.from(context);
        stackBuilder.addParentStack(Home.class);
        stackBuilder.addNextIntent(i);
        // Request code 0 with FLAG_UPDATE_CURRENT makes a later notification overwrite the extras
        // of the existing PendingIntent instead of creating a new one.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        Notification notification = builder.getNotification();
        // A custom layout replaces the default content: the image view shows bitmap, the title
        // shows jsons[2] and the text shows jsons[3].
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.adapter_notification);
        rv.setImageViewBitmap(R.id.image, bitmap);
        rv.setTextViewText(R.id.title,jsons[2]);
        rv.setTextViewText(R.id.text,jsons[3]);
        notification.contentView = rv;

        return notification;
    }

    /**
     * Returns the four fields as picture, uri, title, alert, or null if s cannot be parsed or any
     * of them is missing.
     */
    private String[] JsonToString(String s) {
        String[] items = null;
        try {
            JSONObject jsonObj = new JSONObject(s);
            String picture = jsonObj.getString("picture");
            String url = jsonObj.getString("uri");
            String title = jsonObj.getString("title");
            String alert = jsonObj.getString("alert");
            items = new String[]{picture, url, title, alert};
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    interface OnResultListener {
        void onResult(Bitmap result);
    }

    static class DownloadIcon extends AsyncTask<String, Integer, Bitmap> {

        private OnResultListener listener;
        private HttpURLConnection connection;

        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                // decodeStream returns null when the data is not a decodable image, and that null
                // reaches the listener unchanged.
                return BitmapFactory.decodeStream(connection.getInputStream());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // connection stays null when the URL could not be parsed or opened
            if (connection != null)
                connection.disconnect();
            // Without a listener the downloaded bitmap is dropped.
            if (listener != null)
                listener.onResult(bitmap);
        }

        public void setOnResultListener(OnResultListener listener) {
            this.listener = listener;
        }
    }
}
