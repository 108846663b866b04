/*
 * Checks the billing jobs through MainActivity's static calls, in the order the game makes them,
 * against the PlayStore stub. Before each test, startGame resets the static store, lists two
 * products, gives MainActivity an activity and starts the billing connection. Billing answers are
 * only posted to the main looper, so received() first idles it and then reads every message sent
 * to the game so far, with the shared prefix stripped. Each test then checks those messages, for
 * example a PaySuccess or PayFail message with its code.
 */
package com.fennotec.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The billing jobs, through MainActivity's static calls as the game makes them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Every message logged under UnitySendMessage starts with this text; received() cuts off this
     * many characters, so "Singleton of SDKCallback.GooglePay_Log: x" becomes "GooglePay_Log: x".
     */
    private static final String TO_GAME = "Singleton of SDKCallback.";

    @Before
    public void startGame() {
        // PlayStore's state is static and persists between tests, so it is emptied before each
        // one.
        PlayStore.reset();
        PlayStore.addProduct("dungeon.arcade.gp.1", "Gem pack 1");
        PlayStore.addProduct("dungeon.arcade.gp.2", "Gem pack 2");
        MainActivity.SetCommonContext(Robolectric.buildActivity(MainActivity.class).setup().get());
        MainActivity.InitGooglePayJar();
    }

    /** Lets the billing answers arrive, then gives every message the game has received. */
    private static List<String> received() {
        // Runs the answers the billing client has posted so far; without this, no listener has
        // been called and no message has reached the game.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
            messages.add(item.msg.substring(TO_GAME.length()));
        }
        return messages;
    }

    @Test
    public void connectLogsTheProductList() {
        List<String> messages = received();
        assertEquals("GooglePay_Log: Google connect successfully!", messages.get(0));
        assertTrue(messages.contains("GooglePay_Log: 查询出物品列表 物品id:dungeon.arcade.gp.1, title:Gem pack 1"));
        assertTrue(messages.contains("GooglePay_Log: 查询出物品列表 物品id:dungeon.arcade.gp.2, title:Gem pack 2"));
    }

    @Test
    public void isConnectedOnceTheStoreAnswers() {
        // The connection answer is still waiting on the looper, so the client is not ready until
        // received() idles it.
        assertFalse(MainActivity.IsConnectGoogleServer());
        received();
        assertTrue(MainActivity.IsConnectGoogleServer());
    }

    @Test
    public void unpaidPurchaseIsPayOff() {
        MainActivity.SearchAndPurchaseById("dungeon.arcade.gp.1");
        assertTrue(received().contains("GooglePay_PayFail: {\"code\":\"PayOff\",\"param\":\"用户关闭订单\"}"));
    }

    @Test
    public void paidPurchaseIsConsumedThenPaySuccess() {
        // Only one purchase is paid; the flag is cleared by that purchase, so the second purchase
        // at the end ends unpaid, as PayOff. It is not PayError 7, because the paid purchase was
        // consumed.
        PlayStore.payNextPurchase();
        MainActivity.SearchAndPurchaseById("dungeon.arcade.gp.1");
        List<String> messages = received();
        String success = messages.get(messages.size() - 1);
        assertTrue(success, success.startsWith("GooglePay_PaySuccess: {\"orderId\":"));
        assertTrue(success, success.contains("\"productIds\":[\"dungeon.arcade.gp.1\"]"));
        // The confirmation log is expected just before the success message, which is last.
        assertEquals("GooglePay_Log: 流程跑通 订单确认完毕!", messages.get(messages.size() - 2));
        MainActivity.SearchAndPurchaseById("dungeon.arcade.gp.1");
        assertTrue(received().contains("GooglePay_PayFail: {\"code\":\"PayOff\",\"param\":\"用户关闭订单\"}"));
    }

    @Test
    public void idTheStoreLacksIsPayQueryUnusual() {
        MainActivity.SearchAndPurchaseById("no.such.product");
        // The store returns an empty list for an unknown id, which the game receives as
        // PayQueryUnusual with "SkuDetailsList = []".
        assertTrue(received().contains("GooglePay_PayFail: {\"code\":\"PayQueryUnusual\",\"param\":\"SkuDetailsList = []\"}"));
    }

    @Test
    public void productAlreadyOwnedIsPayError() {
        PlayStore.ownPaidPurchase("dungeon.arcade.gp.2");
        MainActivity.SearchAndPurchaseById("dungeon.arcade.gp.2");
        // 7 is ITEM_ALREADY_OWNED; a purchase the user owns and has not consumed blocks buying the
        // same product.
        assertTrue(received().contains("GooglePay_PayFail: {\"code\":\"PayError\",\"param\":7}"));
    }

    @Test
    public void replenishConsumesWhatWasPaidAndReportsIt() {
        Purchase stuck = PlayStore.ownPaidPurchase("dungeon.arcade.gp.1");
        // Idles first so the connection is ready before Replenishment queries the owned purchases.
        received();
        MainActivity.Replenishment();
        assertTrue(received().contains("GooglePay_PaySuccess: " + stuck));
        int before = received().size();
        MainActivity.Replenishment();
        List<String> messages = received();
        // The stuck purchase was consumed by the first call, so the second finds nothing to
        // consume and adds only the one log line.
        assertEquals(before + 1, messages.size());
        assertEquals("GooglePay_Log: 补发货物", messages.get(before));
    }

    @Test
    public void acknowledgeKeepsThePurchaseOwned() {
        Purchase purchase = PlayStore.ownPaidPurchase("dungeon.arcade.gp.1");
        received();
        MainActivity.handleOtherPurchase(purchase);
        received();
        assertTrue(purchase.isAcknowledged());
        // Acknowledging does not consume the purchase, so it stays owned and buying the same
        // product again gives PayError 7.
        MainActivity.SearchAndPurchaseById("dungeon.arcade.gp.1");
        assertTrue(received().contains("GooglePay_PayFail: {\"code\":\"PayError\",\"param\":7}"));
    }

    @Test
    public void lostServiceDisconnectsFailsQueriesAndRefusesConnecting() {
        received();
        // Taking the service down disconnects the client, so the query fails with -1
        // (SERVICE_DISCONNECTED) and a new connection gets 3 (BILLING_UNAVAILABLE).
        PlayStore.setServiceUp(false);
        assertTrue(received().contains("GooglePay_Log: Google disconnect!!"));
        assertFalse(MainActivity.IsConnectGoogleServer());
        MainActivity.SearchAndPurchaseById("dungeon.arcade.gp.1");
        assertTrue(received().contains("GooglePay_PayFail: {\"code\":\"PayQueryFail\",\"param\":-1}"));
        MainActivity.InitGooglePayJar();
        assertTrue(received().contains("GooglePay_Log: Google connect server fail!  code:3"));
    }
}
