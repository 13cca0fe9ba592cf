/*
 * Shows the in-house FAQ by building a web page URL and opening FaqActivity with that URL and the
 * player's DataBean. Each URL is made of the FAQ base URL, the app id, a page path and the
 * language query. Sections and single entries also need an id from manifest meta-data, and without
 * it nothing opens. CsManager finds this channel by its class name, and the init, login and
 * conversation methods do nothing.
 */
package com.jaltevia.faq;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jaltevia.bean.DataBean;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.KarmaLog;

public class KarmaFaq extends CsChannel { 

	private final String ANNOUCE_ID_STR = "KARMAFAQ_ANNOUCEMENTID";
	private final String PAYFAIL_ID_STR = "KARMAFAQ_PAYFAILID";
	private final String TAG = "KarmaFaq";
	/**
	 * Must equal this class's full name, because CsManager compares getClass().getName() against
	 * it exactly.
	 */
	public static final String classKarmaFaq = "com.jaltevia.faq.KarmaFaq";

	@Override
	public void showAllFaqs(Activity act, DataBean userData) {
		KarmaLog.logMessage(TAG,
				"showAllFaqs called");
		showFaq(act, GameHelp.getFaqUrl() + GameHelp.getAppId(act)
				+ "/allSections.html?lang="
				+ GameHelp.getLanguage2(), userData);

	}

	@Override
	public void showFaqSection(Activity act, int type, DataBean userData) {
		String annouceId = null;
		// Only type 1 is handled. For example, a meta-data value of 12 gives base + appId +
		// "/12/oneSection.html?lang=" + the language.
		if (type == 1) {
			Object obj = GameUtils.getMetaDataValue(act,
					ANNOUCE_ID_STR);
			if (obj != null) {
				annouceId = String.valueOf(obj);
			} else {
				KarmaLog.logMessage(TAG,
						"AndroidManifest not found KARMAFAQ_ANNOUCEMENTID");
			}
		}
		if (annouceId != null) {
			showFaq(act, GameHelp.getFaqUrl() + GameHelp.getAppId(act)
					+ "/" + annouceId + "/oneSection.html?lang="
					+ GameHelp.getLanguage2(),userData);
		}

	}

	@Override
	public void showSingleFaq(Activity act, String faqId, DataBean userData) {
		String payFailId = null;
		// Only faqId "2" opens a page, and it uses the pay-fail id from meta-data; any other id
		// does nothing.
		if (faqId.equals(String.valueOf(2))) {
			Object obj = GameUtils.getMetaDataValue(act,
					PAYFAIL_ID_STR);
			if (obj != null) {
				payFailId = String.valueOf(obj);
			} else {
				KarmaLog.logMessage(TAG,
						"AndroidManifest not found KARMAFAQ_PAYFAILID");
			}
		}
		if (payFailId != null) {
			showFaq(
					act,
					GameHelp.getFaqUrl() + GameHelp.getAppId(act)
							+ "/" + payFailId + ".html?lang="
							+ GameHelp.getLanguage2(),userData);
		}

	}

	private void showFaq(Activity act,String url,DataBean userData) {
		// A null activity does nothing, and any failure to start the activity is caught and
		// logged.
		if (act != null) {
			try {
				Intent intent = new Intent();
				intent.setClass(act, FaqActivity.class);
				Bundle b = new Bundle();
				// The extras carry the player data as a Serializable under "userInfo" and the page
				// URL under "webviewUrl".
				b.putSerializable("userInfo", userData);
				b.putString("webviewUrl", url);
				intent.putExtras(b);
				act.startActivity(intent);
			} catch (Exception e) {
				KarmaLog.logException("KarmaFaq-showFaq()"+e.toString());
			}
		}

	}

	@Override
	public void initApplication(Context context, String language,
			Application application) {

	}

	@Override
	public void login(Activity act) {
		
	}

	@Override
	public void showConversation(Activity act, DataBean userData) {
		
	}

	@Override
	public void initCSSDK(Activity act, String bundleId) {
		
	}

}
