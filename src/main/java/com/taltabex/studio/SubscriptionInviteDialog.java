/*
 * Shows a full-screen subscription and upgrade offer as a dialog fragment, with a ViewPager whose
 * pages are views already inflated in one of two layouts chosen by a stored A/B variant or by
 * manage-subscription mode. CreateAndShow is the entry point: it throttles automatic shows,
 * replaces any dialog already attached under the shared tag and hands over the purchase manager,
 * message and start page. The lifecycle then builds the view, and onViewCreated wires the pager,
 * click listeners, fonts, localized text and prices in that order. Button clicks either move the
 * pager, open a store page or go through DoPurchaseLevel, which may first ask for confirmation.
 * Every shown screen, page change and click is reported to analytics under a category derived from
 * the variant.
 */
package com.taltabex.studio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import com.taltabex.common.AnalyticsTracker;
import com.taltabex.common.PrefManager;
import com.taltabex.common.RenderingUtils;
import com.taltabex.common.nString;
import com.taltabex.common.utils.Font;
import com.taltabex.diapason.DiapasonApp;
import com.taltabex.nTrackUtility;

import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * Implements View.OnClickListener itself, so every button registered through SetClickListener is
 * handled by the single onClick switch below.
 */
public class SubscriptionInviteDialog extends DialogFragment implements View.OnClickListener
{
    /**
     * Framework recreation uses this no-argument constructor, so the instance fields set by
     * CreateAndShow hold their defaults after a restore. The fallback Pro price has no currency
     * symbol, unlike the prices ProPrice computes.
     */
    public SubscriptionInviteDialog()
    {
        FixedProPrice = "29";
    }

    /**
     * Returns null without showing anything when the activity is invalid, when a skip was
     * requested, or when an automatic show (null msg) comes within ten minutes of the previous
     * one. Otherwise returns the new dialog, already added in a committed transaction.
     */
    public static SubscriptionInviteDialog CreateAndShow(Activity containingActivity, PurchaseManagerStudio manager, String msg, int jumpToTable)
    {
        if(!nTrackUtility.ActivityIsValid(containingActivity))
            return null;

        // skipShow works as a one-shot flag: the call that sees it clears it, so only the next
        // single show request is suppressed.
        if(skipShow)
        {
            skipShow = false;
            return null;
        }

        // Only automatic shows are throttled; a call with an explicit message always passes and
        // does not move the timestamp. 1000*60*10 is 600000 ms, ten minutes; since lastSplashShow
        // starts at 0, the first automatic show always passes.
        if(msg==null)
        {
            if(System.currentTimeMillis() < lastSplashShow + 1000*60*10)
                return null;

            lastSplashShow = System.currentTimeMillis();
        }

        FragmentTransaction ft = containingActivity.getFragmentManager().beginTransaction();

        // Removing the dialog already attached under THE_TAG in the same transaction keeps at most
        // one invite attached.
        Fragment prev = containingActivity.getFragmentManager().findFragmentByTag(THE_TAG);
        if(prev!=null)
            ft.remove(prev);

        SubscriptionInviteDialog dialog = new SubscriptionInviteDialog();
        // These are plain fields and are not written to the saved state, so a recreated dialog
        // needs SetupPurchaseManagerOnRestore to get its manager back.
        dialog.purchaseManager = manager;
        dialog.msg = msg;
        dialog.jumpToTable = jumpToTable;

        ft.add(dialog, THE_TAG);
        // Commits even if the activity state has already been saved, so the show can be lost if
        // the activity is later restored from that state.
        ft.commitAllowingStateLoss();
        return dialog;
    }

    /**
     * Pro users always get "Pro". Everyone else gets "A" or "B", picked at random on the first
     * call and persisted under "SubscriptionAB", so the same device sees the same variant on later
     * calls and runs.
     */
    public static String GetABVariant()
    {
        if(DiapasonApp.IsStudioProStatic())
            return "Pro";

        String variant = PrefManager.LoadString("SubscriptionAB", null);

        if(variant==null) {
            variant = GetDefaultSubscriptionAB();

            Log.d("SPLASH", "Set splash variant " + variant);
            PrefManager.SaveString("SubscriptionAB", variant);
        }

        return variant;
    }

    /**
     * Maps the stored variant to the label sent to analytics: "A" becomes "A2", "B" becomes "B2",
     * and "Pro" passes through unchanged.
     */
    public static String GetABVariantAnalytics()
    {
        String variant = GetABVariant();

        if(variant.equals("A"))
            return "A2";

        if(variant.equals("B"))
            return "B2";

        return variant;
    }

    static String GetDefaultSubscriptionAB()
    {
        // Even split: values in [0.5, 1) give "B", values in [0, 0.5) give "A".
        return Math.random() >= 0.5 ? "B" : "A";
    }

    /**
     * Skips ids missing from the inflated layout, so one list of ids in SetupFont can serve both
     * layouts.
     */
    private void SetFont(int id, boolean bold)
    {
        TextView textView = (TextView) getView().findViewById(id);
        if(textView != null)
            textView.setTypeface(Font.Montserrat(getActivity()), bold ? Typeface.BOLD : Typeface.NORMAL);
    }

