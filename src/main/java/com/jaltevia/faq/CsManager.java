/*
 * Routes the game's customer-service requests to the CsChannel implementations held in a single
 * static list. initApplication must run first: it calls initChannels to rebuild the list by
 * reflection, with KarmaFaq added first and then any plugin classes named in the third-party
 * plugin JSON, and then passes the init call to each channel. The FAQ display methods choose a
 * target by class name: the KarmaFaq channel when the open flag is set, otherwise channels whose
 * class name contains "HelpShift". Until the list exists, each call only logs.
 */
package com.jaltevia.faq;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.jaltevia.bean.DataBean;
import com.jaltevia.callback.CSUnReadCountCB;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.KarmaLog;
import com.jaltevia.core.StringTables;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CsManager {

	private static String TAG = "客服SDK";
	private static final CsManager INSTANCE = new CsManager();

	/**
	 * Selects the FAQ back end for showAllFaqs, showFaqSection and showSingleFaq only;
	 * showConversation, login, initCsSdk and the unread count ignore it.
	 */
	private boolean open = false;// karma faq开关，默认关闭

	private CsManager() {
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	/**
	 * Static and shared by every caller; null until initChannels runs, and later rebuilds clear
	 * and refill the same list rather than replacing it.
	 */
	private static ArrayList<CsChannel> channels = null;

	public static CsManager getInstance() {
		return INSTANCE;
	}
	
	/**
	 * 初始化客服SDK
	 * 
	 * @param activity
	 * @param bundleId
	 */
	public boolean initCsSdk(Activity activity, String bundleId) {
		// True means only that the list existed, even if it was empty; it says nothing about
		// whether any channel's init succeeded.
		boolean flag = false;
		if (channels != null) {
			for (CsChannel channel : channels) {
				channel.initCSSDK(activity, bundleId);
			}
			flag =true;
		} else {
			KarmaLog.logMessage(TAG,"Exception：channelList为null");
		}
		return flag;
	}

	/**
	 * 绑定用户、证明客户对象
	 * 
	 * @param act
	 */
	public void login(Activity act) {
		if (channels != null) {
			for (CsChannel channel : channels) {
				channel.login(act);
			}
		} else {
			KarmaLog.logMessage(TAG,"Exception：channelList为null");
		}

	}
	
	
	/**
	 * 初始化各客服渠道
	 * @param context
	 * @param language
	 * @param application
	 */
	public void initApplication(Context context,
			String language, Application application) {
		initChannels(context);
		if (channels != null) {
			for (CsChannel channel : channels) {
				channel.initApplication(context,
						language,application);
			}
		} else {
			KarmaLog.logMessage(TAG,"Exception：channelList为null");
		}
	}

	/**
	 * 显示完整内容
	 * 
	 * @param act
	 */
	public void showConversation(Activity act, DataBean userData) {
		if (channels != null) {
			for (CsChannel channel : channels) {
				// Only the first channel whose class name contains "HelpShift" gets the call,
				// because of the break; with no such channel nothing is shown.
				if(channel.getClass().getName().contains("HelpShift")){
					channel.showConversation(act, userData);
					break;
				}
			}
		} else {
			KarmaLog.logMessage(TAG,"Exception：channelList为null");
		}

	}

	/**
	 * 获取游戏所有的分区列表，玩家可以在列表界面进行选择相关内容查看
	 * 
	 * @param act
	 */
	public void showAllFaqs(Activity act, DataBean userData) {
		if (channels != null) {
			if (open) {
				KarmaLog.logMessage(TAG,"karmaFaq当前是开着的");
				for (CsChannel channel : channels) {
					String channelName = channel.getClass().getName();
					KarmaLog.logMessage(TAG,"遍历cs实现类："+channelName);
					// This is an exact match on the full class name; if the flag is open and no
					// KarmaFaq is in the list, nothing is shown and there is no fallback.
					if (channelName.equals(KarmaFaq.classKarmaFaq)) {
						KarmaLog.logMessage(TAG,"找到遍历cs实现类"+channelName);
						channel.showAllFaqs(act, userData);
						break;
					}
				}
			}else{
				KarmaLog.logMessage(TAG,"karmaFaq当前是关着的");
				for (CsChannel channel : channels) {
					if(channel.getClass().getName().contains("HelpShift")){
						channel.showAllFaqs(act, userData);
						break;
					}
				}
			}
		} else {
			KarmaLog.logMessage(TAG,"Exception：channelList为null");
		}

	}

	/**
	 * 获取游戏具体分区的列表，玩家进入faq界面，可以查阅该分区下的所有列出的内容
	 * 
	 * @param act
	 * @param type
	 *            1:用来显示公告
	 */
	public void showFaqSection(Activity act, int type, DataBean userData) {
		if (channels != null) {
			if(open){
				for (CsChannel channel : channels) {
					String channelName = channel.getClass().getName();
					if (channelName.equals(KarmaFaq.classKarmaFaq)) {
						KarmaLog.logMessage(TAG,"找到遍历cs实现类"+channelName);
						channel.showFaqSection(act, type, userData);
						break;
					}
				}
			}else{
				// This branch has no break, so every channel whose class name contains "HelpShift"
				// receives the call.
				for (CsChannel channel : channels) {
					if(channel.getClass().getName().contains("HelpShift")){
						channel.showFaqSection(act, type, userData);
					}
				}
			}
		} else {
			KarmaLog.logMessage(TAG,"Exception：channelList为null");
		}

	}

	/**
	 * 获取游戏或分区某条目，玩家进入faq界面，查阅到相应列表后,进入编辑界面
	 * 
	 * @param act
	 * @param faqId
	 *            2:用来显示游戏充值故障处理问题
	 */
	public void showSingleFaq(Activity act, String faqId, DataBean userData) {
		if (channels != null) {
			if(open){
				for (CsChannel channel : channels) {
					String channelName = channel.getClass().getName();
					if (channelName.equals(KarmaFaq.classKarmaFaq)) {
						KarmaLog.logMessage(TAG,"找到遍历cs实现类"+channelName);
						String appid =  GameHelp.getAppId(act);
						String cpid = GameHelp.getChannelId(act);
						// Only when the app id, channel id and faq id are exactly "10002", "40000"
						// and "121" is the id replaced with "2". That is the one id
						// KarmaFaq.showSingleFaq acts on; any other id is passed through
						// unchanged.
						if(appid.equals("10002") && cpid.equals("40000") && faqId.equals("121")){
							channel.showSingleFaq(act, String.valueOf(2), userData);
						}else{
							channel.showSingleFaq(act, faqId, userData);
						}
						break;
					}
				}
			}else{
				for (CsChannel channel : channels) {
					if(channel.getClass().getName().contains("HelpShift")){
						channel.showSingleFaq(act, faqId, userData);
					}
				}
			}
		} else {
			KarmaLog.logMessage(TAG,"Exception：channelList为null");
		}

	}

	/**
	 * 初始化多个客服实现渠道
	 */
	public void initChannels(Context context) {
		
		
		if(channels==null){
			channels = new ArrayList<CsChannel>();
		}
		// Clearing first means a repeated initApplication does not add the same channels twice.
		channels.clear();
		
		// 添加karmafaq渠道
		try {
			// KarmaFaq is added before the plugin JSON is read, so it is in the list even when
			// that JSON is empty or cannot be parsed.
			CsChannel channel = (CsChannel) Class.forName(
					"com.jaltevia.faq.KarmaFaq").newInstance();
			channels.add(channel);

			String thirdPluginJson = GameHelp.getThirdPlugin();
			if(thirdPluginJson!=null&&!TextUtils.isEmpty(thirdPluginJson)){
				JSONArray jsonArray = new JSONArray(thirdPluginJson);
				int len = jsonArray.length();
				KarmaLog.logMessage("CSCount：", len);
				// Any exception stops the loop at that element, for example a missing name key in
				// getString or a class that cannot be loaded or cast. The catch below keeps only
				// the channels added before that point.
				for (int i=0;i<len;i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String pluginName = jsonObject.getString(StringTables.strings[141]);
					if (pluginName != null) {
						// Only names containing this filter string are instantiated; other plugin
						// entries are skipped without a log.
						if (pluginName.contains(StringTables.strings[112])) {
							KarmaLog.logMessage(TAG,"initCsImplementChilds-pluginName::" + pluginName);
							channel = (CsChannel) Class.forName(pluginName)
									.newInstance();
							channels.add(channel);
						}
					}
				}
			}else{
				KarmaLog.logMessage("ChannelcS is null","");
			}
	
		} catch (Exception e) {
			KarmaLog.logException("CSSDK-initCsImplementChilds:"+e.toString());

		}
		KarmaLog.logMessage(TAG,"initCsImplementChilds size" + channels.size());
	}
	
	
	/**
	 * 获取未读消息数
	 */
	public void getUnReadMsgCount(final Activity act,final CSUnReadCountCB cb) {
		if (channels != null) {
			for (CsChannel channel : channels) {
				// toString() gives "class " followed by the full name, so this test matches the
				// same classes as getName(). With a null list the callback is never called.
				if(channel.getClass().toString().contains("HelpShift")){
					channel.getUnReadMsgCount(act, cb);
				}
			}
		}
	}
}
