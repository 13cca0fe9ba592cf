/*
 * Forwards game tracking events to Firebase Analytics under renamed event names. initAdSDK fetches
 * the FirebaseAnalytics instance once and fills eventMap, which maps internal event keys to
 * Firebase event names. trackEvent builds a key from the event name plus an optional tag, looks it
 * up, and sends only mapped events. The other lifecycle hooks either do nothing or defer to
 * AdChannel.
 */
package com.jaltevia.ad.imply;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaltevia.ad.core.AdChannel;
import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.core.KarmaLog;
import com.jaltevia.core.StringTables;

import java.util.HashMap;

public class KarmaFirebaseAnalytics
		extends
			AdChannel
{
	private String TAG = "KarmaFirebaseAnalytics-";
	private FirebaseAnalytics mFirebaseAnalytics = null;
	/**
	 * Keys are the event name and tag joined with no separator, exactly as trackEvent builds them;
	 * values are the Firebase event names to send.
	 */
	private HashMap<String, String> eventMap = new HashMap<String, String>();
	
	@Override
	public void initAdSDK(Activity activity)
	{
		KarmaLog.logMessage(TAG,"initAdSDK called");
		// Obtain the FirebaseAnalytics instance.
		if (mFirebaseAnalytics == null)
		{
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
			
			
			eventMap.clear();
			eventMap.put("AdjustLoadOver", "Karma_Load_Finish");
			eventMap.put("AdjustFinishNewUserGuide", "Karma_Finish_Tutorial");
			eventMap.put(StringTables.strings[136], "Karma_Regist");
			eventMap.put("AdjustCreateRole", "Karma_Create_Role");
			eventMap.put(StringTables.strings[137], "Karma_NextDay_Login");
			eventMap.put("AdjustJoinGroup", "Karma_Join_Alliance");
			
			// These keys are a fixed prefix plus a string-table entry. An event named
			// "AdjustLevelList" whose tag equals that entry resolves here, because trackEvent
			// joins name and tag the same way.
			eventMap.put("AdjustLevelList"+StringTables.strings[77], "Karma_Finish_Level_2");
			eventMap.put("AdjustLevelList"+StringTables.strings[80], "Karma_Finish_Level_5");
			eventMap.put("AdjustLevelList"+StringTables.strings[81], "Karma_Finish_Level_6");
			eventMap.put("AdjustLevelList"+StringTables.strings[82], "Karma_Finish_Level_7");
			eventMap.put("AdjustLevelList"+StringTables.strings[83], "Karma_Finish_Level_8");
			eventMap.put("AdjustLevelList"+StringTables.strings[84], "Karma_Finish_Level_9");
			eventMap.put("AdjustLevelList"+StringTables.strings[85], "Karma_Finish_Level_10");
			eventMap.put("AdjustStartPay", "Karma_Start_Pay");
			eventMap.put(StringTables.strings[138], "Karma_First_Pay");
		}
	}

	@Override
	public void onCreate(Activity activity)
	{
		
	}

	@Override
	public void onPause(Activity activity)
	{
		
	}

	@Override
	public void onResume(Activity activity)
	{
		
	}

	@Override
	public void trackEvent(EventBean bean)
	{
		// Events tracked before initAdSDK are dropped without any log line.
		if(mFirebaseAnalytics!=null)
		{
			String eventKey = bean.getEventName();
			String tag = bean.getTag();
			// A null or empty tag leaves the bare event name as the key. Otherwise the tag is
			// appended directly: name "AdjustCreateRole" with tag "X" gives key
			// "AdjustCreateRoleX".
			if (tag == null || TextUtils.isEmpty(tag) == true)
			{

			}
			else
			{
				eventKey = eventKey+tag;
			}
			
	        
	        // Only mapped keys reach Firebase, sent with a null parameter bundle. Unmapped keys
	        // are only written to the local log.
	        String event = eventMap.get(eventKey);
	        if(event != null){
	        	KarmaLog.logMessage(TAG,"trackEvent called:"+event);
	        	mFirebaseAnalytics.logEvent(event, null);
	        }else {
	        	KarmaLog.logMessage(TAG,"不存在事件:"+eventKey);
			}
		}
	}

	@Override
	public void onDestroy(Activity activity)
	{
		super.onDestroy(activity);
	}

	@Override
	public void onStart(Activity activity)
	{
		super.onStart(activity);
	}

	@Override
	public void onStop(Activity activity)
	{
		super.onStop(activity);
	}

	@Override
	public void initApplication(Context context)
	{
		
	}

}
