/*
 * Wraps UmengUpdateAgent. The constructor turns off its automatic popup and Wi-Fi-only restriction
 * and registers this instance as the update listener. checkUpdate starts one check at a time and
 * stores the Context and whether to stay silent. onUpdateReturned clears the busy flag; when a new
 * version is found it keeps the response and posts a notification that opens AppUpdateActivity.
 */
package com.torsavel.vcomic.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.torsavel.vcomic.AppUpdateActivity;
import com.torsavel.vcomic.R;

public class UpdateChecker implements UmengUpdateListener
{

    private static UpdateChecker instance;
    /**
     * Set by checkUpdate and cleared in onUpdateReturned; while it is true, no further check is
     * started.
     */
    private boolean checking;
    private Context context;
    private boolean hasNewVersion;
    /**
     * When true, results 1 and 3 show no toast.
     */
    private boolean silentMode;
    private UpdateResponse updateResponse;

    private UpdateChecker()
    {
        checking = false;
        silentMode = false;
        hasNewVersion = false;
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateListener(this);
        UmengUpdateAgent.setUpdateAutoPopup(false);
    }

    public static UpdateChecker getInstance()
    {
        if (instance == null)
        {
            instance = new UpdateChecker();
        }
        return instance;
    }

    private void showUpdateNotification()
    {
        Notification notification = new Notification();
        notification.icon = R.drawable.app_notify;
        notification.tickerText = "\u68C0\u6D4B\u5230\u66F4\u65B0\u4E86\uFF0C\u5C3D\u5FEB\u6765\u67E5\u770B\u54DF !";
        Intent intent = new Intent(context, AppUpdateActivity.class);
        // 0x40000000 is PendingIntent.FLAG_ONE_SHOT, so the pending intent can be sent only once.
        PendingIntent pendingintent = PendingIntent.getActivity(context, 0, intent, 0x40000000);
        notification.setLatestEventInfo(context, "\u8DA3\u8BFB", (new StringBuilder()).append("\u53D1\u73B0\u65B0\u7248\u672C\u4E86\uFF0C").append(
                updateResponse.updateLog).toString(), pendingintent);
        NotificationManager notificationmanager = (NotificationManager) context.getSystemService("notification");
        // The drawable id doubles as the notification id, which onUpdateReturned cancels before
        // posting again.
        notificationmanager.notify(R.drawable.app_notify, notification);
    }

    public void checkUpdate(Context context2, boolean flag)
    {
        // The toast appears on every non-silent call, even while a check is running and no new one
        // starts.
        if (!flag)
        {
            Toast.makeText(context2, "\u6B63\u5728\u68C0\u67E5\uFF0C\u8BF7\u7A0D\u5019...", Toast.LENGTH_SHORT).show();
        }
        if (!checking)
        {
            checking = true;
            silentMode = flag;
            // The Context is kept for the toasts and the notification in the callback.
            context = context2;
            UmengUpdateAgent.update(context2);
        }
    }

    public UpdateResponse getUpdateResponse()
    {
        return updateResponse;
    }

    @Override
    public void onUpdateReturned(int i, UpdateResponse updateresponse)
    {
        checking = false;
        // Status 0 stores the response and replaces any earlier update notification; 1 and 3 only
        // toast, and only when not silent; 2 and any other value do nothing.
        switch (i)
        {
        case 0:
            hasNewVersion = true;
            updateResponse = updateresponse;
            ((NotificationManager) context.getSystemService("notification")).cancel(R.drawable.app_notify);
            showUpdateNotification();
            break;

        case 1:
            if (!silentMode)
            {
                Toast.makeText(context, "\u6CA1\u6709\u53D1\u73B0\u65B0\u7248\u672C", Toast.LENGTH_SHORT).show();
            }
            break;

        case 3:
            if (!silentMode)
            {
                Toast.makeText(context, "\u68C0\u67E5\u66F4\u65B0\u8FDE\u63A5\u8D85\u65F6", Toast.LENGTH_SHORT).show();
            }
            break;

        case 2:
        default:
            break;
        }
    }
}
