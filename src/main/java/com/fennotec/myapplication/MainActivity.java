/*
 * Connects a Unity game to the Google Play Billing Library: Unity calls the static methods, and
 * the results go back through UnitySendMessage to one receiver object. SetCommonContext must run
 * before InitGooglePayJar, which builds the shared BillingClient with a purchase listener and
 * starts the connection. Once connected, two fixed product ids are queried and logged.
 * SearchAndPurchaseById looks up one in-app product and opens the purchase screen. Finished
 * purchases go to handlePurchase, which consumes them and reports success. Replenishment
 * re-queries owned purchases and sends the purchased ones down that same consume path.
 */
package com.fennotec.myapplication;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends UnityPlayerActivity {

    /**
     * The single shared client is null until InitGooglePayJar runs, so every other billing method
     * needs that call to have happened first.
     */
    private static BillingClient billingClient;

    private static PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * Activity passed in from Unity. It is the builder's context and also the activity that hosts
     * the purchase screen in launchBillingFlow.
     */
    private static Activity mUnityActivity;

    @Override
    protected void onCreate(Bundle b)
    {

        super.onCreate(b);

    }


    /**
     * Must be called before InitGooglePayJar, because the client builder reads mUnityActivity when
     * the client is built.
     */
    public static void SetCommonContext(Activity mAct) {
        mUnityActivity = mAct;

    }

     public static  void InitGooglePayJar(){
     
 
     //购买监听器
        purchasesUpdatedListener = new PurchasesUpdatedListener() {
             @Override
             public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                 int responseCode = billingResult.getResponseCode();
                 String debugMessage = billingResult.getDebugMessage();
                 Log.d("GooglePay", "responseCode: " + responseCode + ", debugMsg: " + debugMessage);
                                  
                 // This branch needs both a non-null list and the OK code. An OK result with a
                 // null list falls through to the last else and is reported as PayError with the
                 // OK code.
                 if (list!=null && responseCode == BillingClient.BillingResponseCode.OK) { //成功
                     //有可能一单多件
                     for (Purchase purchase : list) {
                         Log.d("Unity","通知服务端发货，发货成功后，把订单关闭");
                         ToaskMakeTest("订单成功支付 准备进行确认操作 服务器下发奖励"+purchase.getPurchaseToken());
                         // Each purchase in the list is handled on its own, so one callback can
                         // lead to several consume calls and several success messages.
                         handlePurchase(purchase);
                     }
                 } else if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.USER_CANCELED) {
                     Log.d("Unity", "11111111111111111 用户关闭订单");
                     ToaskMakeTest("用户关闭订单");
                      // The hand-built JSON carries a quoted string as param here, while PayError
                      // below puts the numeric code in unquoted. The Unity handler must accept
                      // both forms.
                      SendMessageToUnity("{"+"\"code\":"+"\"PayOff\""+","+"\"param\":"+"\"用户关闭订单\""+"}");
                 }else{
                      Log.e("Unity", "支付其他错误码:" + responseCode);
                      ToaskMakeTest("支付其他错误码:" + responseCode); 
                      SendMessageToUnity("{"+"\"code\":"+"\"PayError\""+","+"\"param\":"+responseCode+"}");
                 }
             }
         };
         // Pending purchases are enabled, so they arrive in the listener with a state other than
         // PURCHASED, and handlePurchase skips them.
         billingClient = BillingClient
                 .newBuilder(mUnityActivity)
                 .setListener(purchasesUpdatedListener)
                 .enablePendingPurchases()
                 .build();
    

        // The connection result comes back asynchronously, so IsConnectGoogleServer can still
        // return false right after this call returns.
        InitGooglePay();
    }

    //当前是否链接了Google服务器
    public static boolean IsConnectGoogleServer(){
        // Requires InitGooglePayJar to have run first, because billingClient is null before that.
        return billingClient.isReady();
    }


    public static void InitGooglePay() {
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The catalog is queried only on OK. Any other code is logged and forwarded to
                // Unity's log handler and nothing more.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    Log.i("Unity","Google connect successfully!");
                    ToaskMakeTest("Google connect successfully!");


                    //Google服务器链接完成，立即去查询所有商品
                    SearchGood();

                }else {
                    Log.e("Unity","Google connect server fail!  code:"+ billingResult.getResponseCode());
                    ToaskMakeTest("Google connect server fail!  code:"+ billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only reported. Reconnecting means calling InitGooglePay again,
                // which starts a new connection on the same client.
                Log.i("Unity","Google disconnect!!");
                ToaskMakeTest("Google disconnect!!");

            }
        });
    }



    //处理购买结果逻辑
        static void handlePurchase(final Purchase purchase) {
        // Purchases that are not yet PURCHASED return here without being consumed. Replenishment
        // can pick them up later, once their state has changed.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            Log.i("Unity", "订单未完成支付, state:" + purchase.getPurchaseState());
            return;
        }
        // 消耗订单，可重复购买的物品使用此方法
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i("Unity","订单确认完毕!");
                    ToaskMakeTest("流程跑通 订单确认完毕!");

                    // The purchase's whole string form goes to the GooglePay_PaySuccess handler,
                    // not a JSON message.
                    SendMessageToUnityPaySuccess(purchase.toString());

                }else{
                    Log.e("Unity","订单确认异常, code:"+ billingResult.getResponseCode());
                    ToaskMakeTest("订单确认异常, code:"+ billingResult.getResponseCode());
                }
            }

        };

        // Consuming lets the same product be bought again. Success is sent to Unity only after the
        // consume succeeds, so a failed consume leaves the purchase owned and visible to
        // Replenishment.
        billingClient.consumeAsync(consumeParams, consumeResponseListener);
    }

    /**
     * Forwards the text to Unity's GooglePay_Log handler, and nothing is shown on the Android
     * side.
     */
    private static void ToaskMakeTest(String str){
      SendLogToUnity(str);
    }


    //根据商品id，搜索并购买商品
    public static void SearchAndPurchaseById(final String id){

         Log.i("Unity","准备购买商品:"+ id + " 已连接Google服务器? "+ IsConnectGoogleServer());

         // The query asks for exactly one id, as an in-app product.
         List<String> SKUList = new ArrayList<>();
            SKUList.add(id);

            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(SKUList).setType(BillingClient.SkuType.INAPP);

            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {

                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            int responseCode = billingResult.getResponseCode();
                            if (responseCode == BillingClient.BillingResponseCode.OK) {
                                if (skuDetailsList!=null && skuDetailsList.size() > 0) {
                                    for (SkuDetails it : skuDetailsList) {
                                        Log.i("Unity", "查询出物品列表 物品id:" + it.getSku() + ", title:" + it.getTitle() );

                                        //如果查询到对应商品，则拉起购买接口
                                        if(id.equals(it.getSku())){
                                            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                                                    .setSkuDetails(it)
                                                    .build();
                                            // This code only says whether the purchase screen
                                            // opened. The purchase outcome arrives later in
                                            // onPurchasesUpdated.
                                            BillingResult result = billingClient.launchBillingFlow(mUnityActivity, purchaseParams);
                                            int resultCode = result.getResponseCode();
                                            Log.i("Unity", "支付[" + id+"] 开始Start launchBillingFlow >> responseCode:" + resultCode);
                                              ToaskMakeTest("支付[" + id+"] 开始Start launchBillingFlow >> responseCode:" + resultCode);
                                        }
                                   
                                    }
                                }else {
                                    Log.e("Unity", "购买商品异常失败, SkuDetailsList = " + skuDetailsList);
                                    ToaskMakeTest("购买商品异常失败, SkuDetailsList = " + skuDetailsList);
                                      // An OK response with a null or empty list is reported as
                                      // PayQueryUnusual with the list's text, for example
                                      // "SkuDetailsList = []" or "SkuDetailsList = null".
                                      SendMessageToUnity("{"+"\"code\":"+"\"PayQueryUnusual\""+","+"\"param\":"+"\"SkuDetailsList = " + skuDetailsList+"\""+"}");
                                }
                            }else {
                                Log.e("Unity", String.format("购买商品时,查询失败。错误代码：%s", responseCode));
                                ToaskMakeTest(String.format("购买商品时,查询失败。错误代码：%s", responseCode));
                                  // A failed query sends PayQueryFail with the numeric response
                                  // code as param.
                                  SendMessageToUnity("{"+"\"code\":"+"\"PayQueryFail\""+","+"\"param\":"+responseCode+"}");
                            }
                        }
                    });

        }


    //查询所有商品
    public static void SearchGood(){

        Log.i("Unity","开始查询所有物品!");

        List<String> SKUList = new ArrayList<>();
        // These ids are queried after each successful connection. The results are only logged and
        // are not stored for later purchases.
        SKUList.add("dungeon.arcade.gp.1");
        SKUList.add("dungeon.arcade.gp.2");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(SKUList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {

                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        int responseCode = billingResult.getResponseCode();
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            if (skuDetailsList!=null && skuDetailsList.size() > 0) {
                                for (SkuDetails it : skuDetailsList) {
                                    Log.i("Unity", "查询出物品列表 物品id:" + it.getSku() + ", title:" + it.getTitle() );
                                   ToaskMakeTest("查询出物品列表 物品id:" + it.getSku() + ", title:" + it.getTitle() );
                                }
                            }else {
                                Log.e("Unity", "购买商品异常失败, SkuDetailsList = " + skuDetailsList);
                                ToaskMakeTest("购买商品异常失败, SkuDetailsList = " + skuDetailsList);
                            }
                        }else {
                            Log.e("Unity", String.format("购买商品时,查询失败。错误代码：%s", responseCode));
                            ToaskMakeTest(String.format("购买商品时,查询失败。错误代码：%s", responseCode));
                        }
                    }
                });

    }




    //作为消费型，需要游戏自己管理，查询已支付但未处理的订单（卡单）并补发。
    public static void Replenishment(){
        ToaskMakeTest("补发货物");
        // Lists the in-app purchases the account currently owns. Consumed purchases no longer
        // appear, so only unconsumed ones are delivered again.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (BillingClient.BillingResponseCode.OK == billingResult.getResponseCode()) {
                    for (Purchase purchase : list) {
                        if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState()) {

                            String skuId = "";
                            for (String sku : purchase.getSkus()) {
                                // Joins every product id of one purchase with a trailing bar, so
                                // ids a and b give "a|b|".
                                skuId += sku + "|";
                                Log.i("Unity", "skuId:" + sku);
                            }
                            ToaskMakeTest("补发货物id:"+ skuId +", 订单token:" +purchase.getPurchaseToken()  +", order id:" +purchase.getOrderId() );

                            // Reuses the consume path, so a re-delivered purchase also produces a
                            // GooglePay_PaySuccess message once consumed.
                            handlePurchase(purchase);
                        }
                    }
                }
            }
        });
    }


    //确认订单（不消耗）
        static void handleOtherPurchase(final Purchase purchase) {
        // Acknowledges without consuming, for purchases that should stay owned. Purchases already
        // acknowledged are skipped.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();


                                AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    }
                };

                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        }
    }


    
    static void SendMessageToUnity(String Msg)
    {
        // All three senders target the same Unity object name and differ only in the method
        // called, so renaming that object breaks every callback.
        UnityPlayer.UnitySendMessage("Singleton of SDKCallback", "GooglePay_PayFail", Msg);
    }

    static void SendMessageToUnityPaySuccess(String Msg){
        UnityPlayer.UnitySendMessage("Singleton of SDKCallback", "GooglePay_PaySuccess", Msg);
    }

    static void SendLogToUnity(String Msg){
        UnityPlayer.UnitySendMessage("Singleton of SDKCallback", "GooglePay_Log", Msg);
    }
    
}
