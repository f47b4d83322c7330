/*
 * Turns incoming Firebase messages into notifications. onMessageReceived acts only on messages
 * whose data holds a "link" key and passes them to showNotification. showNotification takes the
 * title and body from the notification payload or the data map, picks an ID and optionally
 * downloads an image through a freshly configured Universal Image Loader. It then posts a
 * notification that opens SplashScreen with the link. onNewToken hands new tokens to
 * MyFirebaseInstanceIDService.sendTokenToServer.
 */
package com.ixnonor.beautyvideos;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.google.firebase.messaging.RemoteMessage;
import com.ixnonor.beautyvideos.activity.SplashScreen;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    /**
     * Optional fields are read in their own try blocks. On a data-only message, however, a missing
     * "title" or "body" throws to the outer catch, so no notification is posted.
     */
    private void showNotification(RemoteMessage remoteMessage)
    {
        try
        {
            Map<String, String> data = remoteMessage.getData();

            try
            {
                Log.e("data",data + " SDasd");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            String title = "";
            String link = "";
            String text = "";

            if(remoteMessage.getNotification() != null)
            {
                title = remoteMessage.getNotification().getTitle();
                text = remoteMessage.getNotification().getBody();
            }
            else
            {
                title = data.get("title").toString();
                text = data.get("body").toString();
            }

            try
            {
                link = data.get("link").toString();
                // The link arrives URL-encoded and is decoded with the platform default charset
                // that the single-argument decode uses.
                link = URLDecoder.decode(link);
                Log.e("link",link + " SDasd");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            int notifyID = 0;

            try
            {
                notifyID = Integer.parseInt(data.get("id").toString());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // An absent, unparsable, zero or negative "id" falls back to a time-based ID. A
            // positive one lets the sender replace an earlier notification that has the same ID.
            if(notifyID <= 0)
            {
                try
                {
                    notifyID = generateNotificationId();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            Log.e("ID",notifyID + " SDasd");

            Bitmap image = null;

            try
            {
                // Configures the shared ImageLoader again on every message, before loadImageSync
                // below needs it.
                initImageLoader(getApplicationContext());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            if(data.get("image") != null)
            {
                String imageURL = data.get("image").toString();

                if(imageURL != null && !imageURL.equals(""))
                {
                    // Blocks until the download finishes. If it yields null, the image view is
                    // hidden and the expanded layout is not attached.
                    image = ImageLoader.getInstance().loadImageSync(imageURL);
                }
            }

            Boolean showTitle = false;

            try
            {
                if(data.get("displaytitle") != null)
                {
                    showTitle = data.get("displaytitle").toString().equals("1");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            String channelID = "Others";

            try
            {
                // Links containing "article" go to the "BeautyTips" channel; everything else,
                // including an empty link, goes to "Others".
                if(link.contains("article"))
                {
                    channelID = "BeautyTips";
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // NEW_TASK is needed to start an activity from a service context. CLEAR_TOP removes
            // any activities above an existing SplashScreen, and the link travels as the extra
            // that SplashScreen reads.
            Intent i = new Intent(this, SplashScreen.class);
            i.putExtra("link",link);
            i.putExtra("notifyID",notifyID);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pi;

            int requestCode = 0;

            try
            {
                // Masking to the low 28 bits keeps the code non-negative. A distinct request code
                // per notification keeps each PendingIntent separate, so FLAG_UPDATE_CURRENT does
                // not overwrite an earlier notification's link extra with this one's.
                requestCode = (int)(System.currentTimeMillis() & 0xfffffff);
            }
            catch (Exception e)
            {
                requestCode = 0;
                e.printStackTrace();
            }

            pi = PendingIntent.getActivity(this, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            RemoteViews expandedView = new RemoteViews(getPackageName(),R.layout.notification_large);

            // The expanded layout shows the title only when the data field "displaytitle" is
            // exactly "1".
            if(showTitle)
            {
                expandedView.setTextViewText(R.id.notification_message,title);
                expandedView.setViewVisibility(R.id.notification_message, View.VISIBLE);
            }

            try
            {
                if(image != null)
                    expandedView.setImageViewBitmap(R.id.notification_img,image);
                else
                    expandedView.setViewVisibility(R.id.notification_img, View.GONE);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            RemoteViews remoteView = new RemoteViews(getPackageName(),R.layout.notification_small);
            remoteView.setTextViewText(R.id.content_title,title);

            NotificationCompat.Builder notifyBuilder;

            // The expanded view is attached only when an image loaded; without one, the
            // notification has just the small custom layout.
            if(image != null)
            {
                notifyBuilder = new NotificationCompat.Builder(this,channelID)
                        .setSmallIcon(R.drawable.notifications_icon)
                        .setContentTitle(title)
                        .setCustomContentView(remoteView)
                        .setCustomBigContentView(expandedView)
                        .setAutoCancel(true)
                        .setSound(alarmSound);
            }
            else
            {
                notifyBuilder = new NotificationCompat.Builder(this,channelID)
                        .setSmallIcon(R.drawable.notifications_icon)
                        .setContentTitle(title)
                        .setCustomContentView(remoteView)
                        .setAutoCancel(true)
                        .setSound(alarmSound);
            }

            notifyBuilder.setContentIntent(pi);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting with an ID already in use replaces that notification instead of adding
            // another.
            notificationManager.notify(notifyID, notifyBuilder.build());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Sets up the global ImageLoader with memory and disk caching and an 800 ms fade-in applied
     * only to network-loaded images. The tile_default drawable is shown while loading, for empty
     * URIs and on failure. It also uses three loader threads, 5 s connect and 20 s read timeouts,
     * and an LRU disk cache capped at 90,000,000 bytes in the app cache directory; any failure is
     * only logged.
     */
    public static void initImageLoader(Context context) {

        try
        {
            int loadingID = R.drawable.tile_default;

            com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .displayer(new FadeInBitmapDisplayer(800, true, false, false))
                    .considerExifParams(true)
                    .showImageForEmptyUri(loadingID)
                    .showImageOnFail(loadingID)
                    .showImageOnLoading(loadingID)
                    .build();

            File cacheDir = StorageUtils.getCacheDirectory(context);

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(displayOptions)
                    .threadPoolSize(3)
                    .imageDownloader(new com.nostra13.universalimageloader.core.download.BaseImageDownloader(context, 5 * 1000, 20 * 1000))
                    .diskCache(new com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache(cacheDir, new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator(), 90 * 1000 * 1000L))
                    .build();

            ImageLoader.getInstance().init(config);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewToken(String token) {
        MyFirebaseInstanceIDService.sendTokenToServer(this, token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("data","Data : " + remoteMessage.getData());
        try
        {
            // Messages without a "link" data key are ignored here, even if they carry a
            // notification payload.
            if(remoteMessage.getData().containsKey("link"))
            {
                showNotification(remoteMessage);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Formats the current time as day, hour, minute and second, then parses it; for example, day
     * 09 at 14:05:30 gives 9140530. The largest possible value, 31235959, fits in an int. Two
     * messages within the same second get the same ID, so the later one replaces the earlier.
     */
    public int generateNotificationId()
    {
        int notificationId = 0;
        try
        {
            Date now = new Date();
            notificationId = Integer.parseInt(new SimpleDateFormat("ddHHmmss", Locale.US).format(now));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return  notificationId;
    }

}