    private void SetFullscreen()
    {
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void SetupPager()
    {
        PagerAdapter pagerAdapter;

        // manage subscription always to A
        if(GetABVariant().equals("A") || IsManageSubscription())
            pagerAdapter = new SubscribePagerAdapter();
        else
            pagerAdapter = new SubscribePagerAdapterB();

        pager = (ViewPager) getView().findViewById(R.id.subscribe_pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page indices are reported as "Page0", "Page1" and so on under the current
                // analytics category.
                AnalyticsTracker.SendEvent("Page" + Integer.toString(position), GetAnalyticsCat(), "SubscriptionInvitePageChanged");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pager.setAdapter(pagerAdapter);
        // With a limit of count minus one, every page stays instantiated; the adapters return
        // views that already live in the layout, so none of them is ever rebuilt.
        pager.setOffscreenPageLimit(pagerAdapter.getCount()-1);
    }

    /**
     * Suppresses exactly one later CreateAndShow call, whether automatic or with a message.
     */
    public static void SkipNext()
    {
        skipShow = true;
    }

    /**
     * Levels 1, 2 and 3 are standard, extended and suite. Does nothing without a purchase manager;
     * otherwise buys directly or, when the user already owns a higher level, first asks in an
     * alert dialog.
     */
    void DoPurchaseLevel(final int level)
    {
        if(purchaseManager == null)
            return;

        // Confirmation is needed when buying below the owned level: level 2 with level three
        // owned, or level 1 with level two or three owned. Level 3 never asks, and buying the
        // level already owned never asks.
        boolean askUpgrade = (level == 2 && purchaseManager.HasLevelThree()) || (level == 1 && (purchaseManager.HasLevelTwo() || purchaseManager.HasLevelThree()));
        if(askUpgrade) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(nString.get(65213))
                    .setMessage(nString.get(65214))
                    .setCancelable(true)
                    .setNegativeButton(nString.get(65215), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .setPositiveButton(nString.get(65216), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Checked again because the positive button runs later, after the user
                            // taps it.
                            if (purchaseManager != null)
                                purchaseManager.PurchaseLevel(level);
                        }
                    })
                    .show();
        } else {
            if (purchaseManager != null)
                purchaseManager.PurchaseLevel(level);
        }
    }

    View Find(int id)
    {
        return getView().findViewById(id);
    }

    TextView FindText(int id)
    {
        return (TextView) getView().findViewById(id);
    }

    /**
     * Manage-subscription mode has its own category; otherwise the variant label is appended,
     * giving for example "SubscribeSplashA2", "SubscribeSplashB2" or "SubscribeSplashPro".
     */
    String GetAnalyticsCat()
    {
        if(IsManageSubscription())
            return "SubscribeSplashManageSubs";

        return "SubscribeSplash" + GetABVariantAnalytics();
    }

    /**
     * Detects the euro or pound sign at either end of a store-formatted price and defaults to "$"
     * for anything else, including null or empty input. Examples: "€4,99" and "4,99 €" give "€",
     * "£3.49" gives "£", "US$4.99" gives "$".
     */
    String GetCurrencySymbolFromFormattedPrice(String price)
    {
        if(price==null)
            return "$";

        if(price.isEmpty())
            return "$";

        // Trimming puts a trailing symbol such as the one in "4,99 € " at the last position, where
        // the end check below can see it.
        price = price.trim();
        if (price == null)
            return "$";

        if (price.isEmpty())
            return "$";

        if(price.charAt(0)=='€')
            return Character.toString('€');

        if(price.charAt(price.length()-1)=='€')
            return Character.toString('€');

        if(price.charAt(0)=='£')
            return Character.toString('£');

        if(price.charAt(price.length()-1)=='£')
            return Character.toString('£');

        return "$";
    }

    /**
     * Maps the three tab ids to indices 0, 1 and 2 for setCurrentTab; any other id is ignored.
     */
    public void HandleTabs(int id)
    {
        int idx = -1;

        if(id == R.id.subscription_tab_standard)
        {
            idx = 0;
        }
        else if(id == R.id.subscription_tab_extended)
        {
            idx = 1;
        }
        else if(id == R.id.subscription_tab_suite)
        {
            idx = 2;
        }

        if(idx < 0)
            return;

        setCurrentTab(idx);
    }

    /**
     * A nonzero jumpToTable is both the manage-subscription flag and the pager page to open in
     * SetupView, so page 0 cannot be requested this way.
     */
    boolean IsManageSubscription()
    {
        return jumpToTable != 0;
    }

