package com.jaltevia.faq;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.jaltevia.bean.DataBean;
import com.jaltevia.callback.CSUnReadCountCB;

/**
 * Contract for one support backend. CsManager fans its calls out to every loaded instance.
 */
public abstract class CsChannel {

	/**
	 * 初始化
	 */
	public abstract void initApplication(Context context,
			String language, Application application);


	/**
	 * 证明客户对象
	 * 
	 * @param act
	 */
	public abstract void login(Activity act);

	/**
	 * 显示完整的会话内容
	 * 
	 * @param act
	 */
	public abstract void showConversation(Activity act, DataBean userData);

	/**
	 * 获取游戏所有的分区列表，玩家可以在列表界面进行选择相关内容查看
	 * 
	 * @param act
	 */
	public abstract void showAllFaqs(Activity act, DataBean userData);

	/**
	 * 获取游戏具体分区的列表，玩家进入faq界面，可以查阅该分区下的所有列出的内容
	 * 
	 * @param act
	 * @param type
	 *            1:用来显示公告
	 */
	public abstract void showFaqSection(Activity act, int type, DataBean userData);

	/**
	 * 获取游戏或分区某条目，玩家进入faq界面，查阅到相应列表后,进入编辑界面
	 * 
	 * @param act
	 * @param faqId
	 *            2:用来显示游戏充值故障处理问题
	 */
	public abstract void showSingleFaq(Activity act, String faqId,
			DataBean userData);
	
	public abstract void initCSSDK(Activity act, String bundleId);

	/**
	 * 获取未读消息数
	 */
	public void getUnReadMsgCount(Activity act, CSUnReadCountCB cb) {

	}

}
