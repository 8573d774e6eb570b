/*
 * Shows and clears status-bar notifications and relays developer replies from the Umeng feedback
 * conversation as broadcasts. The single instance keeps the first Context passed to getInstance
 * and uses it in onReceiveDevReply to send one broadcast per reply. The two static notification
 * helpers take their own Context and need no instance.
 */
package com.torsavel.vcomic.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;

import java.util.List;

import org.json.JSONObject;

public class FeedbackNotifier
implements Conversation.SyncListener
{

  private static FeedbackNotifier instance;
  private Context context;

  private FeedbackNotifier(Context context1)
  {
    context = context1;
  }

  public static FeedbackNotifier getInstance(Context context1)
  {
    if (instance == null)
    {
      instance = new FeedbackNotifier(context1);
    }
    return instance;
  }

  /**
   * "notification" is the value of Context.NOTIFICATION_SERVICE.
   */
  public static final void cancelNotification(Context context, int notificationId)
  {
    ((NotificationManager)context.getSystemService("notification")).cancel(notificationId);
  }

  public static final void showSyncNotification(Context context, int icon, int notificationId)
  {
    long when = System.currentTimeMillis();
    Notification notification = new Notification(icon, "书架同步成功", when);
    // 16 is Notification.FLAG_AUTO_CANCEL, so tapping the notification removes it.
    notification.flags = 16;
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
    NotificationManager notificationManager = (NotificationManager)context.getSystemService("notification");
    notification.setLatestEventInfo(context, "趣读", "书架同步成功", pendingIntent);
    notificationManager.notify(notificationId, notification);
    notificationManager.cancel(notificationId);
  }

  @Override
  public void onReceiveDevReply(List replies)
  {
    if (replies != null)
    {
      // The loop ends through the return once i reaches the list size; an empty list returns at
      // once.
      for (int i = 0; ; i++)
      {
        if (i >= replies.size())
        {
          return;
        }
        // Each reply is turned into JSON text and sent as bytes under the payload extra, with
        // action code 10001; a reply whose toJson is null is skipped.
        JSONObject json = ((DevReply)replies.get(i)).toJson();
        if (json != null)
        {
          String payload = json.toString();
          Intent intent = new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID");
          intent.putExtra("action", 10001);
          intent.putExtra("payload", payload.getBytes());
          context.sendBroadcast(intent);
        }
      }
    }
  }

  @Override
  public void onSendUserReply(List replies)
  {
  }
}