    /**
     * Derives a Pro price in the store's currency from the level 1 subscription price. Without a
     * manager it returns "N/A"; when the price can't be read or parses to zero it returns the
     * fixed fallback.
     */
    final String ProPrice()
    {
        if(purchaseManager == null)
            return "N/A";

        String priceStr = purchaseManager.GetSubscriptionPrice(1);

        try {
            String cur = GetCurrencySymbolFromFormattedPrice(priceStr);
            // replaceAll treats the symbol as a regular expression: the euro and pound signs are
            // removed literally, while "$" only matches the end of the string, and the digit
            // filter two steps below strips the dollar sign instead.
            priceStr = priceStr.replaceAll(cur, "");

            // Decimal commas become dots so that "4,99" parses as 4.99; grouping commas also
            // become dots, which Float.valueOf then rejects, leaving the locale fallback in
            // floatFromStringOrZero.
            priceStr = priceStr.replaceAll(",", ".");
            priceStr = priceStr.replaceAll("[^\\d.]", "");
            float price = floatFromStringOrZero(priceStr);

            // Covers an empty or unreadable price, which floatFromStringOrZero turns into zero.
            if(price == 0)
                return FixedProPrice;

            final float convertRate = 0.99f;
            final float proDiscount = 29;

            // Scales the subscription price by 29 relative to a 0.99 base. Example: "$0.99" gives
            // 0.99 / 0.99 * 29 = 29, shown as "$29"; "€1,99" gives 1.99 / 0.99 * 29 ≈ 58.29, shown
            // as "€58".
            price = price / convertRate * proDiscount;
            // "%.0f" rounds to a whole number and formats with the default locale.
            return cur + String.format("%.0f", price);
        }
        catch(NullPointerException e) {
        }
        catch(NumberFormatException e) {
        }

        // Reached when the manager returns a null price: the symbol lookup gives "$", then the
        // first replaceAll on the null string throws NullPointerException, which is caught above.
        return FixedProPrice;
    }

    /**
     * Missing ids are skipped, so the same listener list works for both layouts.
     */
    void SetClickListener(int id)
    {
        View v = Find(id);
        if(v!=null)
            v.setOnClickListener(this);
    }

    /**
     * Level -1 is the "starting from" line based on the level 1 price; levels 100 and 101 show the
     * Pro price; other levels show that subscription's price per period. A null prefix gets a
     * localized default line, while level -1 always drops the prefix.
     */
    void SetPriceText(int id, int level, String prefix)
    {
        if(level == -1) {
            prefix = "";
        }
        else if(prefix==null) {
            prefix = nString.get(level==100 ? 65204 : 65202)+"\n";
        }

        String price = null;
        if(purchaseManager!=null) {
            if(level==-1)
                price = purchaseManager.GetSubscriptionPrice(1);
            else if(level==100 || level==101)
                price = ProPrice();
            else
                price = purchaseManager.GetSubscriptionPrice(level);

            // Records the currency symbol once, on the first call that has a manager; later calls
            // keep it, since the lookup never returns an empty string.
            if(currencySymbols.length() == 0)
                currencySymbols = GetCurrencySymbolFromFormattedPrice(price);
        }

        String text;
        // no price available yet
        if(price == null || price.isEmpty())
            text = prefix + "Tap to show price";
        else if(level == 100 || level == 101)
            text = prefix + price;
        else
            text = prefix + (level == -1 ? nString.get(65199) + " " : "") + price + "/" + nString.get(65200);

        TextView view = FindText(id);

        if(view!=null)
            view.setText(text);
    }

    /**
     * Applies the Montserrat face, bold where flagged, to every text id either layout may contain;
     * absent ids are skipped by SetFont.
     */
    void SetupFont()
    {
        SetFont(R.id.textview_subscribe_title, false);
        SetFont(R.id.textview_subscribe_explanation, false);
        SetFont(R.id.button_not_now, false);
        SetFont(R.id.text_buy, true);
        SetFont(R.id.text_chose_title, true);
        SetFont(R.id.text_chose_subtitle, true);
        SetFont(R.id.text_subscribe, true);
        SetFont(R.id.text_subscribe_start_price, false);
        SetFont(R.id.feature_1, false);
        SetFont(R.id.feature_2, false);
        SetFont(R.id.feature_sounds, false);
        SetFont(R.id.feature_4, false);
        SetFont(R.id.feature_5, false);
        SetFont(R.id.feature_6, false);
        SetFont(R.id.feature_7, false);
        SetFont(R.id.textview_redeem_code, false);
        SetFont(R.id.text_limited_feature, false);
        SetFont(R.id.pro_note, true);
        SetFont(R.id.button_text_pro, false);
        SetFont(R.id.button_text_std, false);
        SetFont(R.id.button_text_ext, false);
        SetFont(R.id.button_text_suite, false);
        SetFont(R.id.button_text_down_pro, false);
        SetFont(R.id.button_text_down_std, false);
        SetFont(R.id.button_text_down_ext, false);
        SetFont(R.id.button_text_down_suite, false);
        SetFont(R.id.button_price_pro, false);
        SetFont(R.id.button_price_std, false);
        SetFont(R.id.button_price_ext, false);
        SetFont(R.id.button_price_suite, false);
        SetFont(R.id.button_price_down_pro, false);
        SetFont(R.id.button_price_down_std, false);
        SetFont(R.id.button_price_down_ext, false);
        SetFont(R.id.button_price_down_suite, false);
        SetFont(R.id.button_subscribe_suite, false);
        SetFont(R.id.button_subscribe_suite_tab, false);

        SetFont(R.id.title1, false);
        SetFont(R.id.title2, true);
        SetFont(R.id.subtitle, false);

        SetFont(R.id.description_bullet_0, false);
        SetFont(R.id.description_bullet_1, false);
        SetFont(R.id.description_bullet_2, false);
        SetFont(R.id.description_bullet_3, false);


        SetFont(R.id.manage_subscriptions, false);


        SetFont(R.id.textview_subscribe_title2, false);
        SetFont(R.id.text_buyswitch, false);
        SetFont(R.id.text_buy_price_switch, false);
        SetFont(R.id.text_subscribe2, false);
        SetFont(R.id.text_subscribe_start_price2, false);
        SetFont(R.id.text_limited_feature2, false);


        SetFont(R.id.title_standard, false);
        SetFont(R.id.features_standard, false);
        SetFont(R.id.features_standard2, false);
        SetFont(R.id.features_standard2a, false);
        SetFont(R.id.features_standard3, false);
        SetFont(R.id.features_standard4, false);
        SetFont(R.id.button_price_std_b, false);
        SetFont(R.id.title_standardsb2, false);
        SetFont(R.id.features_standardsb2, false);
        SetFont(R.id.features_standard2sb2, false);
        SetFont(R.id.features_standard_ex32sb2, false);
        SetFont(R.id.features_standard3sb2, false);
        SetFont(R.id.features_standard4sb2, false);
        SetFont(R.id.features_standard5, false);

        SetFont(R.id.button_price_extsb2, false);


        SetFont(R.id.subscription_tab_standard, false);
        SetFont(R.id.subscription_tab_extended, false);
        SetFont(R.id.subscription_tab_suite, false);

        SetFont(R.id.text_subscription_page_title, false);

        // The back buttons get the icon font, presumably so their labels render as arrow glyphs;
        // each is null-checked because not every layout has all three.
        Button pageZeroSuiteButton = (Button) getView().findViewById(R.id.button_back_to_page_zero_suite);
        if (pageZeroSuiteButton != null)
            pageZeroSuiteButton.setTypeface(Font.Awesome(getActivity()));

        Button pageZeroButton = (Button) getView().findViewById(R.id.button_back_to_page_zero);
        if (pageZeroButton != null)
            pageZeroButton.setTypeface(Font.Awesome(getActivity()));

        Button pageOneButton = (Button) getView().findViewById(R.id.button_back_to_page_one);
        if (pageOneButton != null)
            pageOneButton.setTypeface(Font.Awesome(getActivity()));

    }

