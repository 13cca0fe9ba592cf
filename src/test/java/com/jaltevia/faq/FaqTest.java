package com.jaltevia.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltevia.core.GameHelp;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web FAQ: KarmaFaq through CsManager opens FaqActivity, which shows the page or its error panel. */
@RunWith(RobolectricTestRunner.class)
public class FaqTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void karmaFaqOpensFaqActivityOnTheUrlOfEachRequest() {
        GameHelp.loadProperties(app);
        CsManager.getInstance().initApplication(app, null, app);
        CsManager.getInstance().setOpen(true);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        CsManager.getInstance().showAllFaqs(game, null);
        CsManager.getInstance().showFaqSection(game, 1, null);
        CsManager.getInstance().showSingleFaq(game, "2", null);
        CsManager.getInstance().showSingleFaq(game, "7", null);

        // FaqUrl and AppId from HisokaKuramaAssets, the page ids from the manifest's meta-data
        String lang = "?lang=" + Locale.getDefault().getLanguage();
        // (getNextStartedActivity gives the latest first)
        String[] pages = {"payfail.html", "announcement/oneSection.html", "allSections.html"};
        for (String page : pages) {
            Intent started = shadowOf(game).getNextStartedActivity();
            assertEquals(FaqActivity.class.getName(), started.getComponent().getClassName());
            assertEquals("https://faq.example/10000/" + page + lang, started.getStringExtra("webviewUrl"));
        }
        assertEquals(null, shadowOf(game).getNextStartedActivity());
    }

    private FaqActivity open(String url) {
        Intent intent = new Intent(app, FaqActivity.class).putExtra("webviewUrl", url);
        return Robolectric.buildActivity(FaqActivity.class, intent).setup().get();
    }

    private View view(Activity activity, String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    @Test
    public void faqActivityLoadsThePageShowsTheErrorPanelOnFailureAndClosesOnBack() {
        String url = "https://faq.example/10000/allSections.html?lang=en";
        FaqActivity faq = open(url);
        WebView web = (WebView) view(faq, "webView");
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, view(faq, "layout_error").getVisibility());

        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", url);
        assertEquals(View.GONE, view(faq, "layout_scroll").getVisibility());
        assertEquals(View.VISIBLE, view(faq, "layout_error").getVisibility());
        view(faq, "btn_goback").performClick();
        assertTrue(faq.isFinishing());

        // a page titled 404 is a failure too; the system back closes the screen
        FaqActivity missing = open(url);
        WebView page = (WebView) view(missing, "webView");
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "404 Not Found");
        assertEquals(View.VISIBLE, view(missing, "layout_error").getVisibility());
        missing.onBackPressed();
        assertTrue(missing.isFinishing());
    }
}
