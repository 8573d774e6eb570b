/*
 * Sends account-related requests through ApiClient: login credit, registration credit, device
 * token upload and the subscribe-update switch. The single instance keeps the first Context given
 * to getInstance and serves as the ApiListener for the registration credit and subscribe calls,
 * handling failure results only. The registration credit request is gated by shouldRegisterCredit,
 * which compares a result code and an app version stored through PrefsUtil; onFailure writes both
 * after a type 52 response.
 */
package com.torsavel.vcomic.util;

import android.content.Context;
import android.widget.Toast;

import com.torsavel.common.PrefsUtil;
import com.torsavel.vcomic.config.AppConfig;
import com.torsavel.vcomic.model.IdName;
import com.torsavel.vcomic.model.UserAuthToken;

public class PushRegistrar implements ApiListener
{

    private static PushRegistrar instance;
    Context context;

    private PushRegistrar(Context context1)
    {
        context = context1;
    }

    public static PushRegistrar getInstance(Context context1)
    {
        if (instance == null)
        {
            instance = new PushRegistrar(context1);
        }
        return instance;
    }

    private void requestLoginCredit(Context context1, String s)
    {
        // The uid comes from the session that is valid at call time; without one, the parameter is
        // put as null.
        UserAuthToken userauthtoken = LoginHelper.getValidSession(context1);
        Object obj = null;
        if (userauthtoken != null)
        {
            obj = userauthtoken.getUid();
        }
        // Results of this request go to WelcomeToastListener rather than to this class.
        ApiClient apiclient = new ApiClient(context1, new WelcomeToastListener(this, context1));
        apiclient.setRequestType(42);
        apiclient.setUrl("http://api.comic.example/tj/api/login_addcredit");
        apiclient.putParam("sina_user_id", ((String) (obj)));
        apiclient.requestDefault(true);
    }

    @Override
    public void onEmpty(ApiClient apiclient, int i)
    {
    }

    @Override
    public void onFailure(ApiClient apiclient, Object obj, int i)
    {
        // Only type 52 results that carry an IdName are handled; every other result is ignored.
        if (obj != null && i == 52 && (obj instanceof IdName))
        {
            obj = (IdName)obj;
            // Storing the code with the current version makes shouldRegisterCredit return false once
            // the server has returned code 1.
            PrefsUtil.putString(context, "register_incegrate_code", (new StringBuilder()).append("").append(((IdName) (obj)).code).toString());
            PrefsUtil.putString(context, "app_version", AppConfig.appVersion);
            // Skips a null or empty name and the literal "null".
            if (((IdName) (obj)).name != null && ((IdName) (obj)).name.length() != 0 && !"null".equals(((IdName) (obj)).name))
            {
                Toast.makeText(context, ((IdName) (obj)).name, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onSuccess(ApiClient apiclient, Object obj, int i)
    {
    }

    public void uploadDeviceToken(String s)
    {
        ApiClient apiclient = new ApiClient(context, new DeviceTokenListener(this, s));
        apiclient.setUrl("http://comic.example/apis/client/saveDeviceToken");
        apiclient.setRequestType(50);
        // The uid is sent only when it is present and not "0"; the device token is always sent.
        String uid = apiclient.getUid();
        if(uid != null && !"0".equals(uid)){
            apiclient.putParam("sina_user_id", uid);
        }
        apiclient.putParam("app_devicetonken", s);
        apiclient.requestDefault(true);
    }

    public void setSubscribeUpdate(boolean flag)
    {
        ApiClient apiclient = new ApiClient(context, this);
        apiclient.setUrl("http://comic.example/apis/client/setSubscribeUpdateNotice");
        apiclient.setRequestType(54);
        String s;
        // The flag is sent as "1" or "0".
        if (flag)
        {
            s = "1";
        } else
        {
            s = "0";
        }
        apiclient.putParam("subscribe", s);
        apiclient.requestDefault(true);
    }

    public boolean shouldRegisterCredit()
    {
        boolean flag = true;
        String s = PrefsUtil.getString(context, "register_incegrate_code");
        String s1 = PrefsUtil.getString(context, "app_version");
        // With no stored version, the current version is recorded and the result is true. The
        // result is false only when the stored version equals AppConfig.appVersion and the stored
        // code is "1"; a matching version with code "0", or an older version with code "1", both
        // give true.
        if (s1 == null)
        {
            PrefsUtil.putString(context, "app_version", AppConfig.appVersion);
        } else
        if (s1.equals(AppConfig.appVersion) && s != null && "1".equals(s))
        {
            flag = false;
        }
        return flag;
    }

    public void registerCreditAdd()
    {
        // Request type 52 is the value onFailure matches to store the result.
        if (shouldRegisterCredit())
        {
            ApiClient apiclient = new ApiClient(context, this);
            apiclient.setUrl("http://comic.example/wx/registe_credit_add");
            apiclient.setRequestType(52);
            apiclient.requestDefault(true);
        }
    }

    public void addLoginCredit(Context context1)
    {
        // Does nothing without a valid session.
        UserAuthToken userauthtoken = LoginHelper.getValidSession(context1);
        if (userauthtoken != null)
        {
            requestLoginCredit(context1, userauthtoken.getUid());
        }
    }
}