    /**
     * Registers this fragment as the click handler for every id that onClick handles, except the
     * manage-subscriptions link and the redeem reveal taps, which get their own listeners below.
     */
    void SetupListeners()
    {
        SetClickListener(R.id.button_usefree);
        SetClickListener(R.id.button_buy);
        SetClickListener(R.id.button_subscribe_suite);
        SetClickListener(R.id.button_subscribe_suite_tab);
        SetClickListener(R.id.button_buyorsubscribe);
        SetClickListener(R.id.button_std);
        SetClickListener(R.id.button_extended);
        SetClickListener(R.id.button_suite);
        SetClickListener(R.id.imageview_suite_products);
        SetClickListener(R.id.button_pro_down);
        SetClickListener(R.id.button_get_suite_down);
        SetClickListener(R.id.button_get_standard_down);
        SetClickListener(R.id.button_get_ex_down);
        SetClickListener(R.id.button_not_now);
        SetClickListener(R.id.info_suite);
        SetClickListener(R.id.button_back_to_page_zero_suite);
        SetClickListener(R.id.button_back_to_page_zero);
        SetClickListener(R.id.button_back_to_page_one);
        SetClickListener(R.id.textview_redeem_code);
        SetClickListener(R.id.feature_sounds);
        SetClickListener(R.id.button_subscribe2);
        SetClickListener(R.id.subscription_tab_standard);
        SetClickListener(R.id.subscription_tab_suite);
        SetClickListener(R.id.subscription_tab_extended);

        SetClickListener(R.id.button_price_std_b);
        SetClickListener(R.id.button_price_extsb2);


        // Five taps on the title or logo reveal the redeem code option
        View.OnClickListener plusRedeemTap = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on title and logo share one counter that is never reset while this instance
                // lives, so the redeem option appears on the fifth tap overall and stays visible.
                numTapsRedeem++;
                if(numTapsRedeem >=5)
                    Find(R.id.textview_redeem_code).setVisibility(View.VISIBLE);
            }
        };

        View titleView = Find(R.id.textview_subscribe_title);
        if(titleView != null)
            titleView.setOnClickListener(plusRedeemTap);

        View logoView = Find(R.id.subscribe_logo);
        if(logoView != null)
            logoView.setOnClickListener(plusRedeemTap);

        View manageSubs = Find(R.id.manage_subscriptions);

        if(manageSubs != null)
        {
            manageSubs.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AnalyticsTracker.SendEvent(GetAnalyticsCat(), "ManageSubscriptions");

                    try {
                        // Opens the Play Store's subscription management page; if no app can
                        // handle the VIEW intent, the exception is swallowed and nothing happens.
                        Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/account/subscriptions"));
                        startActivity(browserIntent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            });
        }
    }

    /**
     * Fills static texts from localized string ids; nString.Text writes into the view with the
     * given id inside the root view.
     */
    void SetupLocalizations()
    {
        nString.Text(getView(), R.id.textview_subscribe_title, 58088);
        nString.Text(getView(), R.id.textview_subscribe_explanation, 65198);
        nString.Text(getView(), R.id.text_buy, 65189);
        nString.Text(getView(), R.id.text_subscribe, 65202);

        nString.Text(getView(), R.id.textview_subscribe_title2, 58088);
        nString.Text(getView(), R.id.text_buyswitch, 65204);
        nString.Text(getView(), R.id.text_subscribe2, 65251);
        nString.Text(getView(), R.id.text_limited_feature2, 65252);


        nString.Text(getView(), R.id.text_chose_title, 65201);
        nString.Text(getView(), R.id.text_chose_subtitle, 65253);
        nString.Text(getView(), R.id.feature_1, 65207);
        // Two localized strings joined with a comma; FindText is used without a null check, so
        // feature_2 must exist in every inflated layout.
        FindText(R.id.feature_2).setText(nString.get(65208) + ", " + nString.get(65254));
        nString.Text(getView(), R.id.feature_sounds, 65209);
        nString.Text(getView(), R.id.feature_4, 65210);
        nString.Text(getView(), R.id.feature_5, 65211);
        nString.Text(getView(), R.id.feature_6, 65212);
        nString.Text(getView(), R.id.feature_7, 65256);
        nString.Text(getView(), R.id.subtitle, 65217);
        nString.Text(getView(), R.id.description_bullet_1, 65218);
        nString.Text(getView(), R.id.description_bullet_2, 65219);
        nString.Text(getView(), R.id.description_bullet_3, 65220);
        nString.Text(getView(), R.id.pro_note, 65205);
    }

    /**
     * Lets the host reattach the purchase manager after a restore; the view is refreshed only if
     * it already exists, otherwise onViewCreated does it later.
     */
    public void SetupPurchaseManagerOnRestore(PurchaseManagerStudio manager)
    {
        purchaseManager = manager;
        if(getView()!=null)
            SetupView();
    }

    /**
     * Runs after SetupPager, since it moves the pager. It fills prices, marks the owned edition
     * and picks the starting tab and page.
     */
    void SetupView()
    {
        SetupFont();
        SetupLocalizations();

        // Dereferenced without a null check, so both layouts must contain text_limited_feature; an
        // empty message hides it just like a null one.
        TextView limited_feature_text = (TextView) Find(R.id.text_limited_feature);
        if(msg!=null &&!msg.isEmpty()) {
            limited_feature_text.setVisibility(View.VISIBLE);
            limited_feature_text.setText(msg);
        } else
            limited_feature_text.setVisibility(View.GONE);

        // The Pro price views are filled here and then overwritten with a localized label plus
        // ProPrice further down.
        SetPriceText(R.id.button_price_pro, 100, null);
        SetPriceText(R.id.button_price_down_pro, 100, null);

        SetPriceText(R.id.button_price_std, 1, null);
        SetPriceText(R.id.button_price_down_std, 1, null);

        SetPriceText(R.id.button_price_ext, 2, null);
        SetPriceText(R.id.button_price_down_ext, 2, null);

        SetPriceText(R.id.button_price_suite, 3, null);
        SetPriceText(R.id.button_subscribe_suite, 3, null);
        SetPriceText(R.id.button_price_down_suite, 3, null);

        // Level 101 shows the Pro price with this caller-supplied prefix instead of the localized
        // default.
        SetPriceText(R.id.text_buy_price_switch, 101, "n-Track Pro ");
        SetPriceText(R.id.text_subscribe_start_price2, -1, null);

        // Tab labels combine the edition name with the per-period price for levels 1 to 3.
        SetPriceText(R.id.subscription_tab_standard, 1, "Standard\n");
        SetPriceText(R.id.subscription_tab_extended, 2, "Extended\n");
        SetPriceText(R.id.subscription_tab_suite, 3, "Suite\n");

        // Owning the suite replaces the starting-price line with a localized label instead of a
        // price.
        if(purchaseManager!=null && purchaseManager.HasLevelThree())
        {
            FindText(R.id.text_subscribe_start_price).setText(nString.get(65203));
        }
        else
        {
            SetPriceText(R.id.text_subscribe_start_price, -1, null);
        }

        TextView button_price_pro_tab = FindText(R.id.button_price_pro);
        if(button_price_pro_tab != null)
            button_price_pro_tab.setText(nString.get(65204) + "\n" + ProPrice());

        TextView button_price_pro_tab_down = FindText(R.id.button_price_down_pro);
        if(button_price_pro_tab_down != null)
            button_price_pro_tab_down.setText(nString.get(65204) + "\n" + ProPrice());

        // Owning any level switches the screen to an upgrade view; the highest owned level decides
        // the title and which edition's buttons are disabled.
        if(purchaseManager != null && (purchaseManager.HasLevelOne() || purchaseManager.HasLevelTwo() || purchaseManager.HasLevelThree()))
        {
            FindText(R.id.text_buy).setText("Use current edition");
            FindText(R.id.text_subscribe).setText( purchaseManager.HasLevelThree() ? "Suite" : "Upgrade" );

            String level = "";
            if( purchaseManager.HasLevelThree() ) level = "Suite";
            else if( purchaseManager.HasLevelTwo() ) level = "Extended";
            else if( purchaseManager.HasLevelOne() ) level = "Standard";

            TextView titleView = FindText(R.id.textview_subscribe_title);
            if(titleView != null)
                titleView.setText("You have the " + level + " edition.");

            // Disables every buy button for the owned edition and replaces its prices with a
            // localized label in bold, so the current tier cannot be bought again here.
            if( purchaseManager.HasLevelThree() )
            {
                View suiteButton = Find(R.id.button_suite);
                if (suiteButton != null)
                    suiteButton.setEnabled(false);

                View suiteButtonDown = Find(R.id.button_get_suite_down);
                if (suiteButtonDown != null)
                    suiteButtonDown.setEnabled(false);

                TextView priceText = FindText(R.id.button_price_suite);
                if (priceText != null)
                    priceText.setText(nString.get(65203));

                TextView priceTextDown = FindText(R.id.button_price_down_suite);
                if (priceTextDown != null)
                    priceTextDown.setText(nString.get(65203));

                TextView button_subscribe_suite_tab = FindText(R.id.button_subscribe_suite);
                if (button_subscribe_suite_tab != null) {
                    button_subscribe_suite_tab.setText(nString.get(65203));
                    button_subscribe_suite_tab.setEnabled(false);
                }

                SetFont(R.id.button_price_suite, true);
                SetFont(R.id.button_price_down_suite, true);
            }
            else if( purchaseManager.HasLevelTwo() )
            {
                View extendedButton = Find(R.id.button_extended);
                if (extendedButton != null)
                    extendedButton.setEnabled(false);

                View extendedButtonDown = Find(R.id.button_get_ex_down);
                if (extendedButtonDown != null)
                    extendedButtonDown.setEnabled(false);

                TextView priceText = FindText(R.id.button_price_ext);
                if (priceText != null)
                    priceText.setText(nString.get(65203));

                TextView priceTextDown = FindText(R.id.button_price_down_ext);
                if (priceTextDown != null)
                    priceTextDown.setText(nString.get(65203));

                SetFont(R.id.button_price_ext, true);
                SetFont(R.id.button_price_down_ext, true);

            }
            else
            {
                View stdButton = Find(R.id.button_std);
                if (stdButton != null)
                    stdButton.setEnabled(false);

                View stdButtonDown = Find(R.id.button_get_standard_down);
                if (stdButtonDown != null)
                    stdButtonDown.setEnabled(false);

                TextView priceText = FindText(R.id.button_price_std);
                if (priceText != null)
                    priceText.setText(nString.get(65203));

                TextView priceTextDown = FindText(R.id.button_price_down_std);
                if (priceTextDown != null)
                    priceTextDown.setText(nString.get(65203));

                SetFont(R.id.button_price_std, true);
                SetFont(R.id.button_price_down_std, true);
            }
        }
        else
        {
            TextView titleView = FindText(R.id.textview_subscribe_title);
            if(titleView != null)
                titleView.setText(nString.get(65197));

            // keep the page restored from the saved state
            if(jumpToTable == 0 && !restoredFromState)
                pager.setCurrentItem(0, false);

            View manageSubs = Find(R.id.manage_subscriptions);
            if (manageSubs != null)
                manageSubs.setVisibility(View.GONE);
        }

        // The suite tab is selected by default; setCurrentTab does nothing in layouts without
        // tabs.
        setCurrentTab(2);
        // jumpToTable is used directly as a page index, so it must be below the adapter's page
        // count (three in manage mode).
        if(jumpToTable!=0 && !restoredFromState)
            pager.setCurrentItem(jumpToTable, false);
    }

    /**
     * Parses with Float.valueOf first; on NumberFormatException it tries DecimalFormat in the
     * default locale, which reads the leading number it can; if that fails too, the result is 0. A
     * null argument throws NullPointerException, which ProPrice catches.
     */
    Float floatFromStringOrZero(String string)
    {
        Float result = 0.0f;
        try {
            result = Float.valueOf(string);
        } catch (NumberFormatException e) {
            DecimalFormat format = new DecimalFormat();
            Number number = null;
            try {
                number = format.parse(string);
            } catch (ParseException ignored) {
            }
            if (number != null)
                result = number.floatValue();
        }
        return result;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.button_not_now:
            case R.id.button_usefree: {
                AnalyticsTracker.SendEvent(GetAnalyticsCat(), "PurchaseNotNow");
                // Both "not now" and "use free" close the dialog after logging the same event.
                this.dismiss();
            }
            break;

            case R.id.button_buy:
            case R.id.button_pro_down: {
                String onClickTrack = "BuyPro" + (v.getId()==R.id.button_pro_down ? "Down" : "");
                AnalyticsTracker.SendEvent(GetAnalyticsCat(), onClickTrack);
                // The utm_source parameter carries the analytics category, so store traffic can be
                // split by variant.
                final String link = "https://play.google.com/store/apps/details?id=com.taltabex.studio.eight.pro&utm_medium=ntrackapp&utm_campaign=ntrackab&utm_source=" + GetAnalyticsCat();
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(link));
                    // Pins the intent to the Play Store app; if it is missing, startActivity
                    // throws ActivityNotFoundException, which is only logged.
                    intent.setPackage("com.android.vending");
                    if (getActivity() != null)
                        getActivity().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.i("NTRACK", "Can't find browser activity to launch BUY url");
                }
            }
            break;

            case R.id.button_buyorsubscribe:
            case R.id.button_subscribe2: {
                AnalyticsTracker.SendEvent(GetAnalyticsCat(), (v.getId()==R.id.button_subscribe2) ? "ShowSubscriptions" : "ShowBuyOrSubscribe");
                // button_subscribe2 opens page 2 and button_buyorsubscribe page 1, both with a
                // smooth scroll.
                pager.setCurrentItem(v.getId()==R.id.button_subscribe2 ? 2 : 1, true);
            }
            break;

            case R.id.button_back_to_page_zero_suite: {
                AnalyticsTracker.SendEvent(GetAnalyticsCat(), "BackToPageZeroSuite");
                // Despite its name, this button returns to page 1, not page 0.
                pager.setCurrentItem(1, true);
            }
            break;

            case R.id.button_back_to_page_zero: {
                AnalyticsTracker.SendEvent(GetAnalyticsCat(), "BackToPageZero");
                pager.setCurrentItem(0, true);
            }
            break;

            case R.id.button_back_to_page_one: {
                AnalyticsTracker.SendEvent(GetAnalyticsCat(), "BackToPageOne");
                pager.setCurrentItem(1, true);
            }
            break;

            case R.id.button_std:
            {
                String onClickTrack = "SubscribeStandard";
                AnalyticsTracker.SendEvent(GetAnalyticsCat(), onClickTrack);
                DoPurchaseLevel(1);
            }
            break;

            case R.id.button_get_standard_down:
            {
                String onClickTrack = "SubscribeStandardDown";
                AnalyticsTracker.SendEvent(GetAnalyticsCat(), onClickTrack);
                DoPurchaseLevel(1);
            }
            break;

            case R.id.button_extended:
            {
                String onClickTrack = "SubscribeExtended";
                AnalyticsTracker.SendEvent(GetAnalyticsCat(), onClickTrack);
                DoPurchaseLevel(2);
            }
            break;

            case R.id.button_get_ex_down:
            {
                String onClickTrack = "SubscribeExtendedDown";
                AnalyticsTracker.SendEvent(GetAnalyticsCat(), onClickTrack);
                DoPurchaseLevel(2);
            }
            break;

            case R.id.button_suite:
            {
                String onClickTrack = "SubscribeSuiteButton";
                AnalyticsTracker.SendEvent(GetAnalyticsCat(), onClickTrack);
                DoPurchaseLevel(3);
            }
            break;

            case R.id.imageview_suite_products: {
                String onClickTrack = "SubscribeSuiteProducts";
                AnalyticsTracker.SendEvent(GetAnalyticsCat(), onClickTrack);
                DoPurchaseLevel(3);
            }
            break;

            case R.id.info_suite:
            {
                String onClickTrack = "SuiteInfoInfo";
                AnalyticsTracker.SendEvent(GetAnalyticsCat(), onClickTrack);

                // Moves one page forward; ViewPager clamps an index past the last page, so on the
                // last page nothing changes.
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            }
            break;

            case R.id.button_get_suite_down:
            {
                String onClickTrack = "SubscribeSuiteDown";
                AnalyticsTracker.SendEvent(GetAnalyticsCat(), onClickTrack);
                DoPurchaseLevel(3);
            }
            break;

            case R.id.button_subscribe_suite:
            {
                String onClickTrack = "SubscribeSuite";
                AnalyticsTracker.SendEvent(GetAnalyticsCat(), onClickTrack);
                DoPurchaseLevel(3);
            }
            break;

            case R.id.button_subscribe_suite_tab:
            {
                String onClickTrack = "SubscribeSuiteTabbed";
                AnalyticsTracker.SendEvent(GetAnalyticsCat(), onClickTrack);
                DoPurchaseLevel(3);
            }
            break;

            case R.id.feature_sounds:
            {
                String onClickTrack = "SuiteInfoText";
                AnalyticsTracker.SendEvent(GetAnalyticsCat(), onClickTrack);

                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            }
            break;

            case R.id.button_price_std_b:
            {
                String onClickTrack = "SubscribeStandardTabbed";
                AnalyticsTracker.SendEvent(GetAnalyticsCat(), onClickTrack);
                DoPurchaseLevel(1);
            }
            break;

            case R.id.button_price_extsb2:
            {
                String onClickTrack = "SubscribeExtendedTabbed";
                AnalyticsTracker.SendEvent(GetAnalyticsCat(), onClickTrack);
                DoPurchaseLevel(2);
            }
            break;

            case R.id.textview_redeem_code:
            {
                AnalyticsTracker.SendEvent(GetAnalyticsCat(), "RedeemCode");
                ((StudioActivity)getActivity()).RedeemCode();
                this.dismiss();
            }
            break;

            case R.id.subscription_tab_standard:
            case R.id.subscription_tab_extended:
            case R.id.subscription_tab_suite:
                // The tab ids route through HandleTabs, which shows the matching content block.
                HandleTabs(v.getId());
                break;

        }
    }

    /**
     * A non-null saved state marks this instance as restored, so SetupView leaves the pager on the
     * page the ViewPager restored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if(savedInstanceState!=null)
            restoredFromState = true;

        // STYLE_NO_FRAME drops the dialog frame and background so the layout draws the whole
        // window.
        setStyle(STYLE_NO_FRAME, 0);
    }

    /**
     * Back steps the pager one page back and closes the dialog only from page 0.
     */
    @Override
    public Dialog onCreateDialog(Bundle state) {

        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if(pager.getCurrentItem()>0)
                    pager.setCurrentItem(pager.getCurrentItem()-1);
                else
                    super.onBackPressed();
            }
        };
    }

    /**
     * The layout choice must match the adapter picked in SetupPager: variant "A" or manage mode
     * uses the three-page layout, everything else the four-page one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        String abVariant = GetABVariant();
        Log.i("SPLASH", "Creating variant " + abVariant);

        View rootView;
        if(abVariant.equals("A") || IsManageSubscription()) {
            rootView = inflater.inflate(R.layout.subscription_invite, container, false);
        } else {
            rootView = inflater.inflate(R.layout.subscription_invite_b, container, false);
        }

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Sizes the window to the screen minus 50 dp on each axis and sets the fullscreen flag again;
     * the dialog is null when the fragment is not shown as a dialog, in which case nothing is
     * done.
     */
    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog == null) {
            return;
        }

        // Example: a 1080 px wide screen at a 2.625 density factor gives 1080 − 131.25 = 948.75,
        // truncated to 948 px.
        int desiredWidth = (int) (RenderingUtils.GetScreenWidth() - RenderingUtils.GetDip() * 50);
        int desiredHeight = (int) (RenderingUtils.GetScreenHeight() - RenderingUtils.GetDip() * 50);

        dialog.getWindow().setLayout(desiredWidth, desiredHeight);
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Order matters: SetupPager must run before SetupView, which calls pager.setCurrentItem, and
     * SetupListeners attaches handlers that use the pager.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        AnalyticsTracker.SendScreenView(GetAnalyticsCat());

        SetFullscreen();
        SetupPager();
        SetupListeners();
        SetupView();

    }

    /**
     * Selects one of the three tabs and shows only its content block. Returns early in layouts
     * without the standard tab; once it exists, the other tab and content ids must exist too.
     */
    void setCurrentTab(int index)
    {
        View standardTab = getView().findViewById(R.id.subscription_tab_standard);
        if(standardTab == null)
            return;

        standardTab.setSelected(index == 0);
        getView().findViewById(R.id.subscription_tab_extended).setSelected(index == 1);
        getView().findViewById(R.id.subscription_tab_suite).setSelected(index == 2);

        getView().findViewById(R.id.subscription_content_standard).setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.subscription_content_extended).setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.subscription_content_suite).setVisibility(index == 2 ? View.VISIBLE : View.GONE);
    }

    /**
     * Four pages for variant B: intro, buy-or-subscribe, a three-column table and a second invite
     * page, all already present in the inflated layout.
     */
    class SubscribePagerAdapterB extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object o)
        {
            return view == o;
        }

        @Override
        public Object instantiateItem(View container, int position)
        {
            // instantiateItem returns a view that already sits in the layout instead of adding one
            // to the container; getCount keeps the position within 0 to 3, so resid is always set.
            int resid = 0;

            switch(position)
            {
                case 0:
                    resid = R.id.subscription_page_one;
                    break;

                case 1:
                    resid = R.id.subscription_b_buyorsubscribe;
                    break;

                case 2:
                    resid = R.id.subscription_b_table_3columns;
                    break;

                case 3:
                    resid = R.id.subscription_b_invite_page_two;
                    break;
            }

            return getView().findViewById(resid);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
        }
    }

    /**
     * Three pages for variant A and manage mode: intro, a four-column table and a second page, the
     * last position used by jumpToTable.
     */
    class SubscribePagerAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object o)
        {
            return view == o;
        }

        @Override
        public Object instantiateItem(View container, int position)
        {
            int resid = 0;

            switch(position)
            {
                case 0:
                    resid = R.id.subscription_page_one;
                    break;

                case 1:
                    resid = R.id.subsubscription_4columns;
                    break;

                case 2:
                    resid = R.id.subscription_page_two;
                    break;
            }

            return getView().findViewById(resid);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
        }
    }

    /**
     * Optional reason shown on the intro page; null marks an automatic show, which CreateAndShow
     * throttles.
     */
    String msg = null;
    /**
     * Zero means a normal invite; any other value opens manage-subscription mode at that pager
     * page.
     */
    int jumpToTable = 0;
    /**
     * Title and logo taps counted toward revealing the redeem code option.
     */
    int numTapsRedeem = 0;
    /**
     * Null after a restore until SetupPurchaseManagerOnRestore runs; price and purchase calls
     * check it before use.
     */
    PurchaseManagerStudio purchaseManager;
    ViewPager pager;
    /**
     * Set in onCreate when restored, so SetupView does not override the page the pager restored.
     */
    boolean restoredFromState = false;
    /**
     * Holds the first detected currency symbol for this instance; empty until SetPriceText runs
     * with a manager.
     */
    String currencySymbols = "";

    /**
     * Time of the last automatic show in milliseconds, shared by all instances for the ten-minute
     * throttle.
     */
    public static long lastSplashShow;
    /**
     * One-shot suppression flag set by SkipNext and cleared by CreateAndShow.
     */
    static boolean skipShow;
    /**
     * Fragment tag used to find and remove a previous dialog, so that at most one is attached.
     */
    public final static String THE_TAG = "only_one_subscription_invite_dialog_at_a_time";

    final String FixedProPrice;
}
