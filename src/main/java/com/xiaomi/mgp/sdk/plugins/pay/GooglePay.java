/*
 * Implements game payments on IabHelper in-app billing and registers itself as the listener for
 * setup, inventory query, purchase and consume. init creates the helper and starts setup;
 * onIabSetupFinished records whether billing is usable and retries on response 20. pay stores the
 * order and listener, then queries inventory. If a leftover purchase of the same product is found,
 * it is consumed first and onConsumeFinished then launches the purchase flow; otherwise the flow
 * starts straight away. onIabPurchaseFinished reports success with signature data and consumes the
 * new purchase. Two flags tell onConsumeFinished which of the two consumes it is answering.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.SDKParams;
import com.xiaomi.mgp.sdk.listener.IPayment;
import com.xiaomi.mgp.sdk.listener.PaymentListener;
import com.xiaomi.mgp.sdk.manager.PayDataManager;
import com.xiaomi.mgp.sdk.plugins.pay.utils.IabHelper;
import com.xiaomi.mgp.sdk.plugins.pay.utils.IabResult;
import com.xiaomi.mgp.sdk.plugins.pay.utils.Inventory;
import com.xiaomi.mgp.sdk.plugins.pay.utils.Purchase;
import com.xiaomi.mgp.sdk.plugins.pay.utils.SkuDetails;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * goole pay
 */
