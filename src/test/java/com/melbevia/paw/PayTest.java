/*
 * Tests paying: store purchases through BillingClient, the third-pay screens built from the
 * server's offer, parameter checks and routing by role level. Result codes are collected in
 * payResults, passed as the pay listener, and waitForPayResult polls it. BillingClient.setPurchase
 * places an unconsumed purchase, and owned queries what remains, so consumption shows up as a
 * purchase token disappearing. onePayPage takes the recorded start of the pay screen before
 * building it, so a test can change PayManager's state that the page is built from.
 */
package com.melbevia.paw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.account.flow.PayManager;
import app.util.SdkUtil;

import com.alex.haier.activity.MainActivitys;
import com.alex.haier.fragment.ChoosePaymentFragment;
import com.alex.haier.fragment.PaymentOfficalFragment;
import com.alex.haier.fragment.PaymentThirdAllFragment;
import com.alex.haier.instance.AlexInstance;
import com.alex.haier.instance.InstanceHelper;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayTest extends GameTestBase {
    /**
     * Pay result codes in the order heard; JUnit makes a new test object per test, so it starts
     * empty.
     */
    private final List<Integer> payResults = new ArrayList<>();

    /**
     * The map shape pay and cpGooglepay expect; a null roleLevel or a removed key lets tests
     * provoke the parameter check.
     */
    private static Map<String, String> goods(String goodsId, String roleLevel) {
        Map<String, String> params = new HashMap<>();
        params.put("goods_id", goodsId);
        params.put("goods_name", "gems");
        params.put("role_id", "r1");
        params.put("role_level", roleLevel);
        params.put("server_id", "s1");
        params.put("pay_description", "gems for r1");
        params.put("notify_cp_url", "");
        params.put("role_vip", "0");
        params.put("goods_type", "inapp");
        return params;
    }

    /** Opens the one-pay page for gem_980, running change on the parsed pay-user answer first. */
    private PaymentOfficalFragment onePayPage(Runnable change) {
        callNative("{\"cmd\":\"doThirdPay\",\"goods_id\":\"gem_980\",\"goods_name\":\"gems\",\"role_id\":\"r1\","
                + "\"role_level\":\"1\",\"server_id\":\"s1\",\"ext\":\"gems\",\"notify_cp_url\":\"\",\"role_vip\":\"0\"}");
        final Intent[] started = new Intent[1];
        waitFor("the pay screen", () -> (started[0] = shadowOf(game.getApplication()).getNextStartedActivity()) != null);
        // Runs after the start is recorded but before the screen is built, so the page lays itself
        // out from the changed values.
        change.run();
        MainActivitys screen = Robolectric.buildActivity(MainActivitys.class, started[0]).setup().get();
        waitFor("the one-pay page", () -> shownFragment(screen) instanceof PaymentOfficalFragment);
        return (PaymentOfficalFragment) shownFragment(screen);
    }

    private void waitForPayResult(int code) {
        waitFor("pay result " + code, () -> payResults.contains(code));
    }

    /** The purchases the store still holds, unconsumed. */
    private static List<Purchase> owned(String skuType) {
        final List<Purchase> found = new ArrayList<>();
        // The query callback fills found; waitFor with a condition that is always true idles the
        // main looper once so a posted callback runs.
        BillingClient.newBuilder(null).build().queryPurchasesAsync(skuType, (result, purchases) -> found.addAll(purchases));
        waitFor("the store", () -> true);
        return found;
    }

    @Test
    public void googlePayIsNotPaidUntilTheStoreHoldsAPurchaseThenVerifiedAndConsumed() {
        startGame();
        loginAsGuest();
        // Called without callNative's idle so the listener below is set before the posted pay work
        // runs.
        game.native2Js.callNative("{\"cmd\":\"doPay\",\"goods_id\":\"gem_60\",\"goods_name\":\"gems\",\"role_id\":\"r1\","
                + "\"role_level\":\"1\",\"server_id\":\"s1\",\"ext\":\"gems\",\"notify_cp_url\":\"\",\"role_vip\":\"0\"}");
        PayManager.getInstance().listener = payResults::add; // the game's listener, heard by the test
        // No purchase is held in the store yet, so the pay ends with code 1.
        waitForPayResult(1);

        Purchase purchase = BillingClient.setPurchase(AlexInstance.SkuType.INAPP, "gem_60");
        AlexInstance.getInstance().cpGooglepay(goods("gem_60", "1"), payResults::add);
        // Code 0 comes after the server verified the purchase; the check below shows it was also
        // consumed.
        waitForPayResult(0);
        assertTrue(owned(AlexInstance.SkuType.INAPP).stream()
                .noneMatch(p -> p.getPurchaseToken().equals(purchase.getPurchaseToken())));
    }

    @Test
    public void thirdPayShowsTheOfferListsAllTypesAndOpensTheChosenPayPage() {
        startGame();
        loginAsGuest();
        PaymentOfficalFragment one = onePayPage(() -> { });
        MainActivitys screen = (MainActivitys) one.getActivity();
        // $9.99 cut to $7.99 is 7.99 / 9.99 ≈ 0.80 of the price, shown as 20% off.
        assertEquals("(20% OFF )", one.eg_new_pre__sale.getText().toString());
        assertEquals("$9.99", one.btn_pre_price_mu.getText().toString());
        assertEquals("$7.99", one.btn_pay_price_sale_mu.getText().toString());
        assertEquals("980 Gems", one.btn_pay_third_goodname_mu.getText().toString());
        assertEquals("PayPal", one.eg_new_btn_one_pay.getText().toString());

        one.btn_pay_more_type_mu.performClick();
        waitFor("the list of pay types", () -> shownFragment(screen) instanceof PaymentThirdAllFragment);
        ListView list = ((PaymentThirdAllFragment) shownFragment(screen)).lv_list_all_third_pay_mu;
        // The offer lists two pay types; row 1 is Card at 10% off.
        assertEquals(2, list.getAdapter().getCount());
        View card = list.getAdapter().getView(1, null, list);
        assertEquals("Card", ((TextView) card.findViewById(R.id.eg_new_btn_one_pay)).getText().toString());
        assertEquals("10% OFF", ((TextView) card.findViewById(R.id.tv_sale_now_mu)).getText().toString());

        // Choosing a row opens the pay page in a VIEW intent whose query names that row's pay
        // type.
        list.performItemClick(card, 1, 1);
        final Intent[] page = new Intent[1];
        waitFor("the pay page", () -> (page[0] = shadowOf(game.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, page[0].getAction());
        assertTrue(page[0].getDataString(), page[0].getDataString().contains("/pay/page?"));
        assertTrue(page[0].getDataString().contains("pay_type=3"));
    }

    @Test
    public void onePayPageSellsTheTypeItShowsAtItsPrice() {
        startGame();
        loginAsGuest();
        // Swapping the first two pay types makes the one-pay page offer the type that came second.
        PaymentOfficalFragment one = onePayPage(() -> Collections.swap(PayManager.getInstance().payTypes, 0, 1));
        assertEquals("Google Pay", one.eg_new_btn_one_pay.getText().toString());
        assertEquals("980 Gems", one.btn_pay_third_goodname_mu.getText().toString());
        // Counted before the click, so the check below sees exactly one new google_order request
        // from it.
        int googleOrders = Collections.frequency(server.answered(), "/pay/google_order");
        one.eg_new_one_pay.performClick();
        final Intent[] page = new Intent[1];
        waitFor("the pay page", () -> (page[0] = shadowOf(game.getApplication()).getNextStartedActivity()) != null);
        assertTrue(page[0].getDataString(), page[0].getDataString().contains("pay_type=1"));
        assertEquals(googleOrders + 1, Collections.frequency(server.answered(), "/pay/google_order"));

        PaymentOfficalFragment sale = onePayPage(() -> {
            PayManager.getInstance().payParams.put("pre_goods_price", "100");
            PayManager.getInstance().payTypes.get(0).discount = 0.57;
        });
        // The sale price is the price times the discount: 100 × 0.57 = $57.00, and 1 − 0.57 gives
        // the 43% off.
        assertEquals("$57.00", sale.btn_pay_price_sale_mu.getText().toString());
        assertEquals("(43% OFF )", sale.eg_new_pre__sale.getText().toString());
    }

    @Test
    public void thirdPayAnsweredNoRunsGooglePay() {
        startGame();
        loginAsGuest();
        // The server is shared by all tests, so finally restores "yes" even if the wait fails.
        server.setConfig("third_pay", "no");
        try {
            AlexInstance.getInstance().cpOfficialpay(goods("gem_60", "1"), payResults::add);
            waitForPayResult(1);
        } finally {
            server.setConfig("third_pay", "yes");
        }
    }

    @Test
    public void payChecksItsParametersThenRoutesByRoleLevel() {
        startGame();
        // Nobody is logged in, so the pay fails with code 2.
        InstanceHelper.getInstance().cpGooglepay(goods("gem_60", "1"), payResults::add); // nobody logged in
        waitForPayResult(2);
        loginAsGuest();
        payResults.clear();
        Map<String, String> missing = goods("gem_60", "1");
        missing.remove("goods_name");
        AlexInstance.getInstance().pay(missing, payResults::add);
        AlexInstance.getInstance().pay(goods("gem_60", null), payResults::add);
        // Both parameter errors answer 2 synchronously, since no wait comes before this check.
        assertEquals(List.of(2, 2), payResults);

        // Level 5 ends with code 1.
        AlexInstance.getInstance().pay(goods("gem_60", "5"), payResults::add);
        waitForPayResult(1);

        AlexInstance.getInstance().pay(goods("gem_60", "25"), payResults::add);
        // Level 25 opens the pay-choice screen instead, with the Google Pay option visible.
        MainActivitys screen = openStarted(MainActivitys.class);
        waitFor("the pay choice", () -> shownFragment(screen) instanceof ChoosePaymentFragment);
        assertEquals(View.VISIBLE, ((ChoosePaymentFragment) shownFragment(screen)).googlePay.getVisibility());
        assertEquals(-1, SdkUtil.findIndex(PayManager.getInstance().payTypes, 1));
    }

    @Test
    public void enterGameVerifiesAnUnconsumedPurchaseWithTheRole() {
        startGame();
        loginAsGuest();
        Purchase purchase = BillingClient.setPurchase(AlexInstance.SkuType.INAPP, "gem_300");
        // Entering the game with a role makes the app verify and consume the purchase the store
        // still holds.
        callNative("{\"cmd\":\"onEnterGame\",\"roleId\":\"r9\",\"roleName\":\"Rex\",\"zoneId\":\"s2\",\"roleLvl\":30}");
        // owned is queried again on each polling round until the token is gone.
        waitFor("the purchase consumed", () -> owned(AlexInstance.SkuType.INAPP).stream()
                .noneMatch(p -> p.getPurchaseToken().equals(purchase.getPurchaseToken())));
    }

    @Test
    public void googleSubsAnswersItsCallback() {
        startGame();
        loginAsGuest();
        BillingClient.setPurchase(AlexInstance.SkuType.SUBS, "vip_month");
        final List<String> subs = new ArrayList<>();
        // Each purchase is recorded as its code and SKU, so "0 vip_month" means the subscription
        // came back with code 0.
        AlexInstance.getInstance().getGoogleSubs((code, purchases) -> purchases.forEach(p -> subs.add(code + " " + p.getSku())));
        waitFor("the subscriptions", () -> subs.contains("0 vip_month"));
    }
}
