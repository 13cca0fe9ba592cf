/*
 * Runs as a bound Android service that schedules local notifications: a client binds, gets the
 * Messenger binder from onBind, and sends Messages that PushMessageHandler turns into a one-shot
 * delayed push (what 0), a daily push at a clock time (1), a cancel of one id (2) or a cancel of
 * all (3). Pushes wait on java.util.Timer threads; when one fires it compares its millisecond
 * schedule time with lastCancelAllTime and the id's cancelTimes entry, and is shown only if
 * scheduled no earlier than both. The static methods reach that state through instance, which
 * onCreate sets.
 */
package com.jaltevia.core;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.jaltevia.bean.KarmaPushBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class LocalPushNewService extends Service {
	/**
	 * Wraps the PushMessageHandler built in the constructor; onBind hands out its binder so
	 * clients can send Messages to that handler.
	 */
	Messenger messenger;
	/**
	 * Set in onCreate and never cleared; scheduleDelayedPush, scheduleTimedPush, cancelPush and
	 * cancelAll do nothing but log or return while it is null.
	 */
	private static LocalPushNewService instance;
	/**
	 * Cached from the first context passed to showNotification and reused for every later
	 * notification.
	 */
	private static NotificationManager notificationManager;
	/**
	 * Maps each digit character of the sets in initDigitMap to its ASCII digit text; empty until
	 * onCreate runs.
	 */
	private static  HashMap<String, String> digitMap = new HashMap<String, String>();
	private static String logTag = "GameSdk LocalPushNewService-";
	/**
	 * Millisecond time of the latest cancelAll; volatile because Timer threads read it while the
	 * handler thread writes it. It starts at 0, so before any cancelAll every push passes this
	 * check.
	 */
	private volatile long lastCancelAllTime = 0;
	/**
	 * Maps msgId to the time of its latest cancelPush. Entries are never removed. A later push
	 * with the same id is still shown because its schedule time is newer than the stored cancel.
	 * Written on the handler thread and read on the timer threads.
	 */
	private Map<Integer,Long> cancelTimes = new ConcurrentHashMap<>();
	public LocalPushNewService()
	{
		// The no-argument Handler binds to the Looper of the constructing thread, which for a
		// service is the main thread, so incoming Messages are handled there.
		messenger = new Messenger(new PushMessageHandler());
	}

	/**
	 * Schedules one notification delaySeconds from now on a new thread with its own Timer. curtime
	 * is taken before waiting, so a cancel issued during the wait suppresses it: scheduled at 1000
	 * ms, cancelAll at 1500, fired at 2000, and 1000 < 1500 skips it. A negative delay makes
	 * Timer.schedule throw, which the catch only logs.
	 */
	public static void scheduleDelayedPush(final String notifyType, final String title, final String text, final long delaySeconds,final int msgId)
	{
		new Thread()
        {
            public void run()
            {
            	try{
	                if(instance!=null)
	                {
	                	//当前时间
	                	final long curtime = LocalPushNewService.currentLocalizedTime();
	                	final Timer timer = new Timer();   
	                	timer.schedule(new TimerTask() 
	                	{   
	                	    public void run()   
	                	    {  
		                    	// The push fires once, so its timer thread ends after this run.
		                    	timer.cancel();
		                    	// Equal times count as not cancelled, so a push scheduled in the
		                    	// same millisecond as cancelAll still shows.
		                    	if(curtime>=instance.lastCancelAllTime)
		                    	{
		                    		//不是取消所有的消息，这条消息没被取消，或者被取消了，但是是之前的取消
		                    		Long cancel = instance.cancelTimes.get(msgId);
		                    		if(cancel==null)
		                    		{
		                    			//没查到取消记录，可以发
		                    			System.out.println(logTag+"该"+msgId+"没查到取消记录，可以添加"+msgId);
		                    			// msgId is also the notification id, so showing it
		                    			// replaces any notification already posted with the same
		                    			// id.
		                    			showNotification(instance, msgId,  notifyType,  title,  text);
		                    		}
		                    		else 
		                    		{
		                    			if(curtime>=cancel)
		                    			{
		                    				//这是之前的取消，这条消息在取消之后才产生
			                    			System.out.println(logTag+"该"+msgId+"没取消记录已过期，可以添加"+msgId);
			                    			showNotification(instance, msgId,  notifyType,  title,  text);
		                    			}else
		                    			{
		                    				//单独取消了
		                    				System.out.println(logTag+"不添加"+msgId+",已单独取消：cur:"+curtime+",cancel:"+cancel);
		                    			}
		                    		}
		                    	}else
		                    	{
		                    		System.out.println(logTag+"不添加"+msgId+",已全部取消：cur:"+curtime+",cancel:"+instance.lastCancelAllTime);
		                    	}
	                	    }   
	                	},   
	                	delaySeconds*1000
	                	);  
	                }
	                else
	                {
	                	System.out.println("GameSdk LocalPushNewService is null");
	                }
            	}
            	catch(Exception ex)
            	{
            		KarmaLog.logException(ex.toString());
            	}
            }
        }.start();
	}
	
	/**
	 * Stores the current millisecond time for msgId, replacing any earlier entry; notifications
	 * already posted stay on screen.
	 */
	public static void cancelPush(final int msgId)
	{
		try{
            if(instance!=null)
            {
            	System.out.println(logTag+"取消推送"+msgId);
            	instance.cancelTimes.put(msgId,LocalPushNewService.currentLocalizedTime());
            }
		}catch(Exception e)
		{
			KarmaLog.logException(e.toString());
		}
	}
	
	/**
	 * Moves the cut-off for all ids at once; it neither stops waiting Timers nor clears
	 * cancelTimes.
	 */
	public static void cancelAll()
	{
        if(instance!=null)
        {
        	instance.lastCancelAllTime = LocalPushNewService.currentLocalizedTime();
        }
	}
	
	/**
	 * Schedules a push that fires daily at hours:minutes. Today's date from formatNowLocalized is
	 * joined with the two-digit hour, minute and "00" seconds, parsed to seconds, and pushed to
	 * tomorrow if already past. Example: at 14:30:00 with 09:00 requested, delay = target + 86400
	 * - now = 66600 s; at exactly the target second the delay is 0 and it fires at once.
	 */
	public static void scheduleTimedPush(final int hours, final int minutes,final int notifyType, final String title, final String text,final int msgId)
	{
		try
		{
			final long targetTime;
			final long nextDayTime;//第二天时间
            if(instance != null)
            {
            	String now = LocalPushNewService.formatNowLocalized("yyyyMMddHHmmss");
            	long localTime = LocalPushNewService.currentTimeSeconds();
            	String targetText  = now.substring(0, 8);
            	targetText += String.format("%02d%02d", hours,minutes);
            	targetText+="00";
            	// SimpleDateFormat is lenient by default, so hours 25 rolls over to 01:00 next
            	// day. If parsing fails this is 0, the delay comes out negative and Timer.schedule
            	// throws into the catch.
            	targetTime = LocalPushNewService.parseLocalTime("yyyyMMddHHmmss",targetText);
            	nextDayTime = targetTime+24*3600;
	            long delay;
	            if(localTime>targetTime)
	            {
	            	delay = nextDayTime - localTime;
	            }
	            else
	            {
	            	delay = targetTime - localTime;
	            }
	            System.out.println(logTag+"localTime:"+localTime+",desTimeLNew:"+nextDayTime+",desTimeL:"+targetTime+",delay:"+delay);
	            
	            //当前时间
	            final long curtime = LocalPushNewService.currentLocalizedTime();
	            
	            Timer timer = new Timer();   
	            // First run after delay seconds, then a fixed-delay repeat every 86,400,000 ms
	            // measured from each run's actual start, so a late run shifts the following days.
	            timer.schedule(
	            	new TimerTask() 
	            	{   
	            	    public void run()   
	            	    {     
	                    	if(curtime>=instance.lastCancelAllTime)
	                    	{
	                    		//不是取消所有的消息，这条消息没被取消，或者被取消了，但是是之前的取消
	                    		Long cancel = instance.cancelTimes.get(msgId);
	                    		if(cancel==null)
	                    		{
	                    			//没查到取消记录，可以发
	                    			System.out.println(logTag+"该"+msgId+"没查到取消记录，可以添加"+msgId);
	                    			showNotification(instance, msgId,  String.valueOf(notifyType),  title,  text);
	                    		}
	                    		else 
	                    		{
	                    			if(curtime>=cancel)
	                    			{
	                    				//这是之前的取消，这条消息在取消之后才产生
	                    				System.out.println(logTag+"该"+msgId+"没取消记录已过期，可以添加"+msgId);
	                    				showNotification(instance, msgId, String.valueOf( notifyType), title, text);
	                    			}else
	                    			{
	                    				//单独取消了
	                    				System.out.println(logTag+"不添加"+msgId+",已单独取消：cur:"+curtime+",cancel:"+cancel);
	                    			}
	                    		}
	                    	}else
	                    	{
	                    		System.out.println(logTag+"不添加"+msgId+",已全部取消：cur:"+curtime+",cancel:"+instance.lastCancelAllTime);
	                    	}
	            	    }   
	            	},   
	            	delay*1000,  
	            	24*60*60*1000
	            );  
            }
		}catch(Exception ex)
		{
			KarmaLog.logException(ex.toString());
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		System.out.println(logTag+"onBind call");
		return messenger.getBinder();
	}
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		System.out.println(logTag+"onDestroy call");
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		System.out.println(logTag+"onCreate call");
		super.onCreate();
		// From here on the static scheduling and cancel methods act; initDigitMap then rebuilds
		// the shared static map.
		instance = this;
		initDigitMap();
	}
	
	/**
	 * Posts a notification with id index that opens the app's launcher activity when tapped. It
	 * returns without posting if context or its ApplicationInfo is null or the launcher class
	 * cannot be loaded; it does not use instance, so any context works.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	public static void showNotification(Context context, int index, String channelid, String notifyTitle, String notifyContent)
    {
    	if (context == null)
    		return;
		int icon;
		Bitmap bitmap;

		String launcherActivity;
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		ApplicationInfo appInfo = context.getApplicationInfo();
		if (appInfo == null) {
			return;
		} else {
			icon = appInfo.icon;
			bitmap = BitmapFactory.decodeResource(context.getResources(), icon);
		}

		// 获取启动类名用于点击通知栏的时候启动游戏
		launcherActivity = getLauncherActivity(context);
		Intent launchIntent = null;
		try {
			launchIntent = new Intent(context, Class.forName(launcherActivity));
		} catch (ClassNotFoundException e) {
		}
		if (launchIntent == null) {
			return;
		}

		Notification.Builder builder = null;
		if (Build.VERSION.SDK_INT >= 26) {
			// On API 26+ channelid is used as the channel id. The callers here pass the notify
			// type as text. The channel is made on first use, named after the app.
			if (notificationManager.getNotificationChannel(channelid) == null) {
				notificationManager.createNotificationChannel(new NotificationChannel(channelid,
						getAppLabel(context), NotificationManager.IMPORTANCE_DEFAULT));
			}
			builder = new Notification.Builder(context, channelid);
		} else {
			builder = new Notification.Builder(context);
		}
		
		// index doubles as the request code, giving each id its own PendingIntent;
		// FLAG_UPDATE_CURRENT lets a repeat with the same id update the earlier one's extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				index, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		if (Build.VERSION.SDK_INT >= 21) {
			// getIdentifier returns 0 when the app has no drawable named karma_notification; below
			// API 21 the app icon is used instead.
			int smallIcon = context.getResources().getIdentifier("karma_notification", "drawable", context.getPackageName()); 
			builder.setSmallIcon(smallIcon);
		} else {
			builder.setSmallIcon(icon);
		}
		builder.setLargeIcon(bitmap);
		String contentText = "";
		String contentTitle = "";
		// The title falls back to the app label when null, empty or the text "null"; the content
		// only treats null and "null" as missing, so empty content stays empty.
		if (notifyTitle == null || TextUtils.isEmpty(notifyTitle)
				|| notifyTitle.equals("null")) {
			contentTitle = getAppLabel(context);
		} else {
			contentTitle = notifyTitle;
		}

		if (notifyContent == null || notifyContent.equals("null")) {
			contentText = "";
		} else {
			contentText = notifyContent;
		}

		builder.setContentTitle(contentTitle);
		builder.setContentText(contentText);
		builder.setContentIntent(pendingIntent);
		builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		builder.setAutoCancel(true);
		Notification notificationData = builder.build();
		notificationManager.notify(index, notificationData);
		// 自适应图标无法解码为位图，此时为null
		if (bitmap != null) {
			bitmap.recycle();
		}
    }
	
	
	//获取本地当前时间
	public static Long currentLocalizedTime()
    {        
    	// Returns epoch milliseconds, the unit of curtime, lastCancelAllTime and cancelTimes;
    	// currentTimeSeconds and parseLocalTime work in seconds.
    	return Long.valueOf(toLocalDigits(Long.valueOf(System.currentTimeMillis()).toString()));
    }
    /**
     * Rewrites each character found in digitMap to its ASCII digit and copies all others, so "ab3"
     * stays "ab3". An empty result, from empty input or an empty map, returns value as given.
     */
    public static String toLocalDigits(String value)
    {
        String itemStr = "";
        if (digitMap.size() != 0)
        {
                
                for (int i = 0; i < value.length(); i++)
                {
                    char sChar = value.charAt(i);
                    String itemValue = digitMap.get(String.valueOf(sChar));
                    if (null != itemValue)
                    {
                        itemStr+=(itemValue);
                    }
                    else
                    {
                    	itemStr+=(sChar);
                    }
                 }
            }

            if (!TextUtils.isEmpty(itemStr))
            {
                return itemStr;
            }
            else
            {
            	return value;
            }
    }
	
	public synchronized void initDigitMap()
    {
		try{
        // Cleared first, so repeated onCreate calls end with the same contents.
        digitMap.clear();
        String[] allSets = new String[] { 
                "0123456789", /* European */ 
                "\u1040\u1041\u1042\u1043\u1044\u1045\u1046\u1047\u1048\u1049", /* Myanmar */ 
                "\u0660\u0661\u0662\u0663\u0664\u0665\u0666\u0667\u0668\u0669", /* Arabic */ 
                "\u06F0\u06F1\u06F2\u06F3\u06F4\u06F5\u06F6\u06F7\u06F8\u06F9", /* Persian */ 
                "\u0966\u0967\u0968\u0969\u096A\u096B\u096C\u096D\u096E\u096F", /* Devanagari */ 
                "\u09E6\u09E7\u09E8\u09E9\u09EA\u09EB\u09EC\u09ED\u09EE\u09EF", /* Bengali */ 
                "\u0AE6\u0AE7\u0AE8\u0AE9\u0AEA\u0AEB\u0AEC\u0AED\u0AEE\u0AEF", /* Gujarati */ 
                "\u0966\u0967\u0968\u0969\u096A\u096B\u096C\u096D\u096E\u096F", /* Marathi */ 
                "\u0A66\u0A67\u0A68\u0A69\u0A6A\u0A6B\u0A6C\u0A6D\u0A6E\u0A6F", /* Gurmukhi */ 
                "\u0CE6\u0CE7\u0CE8\u0CE9\u0CEA\u0CEB\u0CEC\u0CED\u0CEE\u0CEF", /* Kannada */ 
                "\u0D66\u0D67\u0D68\u0D69\u0D6A\u0D6B\u0D6C\u0D6D\u0D6E\u0D6F", /* Malayalam */ 
                "\u0B66\u0B67\u0B68\u0B69\u0B6A\u0B6B\u0B6C\u0B6D\u0B6E\u0B6F", /* Odia */ 
                "\u0BE6\u0BE7\u0BE8\u0BE9\u0BEA\u0BEB\u0BEC\u0BED\u0BEE\u0BEF", /* Tamil */ 
                "\u0C66\u0C67\u0C68\u0C69\u0C6A\u0C6B\u0C6C\u0C6D\u0C6E\u0C6F", /* Telugu */ 
                }; 
        for (int i = 0; i < allSets.length; i++)
        {
            String sSet = allSets[i];
            for (int j = 0; j < sSet.length(); j++)
            {
                char sChar = sSet.charAt(j);
                // The character at position j of a set maps to the text of j, so the ASCII set
                // maps to itself and identical sets just store the same pairs again.
                digitMap.put(String.valueOf(sChar), String.valueOf(j));
            }
        }
		}
		catch(Exception ex)
		{
			KarmaLog.logException(ex.toString());
		}
    }
    
    public static String formatNowLocalized(String pattern)
    {
        // SimpleDateFormat uses the default locale, which may render native digits; folding them
        // back lets scheduleTimedPush cut the date with substring and reparse it.
        return toLocalDigits(new SimpleDateFormat(pattern).format(new Date()));
    }
    //当前时间（秒）
    public static long  currentTimeSeconds()
    {
    	// Integer division drops the milliseconds, e.g. 5999 ms gives 5 s.
    	return currentLocalizedTime()/1000;
    }
    
    //format:"yyyyMMddHHmmss"
    public static long parseLocalTime(String format,String curtime)
    {
        long time = 0;
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try{
            // The parsed Date's millisecond time is cut to seconds; on ParseException the stack
            // trace is printed and 0 is returned.
            time = Long.valueOf(toLocalDigits(String.valueOf(sdf.parse(curtime).getTime()/1000)));
        }
        catch(ParseException e){
            e.printStackTrace();
        }
        return time;
    }
    
    public static String getLauncherActivity(Context context)
	{
		String packageName = context.getPackageName(); 
		Intent resolveIntent = new Intent("android.intent.action.MAIN", null); 
		resolveIntent.addCategory("android.intent.category.LAUNCHER"); 
		resolveIntent.setPackage(packageName); 
		// Asks the package manager for MAIN/LAUNCHER activities in this package and takes the
		// first one returned.
		List<ResolveInfo> resolveinfoList = context.getPackageManager().queryIntentActivities(resolveIntent, 0); 
		ResolveInfo resolveinfo = resolveinfoList.iterator().next();
		String className = null;
		if ( resolveinfo != null) { 
			className = resolveinfo.activityInfo.name;
		} 
		return className;
	}
	
	/**
	 * Returns the label the package manager reports for this app, or an empty string if the lookup
	 * throws.
	 */
	public static String getAppLabel(Context context)
    {
    	PackageManager pm = context.getPackageManager();
    	PackageInfo pi = null;
		String appLabel = "";
    	try{
    		pi = pm.getPackageInfo(context.getPackageName(), 0);
    		appLabel=(String)pm.getApplicationLabel(pi.applicationInfo);
    	}catch(Exception ex) {
			KarmaLog.logException("getAppName:" + ex.toString());
    	}
		return appLabel;
    }
    
	//-------------------------------------------Messager

		class PushMessageHandler extends Handler 
		{
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 0: 
					{
						System.out.println(logTag+"handle msg delay");
						KarmaPushBean data = (KarmaPushBean) msg.getData().getSerializable("pushinfo");
						
						LocalPushNewService.scheduleDelayedPush(
					        String.valueOf(data.getNotifyType()),
					        data.getNotifyTitle(),
					        data.getNotifyText(),
					        data.getDelaySeconds(),
					        data.getGameMessageId()
						);
					}
					break;
					case 1:
					{
						System.out.println(logTag+"handle msg timing");
						KarmaPushBean data = (KarmaPushBean) msg.getData().getSerializable("pushinfo");
						
						LocalPushNewService.scheduleTimedPush(
							data.getHours(), 
							data.getMinutes(),
							data.getNotifyType(), 
							data.getNotifyTitle(), 
							data.getNotifyText(),
							data.getGameMessageId()
						);
					}
					break;
					case 2:
					{
						System.out.println(logTag+"handle msg cancel one");
						KarmaPushBean data = (KarmaPushBean) msg.getData().getSerializable("pushinfo");
						
						LocalPushNewService.cancelPush(
							data.getGameMessageId()
						);
					}
					break;
					case 3:
					{
						System.out.println(logTag+"handle msg cancel all");
						LocalPushNewService.cancelAll();
					}
					break;
				}
			}
		}
}