public class GooglePay implements IPayment, IabHelper.OnIabSetupFinishedListener,
        IabHelper.QueryInventoryFinishedListener, IabHelper.OnIabPurchaseFinishedListener,
        IabHelper.OnConsumeFinishedListener {
    
    /**
     * Passed to launchPurchaseFlow and matched in onActivityResult. Only activity results carrying
     * this code are forwarded to the helper.
     */
    private static final int RC_REQUEST = 9001;

    /**
     * Created in init and cleared by onDestroy. The null checks in pay, queryProducts and the
     * callbacks cover calls made before init or after destroy.
     */
    private IabHelper mIabHelper;

    /**
     * Order of the pay in progress, read by the inventory, consume and purchase callbacks. A
     * second pay before the first finishes replaces it.
     */
    private MiGameOrder mOrder;
    private Activity mContext;

    /**
     * Shared by queryProducts and pay, so whichever was called last receives the callbacks that
     * read this field.
     */
    private PaymentListener paymentListener;

    /**
     * Counts setup callbacks that carried a result and is never reset. Response 20 triggers
     * another setup only while the count is below 3. Example: the callbacks raise it to 1 and 2
     * and both retry; at 3 nobody retries. Setups started from pay count too.
     */
    private int indexFlag = 0;
    /**
     * Mirrors the success of the latest setup result, including failed retries.
     */
    private boolean isIabSetup = false;
    /**
     * Set only by a successful response 0 and never cleared, so one good setup keeps it true.
     */
    private boolean isReadyPay = false;
    /**
     * True while the consume being waited on is a leftover purchase found by the inventory query.
     * In that case onConsumeFinished goes on to launch the purchase.
     */
    private boolean isConsumeQuery = false;
    /**
     * True while the consume being waited on is the purchase just bought. In that case
     * onConsumeFinished stops after consuming.
     */
    private boolean isConsumePurchase = false;


    @Override
    public void init(Activity activity, SDKParams params) {
        Log.d("MiGameSDK", "GooglePay call init method");
        mContext = activity;
        // The key is read from params under "googlePay_publicKey".
        mIabHelper = new IabHelper(mContext, params.getString("googlePay_publicKey"));
        mIabHelper.enableDebugLogging(true, "MiGameSDK");
        // Setup is asynchronous; its outcome arrives in onIabSetupFinished, and until then pay
        // falls into its failure branch.
        mIabHelper.startSetup(this);
        /*调用检查是否有未发送成功的支付记录，有则自动发送*/
        PayDataManager.getInstance().autoSendPaySuccessRecord();
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        Log.d("MiGameSDK", "GooglePay callback onIabSetupFinished method");
        if (result == null) {
            Log.e("MiGameSDK", "google pay init failed：result=null");
        } else {
            // Counted before any response check, so every result, including retries, advances the
            // retry limit.
            indexFlag++;
            isIabSetup = result.isSuccess();
            // Response 3 only shows a toast and returns without retrying; isReadyPay keeps its
            // earlier value.
            if (result.getResponse() == 3) {
                Log.e("MiGameSDK", "googlePay onIabSetupFinished failed：BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE");
                Toast.makeText(mContext, ResourcesUtils.getString(mContext, "migame_text_google_billing_unavailable"), Toast.LENGTH_SHORT).show();
                return;
            }
            // retry the setup a limited number of times when the service got disconnected
            if (result.getResponse() == 20 && indexFlag < 3) {
                Log.e("MiGameSDK", "googlePay onIabSetupFinished failed：BILLING_RESPONSE_RESULT_SERVICE_DISCONNECTED");
                try {
                    // The retry calls back into this method, which raises indexFlag again.
                    mIabHelper.startSetup(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return;
            }
            // Only a successful response 0 enables pay; other responses fall through with nothing
            // set.
            if (result.getResponse() == 0 && result.isSuccess()) {
                isReadyPay = true;
                Log.d("MiGameSDK", "google pay init success");
            }
        }
    }

    @Override
    public void queryProducts(Activity activity, final List<String> productsId, final PaymentListener listener) {
       // Context and listener are stored even when the method then returns early.
       this.mContext = activity;
       paymentListener = listener;
       // Without init, the listener is never called, so the caller gets no answer.
       if (mIabHelper == null) {
           Log.e("MiGameSDK", "please call init first to make sure your GooglePay work normally");
           return;
       }
       if (!isIabSetup) {
            Log.e("MiGameSDK", "setup failed please check your GoogleSevice or GoogleAccount");
            if (paymentListener != null) {
                // A failed setup is reported as 1, 520012 with an empty map, the same as a failed
                // query below.
                paymentListener.onPayProductsQueryFinished(1, 520012,
                        new HashMap<String, MiGameProduct>());
            }
            return;
       }
       // An anonymous listener is used here rather than this, so the pay path in
       // onQueryInventoryFinished is not triggered by a product query.
       mIabHelper.queryInventoryAsync(true, productsId, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                Log.d("MiGameSDK", "GooglePay queryProducts queryInventoryAsync-->" + result.isSuccess());
                if (result.isFailure()) {
                    if (paymentListener != null) {
                        paymentListener.onPayProductsQueryFinished(1, 520012,
                                new HashMap<String, MiGameProduct>());
                    }
                    return;
                }
                Map<String, MiGameProduct> miGameProductMap = new HashMap<String, MiGameProduct>();
                if (result.isSuccess() && inventory != null) {
                    // Only requested ids that have SkuDetails in the inventory are added. Unknown
                    // ids are left out, so the map can be smaller than the list, or empty.
                    for(String sku: productsId) {
                        SkuDetails skuDetails = inventory.getSkuDetails(sku);
                        if (skuDetails != null) {
                            MiGameProduct miGameProduct = new MiGameProduct();
                            miGameProduct.setProductId(skuDetails.getSku());
                            miGameProduct.setProductTitle(skuDetails.getTitle());
                            miGameProduct.setPriceAmount(convertPriceAmount(skuDetails.getPirceAmountMicros()));
                            miGameProduct.setPriceCurrencyCode(skuDetails.getCurrency());
                            miGameProduct.setPriceFormatted(skuDetails.getPrice());
                            miGameProductMap.put(sku, miGameProduct);
                            Log.d("MiGameSDK", "priceAmount-->" + miGameProduct.getPriceAmount());
                            Log.d("MiGameSDK", "priceCurrencyCode-->" + miGameProduct.getPriceCurrencyCode());
                            Log.d("MiGameSDK", "priceCurrencyCode-->" + miGameProduct.getPriceFormatted());
                        }
                    }
                }
                // Success is reported with 52011 even when the map is empty. It uses the captured
                // parameter, while the failure path above uses the field.
                listener.onPayProductsQueryFinished(1, 52011,
                        miGameProductMap);
                return;
            }
       });
    }

    @Override
    public void pay(Activity activity, MiGameOrder order, final PaymentListener listener) {
        Log.d("MiGameSDK", "GooglePay call pay success");
        if (mIabHelper == null) {
            Log.e("MiGameSDK", "please call init first to make sure your GooglePay work normally");
            return;
        }
        mContext = activity;
        mOrder = order;
        paymentListener = listener;
        // Both flags are needed: isIabSetup reflects the latest setup result, and isReadyPay
        // reflects any earlier success.
        if (isIabSetup && isReadyPay) {
            Log.d("MiGameSDK", "start queryInventoryAsync before pay");
            // With this as the listener, the result lands in onQueryInventoryFinished below.
            mIabHelper.queryInventoryAsync(true, this);
        } else {
            try {
                mIabHelper.startSetup(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // setup is started again for a later pay; this one cannot go on, so it fails now
            if (paymentListener != null) {
                paymentListener.onPaymentFinished(1, 510052,
                        null, "failed");
            }
        }
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        Log.d("MiGameSDK", "google pay query inventory：" + result.toString());
        // Fails on either a failure result or any nonzero response.
        if (result.isFailure() || result.getResponse() != 0) {
            if (paymentListener != null) {
                paymentListener.onPaymentFinished(1, 510052,
                        null, "failed");
            }
            Log.d("MiGameSDK", "google pay onQueryInventoryFinished failed：" + result.toString());
            return;
        }
        // an unconsumed purchase of the same product is consumed before buying again
        if (inventory.hasPurchase(mOrder.getProductId())
                && inventory.getPurchase(mOrder.getProductId()) != null) {
            if (mIabHelper != null) {
                // The flags mark this consume as the leftover case, so onConsumeFinished continues
                // with the purchase.
                mIabHelper.consumeAsync(inventory.getPurchase(mOrder.getProductId()), this);
                isConsumePurchase = false;
                isConsumeQuery = true;
            }
        } else {
            // The extra data string passed to the purchase flow is the order id as JSON. Example:
            // order id "A1" gives {"cp_order_id":"A1"}.
            JSONObject orderJsonObject = new JSONObject();
            try {
                orderJsonObject.put("cp_order_id", mOrder.getOrderId());
            } catch (JSONException jsonex) {
                jsonex.printStackTrace();
            }
            if (mIabHelper != null) {
                mIabHelper.launchPurchaseFlow(mContext, mOrder.getProductId(),
                        RC_REQUEST, this, orderJsonObject.toString());
            }
        }
    }

    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        // Only treated as failure when the result is both not a success and has a nonzero
        // response.
        if (!result.isSuccess() && result.getResponse() != 0) {
            // a leftover purchase that cannot be consumed blocks the new purchase, so the pay fails
            if (isConsumeQuery && !isConsumePurchase && paymentListener != null) {
                paymentListener.onPaymentFinished(1, 510052,
                        null, "failed");
            }
            return;
        }
        Log.d("MiGameSDK", "Google pay onConsumeFinished：" + purchase.getSku());
        // After consuming a freshly bought purchase nothing more is done here, since
        // onIabPurchaseFinished has already reported success.
        if (!isConsumeQuery || isConsumePurchase) {
            return;
        }

        if (mIabHelper == null && paymentListener != null) {
            paymentListener.onPaymentFinished(1, 510052,
                    null, "failed");
            Log.d("MiGameSDK", "google pay onConsumeFinished failed：" + result.getMessage());
            return;
        }
        JSONObject orderJsonObject = new JSONObject();
        try {
            orderJsonObject.put("cp_order_id", mOrder.getOrderId());
        } catch (JSONException jsonex) {
           jsonex.printStackTrace();
        }
        // Starts the purchase for the stored order now that the leftover purchase has been
        // consumed.
        mIabHelper.launchPurchaseFlow(mContext, mOrder.getProductId(), RC_REQUEST,
                this, orderJsonObject.toString());
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        if (result.isFailure() || result.getResponse() != 0) {
            Log.d("MiGameSDK", "onIabPurchaseFinished --->" + result.getResponse()+"msg--->"+result.getMessage());
            // Only -1005 is reported with 510053; every other failure gets 510052.
            if(result.isFailure() && result.getResponse() == -1005){
                if (paymentListener != null) {
                    paymentListener.onPaymentFinished(1, 510053,
                            null,"failed");
                }
            }else{
                if (paymentListener != null) {
                    paymentListener.onPaymentFinished(1, 510052,
                            null,"failed");
                }
            }
            return;
        }

        // Logging is wrapped so that an exception from toString1 cannot stop the report below.
        try
        {
        	Log.d("MiGameSDKv2","purchase.getSku() up 188");
        	Log.d("MiGameSDKv2",purchase.toString1());
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        
        // Only a purchase of the current order's product is consumed. Switching the flags to
        // purchase mode makes onConsumeFinished stop after this consume.
        if (purchase.getSku().equals(mOrder.getProductId())) {
            isConsumePurchase = true;
            isConsumeQuery = false;
            if (mIabHelper != null) {
                mIabHelper.consumeAsync(purchase, this);
            }
        }
        // Success is reported whether or not the sku matched, and before the consume completes. It
        // carries the order's money and id plus the purchase signature and original JSON.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("money", mOrder.getMoney());
            jsonObject.put("orderId", mOrder.getOrderId()); // 游戏订单号
            jsonObject.put("signature", purchase.getSignature());
            jsonObject.put("signatureData", purchase.getOriginalJson());
        } catch (JSONException json) {
            json.printStackTrace();
        }
        if (paymentListener != null) {
            paymentListener.onPaymentFinished(1, 510051,
                    jsonObject,"success");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MiGameSDK", "GooglePay onActivityResult(" +requestCode +","+resultCode+","+data);
        if (requestCode == RC_REQUEST) {
            if (mIabHelper == null) return;
            // handleActivityResult returns true when the helper recognised the result; either way
            // nothing else is done here.
            if (mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
                Log.d("MiGameSDK", "onActivityResult handled by IABUtil.");
            }
        }
    }

    @Override
    public void onDestroy() {
        if (mIabHelper != null) {
            // After this, pay and queryProducts log and return early until init creates a new
            // helper.
            mIabHelper.dispose();
            mIabHelper = null;
        }
    }


    /**
     * Converts micros to units, rounded to three decimals. Example: 1990000 micros gives 1.99, so
     * "1.99"; 1234567 gives 1234.567 thousandths, rounded to 1235, so "1.235"; 1000000 gives
     * "1.0".
     */
    private String convertPriceAmount(long amountMicros){
        // micros to units, rounded to three decimal places
        double usdAmount = Math.round((double) amountMicros / 1000000L * 1000.0) / 1000.0;
        return Double.toString(usdAmount);
    }



}
