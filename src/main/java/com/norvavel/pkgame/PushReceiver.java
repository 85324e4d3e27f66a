/*
 * Receives callbacks from the XGPush library and keeps what other code needs in static fields. A
 * successful registration stores the device token in taken and copies it into Apis.taken. A
 * clicked notification's custom content is kept as a raw string in data. Shown notifications and
 * text messages are only logged. A text message's custom content is parsed as JSON only so it can
 * be logged. Tag and unregister callbacks do nothing.
 */
package com.norvavel.pkgame;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends XGPushBaseReceiver
{
    /**
     * Static, so other classes can read it without an instance of the receiver; it starts null and
     * is assigned here only in onRegisterResult.
     */
    public static String  taken = null;// 用于全局的token
    /**
     * Holds the raw custom-content string of the most recently clicked notification, not a parsed
     * JSON object.
     */
    public static String data  = null;// data json对象
    
    public static final String TAG = "MobileEduApplication";
    
    /**
     * Tag set and delete results are ignored.
     */
    @Override
    public void onDeleteTagResult(Context arg0, int arg1, String arg2)
    {
        
    }
    
    @Override
    public void onNotifactionClickedResult(Context context,
                                           XGPushClickedResult message)
    {
        // Returns early on a missing context or message, so data is left unchanged.
        if (context == null || message == null)
        {
            return;
        }
        Log.d(TAG,
              "点击通知：title：" + message.getTitle() + "自带content"
                      + message.getContent() + "自定义消息内容"
                      + message.getCustomContent() + "指定actvity"
                      + message.getActivityName() + "指定类型"
                      + message.getNotificationActionType());
        // 获取自定义key-value
        if (message.getCustomContent() != null)
        {
            // A click whose custom content is null keeps the value stored by an earlier click.
            data = message.getCustomContent();
        }
        
    }
    
    @Override
    public void onNotifactionShowedResult(Context context,
                                          XGPushShowedResult message)
    {
        if (context == null || message == null)
        {
            return;
        }
        Log.d(TAG,
              "通知：title：" + message.getTitle() + "自带content"
                      + message.getContent() + "自定义content"
                      + message.getCustomContent());
        
    }
    
    @Override
    public void onRegisterResult(Context arg0, int errorCode,
                                 XGPushRegisterResult message)
    {
        // A null result or a failed registration (errorCode not 0) leaves the earlier token in
        // both fields.
        if (message == null || errorCode != 0)
        {
            return;
        }
        // The field is written first and then mirrored into Apis.taken, so both hold the same
        // token after each successful registration.
        taken = message.getToken();
        System.out.println("token:" + taken);
        Apis.taken = taken;
        
    }
    
    @Override
    public void onSetTagResult(Context arg0, int arg1, String arg2)
    {
        
    }
    
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message)
    {
        if (context == null || message == null)
        {
            return;
        }
        String text = message.toString();
        String title = message.getTitle();
        String customContent = message.getCustomContent();
        Log.d(TAG, text);
        Log.d(TAG, "标题" + title);
        // 获取自定义key-value
        if (customContent != null && !TextUtils.isEmpty(customContent))
        {
            JSONObject obj;
            try
            {
                obj = new JSONObject(customContent);
                Log.d(TAG, "获取的自定义推送内容" + obj.toString());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            
        }
        
    }
    
    @Override
    public void onUnregisterResult(Context arg0, int arg1)
    {
        
    }
    
}
