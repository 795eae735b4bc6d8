/*
 * Displays a popup built from four string extras and lets the user open a link from it. The "tit"
 * and "txt" extras fill the title and text views. "ico" is handed to
 * PushNotification.DownloadIcon, and a listener puts the downloaded bitmap into the image view.
 * The open button starts a view intent for "url" and then closes the popup.
 */
package ir.allario.keyboard.push;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ir.allario.keyboard.R;

/**
 * The popup that a "popup" or "freepopup" push opens: its title, text and picture, and a button
 * that opens its url.
 */
public class ShowPopUp extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_popup);
        // Final so the result listener and the click listener can read the extras later.
        final Intent data = getIntent();
        ((TextView) findViewById(R.id.popup_title)).setText(data.getStringExtra("tit"));
        ((TextView) findViewById(R.id.popup_text)).setText(data.getStringExtra("txt"));
        final ImageView image = (ImageView) findViewById(R.id.popup_image);
        PushNotification.DownloadIcon download = new PushNotification.DownloadIcon();
        download.execute(data.getStringExtra("ico"));
        // The image view stays empty until the download reports a bitmap through this listener.
        download.setOnResultListener(new PushNotification.OnResultListener() {
            @Override
            public void onResult(Bitmap result) {
                image.setImageBitmap(result);
            }
        });
        findViewById(R.id.popup_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The url extra is read at click time, not at create time.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.getStringExtra("url"))));
                // Closing here keeps the popup from staying behind the page it opened.
                finish();
            }
        });
    }
}
