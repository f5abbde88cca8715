/*
 * Wraps a billing client that is created in the constructor and connected later by connect or
 * initialize. Each client call takes a lambda that receives a callbacks object; the private
 * helpers register handlers on that object and return null. Connection results set the ready flag
 * and go to the ResultCallback field. Purchase-flow results go to the ConnectionListener field.
 * Details and purchase queries report back through the listener passed to each call. Both fields
 * must be set before their events arrive, and connect must run before release, which cancels the
 * subscription that connect stores.
 */
package app.billing;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultRegistry;

import app.billing.callback.ConnectionCallbacks;
import app.billing.callback.DetailsCallbacks;
import app.billing.callback.PurchaseFlowCallbacks;
import app.billing.callback.SkuQueryResult;

import app.billing.security.PublicKeyConfig;
import app.billing.security.SecurityVerifier;

import app.billing.entity.DetailsData;
import app.billing.entity.PurchaseData;

import app.billing.request.PurchaseRequest;

import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import app.audio.DialogUtils;
import app.model.PurchaseItem;
import app.model.ResourceInfo;
import app.videoencoder.VisualUtils;

import app.core.UnitResult;

import app.billing.client.BillingClientWrapper;
import app.billing.client.Subscription;

/**
 * Wraps the in-app billing client: connects to it, queries purchased items and item details,
 * and launches purchase flows, forwarding the results to the registered listeners.
 */
public class BillingManager {
  public static String sentinelTag="CAFE";
    /**
     * A listener to be notified of purchase flow events.
     */
    public interface ConnectionListener {
        /**
         * Called when the purchase flow reports that it has finished, through notifyReady, not
         * when the billing connection is set up.
         */
        void onSetupFinished();

        /**
         * Notifies that a purchase has been made.
         *
         * @param PurchaseItem purchased item.
         */
        void onPurchased(PurchaseItem PurchaseItem);

        /**
         * Notifies that the purchase failed.
         *
         * @param error the reported error.
         */
        void onFailed(Throwable error);

    }
    /**
     * Receives at most one call per details query, and only when the query returns a non-empty
     * list.
     */
    public interface PurchaseListener {
        /**
         * Receives the details of the requested item.
         *
         * @param PurchaseItem purchaseItem
         */
        void onDetailsLoaded(ResourceInfo PurchaseItem);

    }
    public interface SkuListener {
        /**
         * Receives the items returned by the purchase query.
         *
         * @param skus purchaseItems
         */
        void onSkusLoaded(List<PurchaseItem> skus);

    }

  /**
   * Both methods do nothing by default, so a subclass overrides only the outcome it needs;
   * onSetupSuccess and onSetupError call it for connection results.
   */
  public abstract static class ResultCallback {
    public void onSuccess() {}

    public void onError(Throwable error) {}
  }
    /**
     * Must be set before a connection result arrives, because onSetupSuccess and onSetupError call
     * it without checking for null.
     */
    ResultCallback callback;
  public void setCallback(ResultCallback callback) {
    this.callback = callback;
  }
    public final int requestCode = 1000;

    /**
     * Only read by tryPurchase, which returns its negation; nothing in this class sets it.
     */
    public boolean disabled =false;
    /**
     * Becomes true on connection success and false on connection failure; a disconnect leaves it
     * unchanged, since that handler is noop.
     */
    public boolean ready =false;
    public BillingClientWrapper billingClient;
    Context context;
    Subscription subscription;
    ActivityResultRegistry registry;
    public ConnectionListener listener;
    /**
     * Builds the client but does not connect it, so initialize or connect must be called before
     * purchases or queries can succeed.
     */
    public BillingManager( ActivityResultRegistry registry, Context context) {
        this.registry=registry;
        this.context = context;
        initClient();
    }

    /**
     * Copies each purchase's product id, token and order id into a PurchaseItem, keeping the same
     * order, and hands over the whole list in one call, which is an empty list when nothing was
     * purchased.
     */
    private static  UnitResult convertSkus(SkuListener listener,List<PurchaseData> t){
        VisualUtils.logDebug("cafebazaar  " + t.size());
        List<PurchaseItem> skusReceived = new ArrayList<>();
        for (int i = 0; i < t.size(); i++) {
            skusReceived.add(new PurchaseItem(t.get(i).getProductId(), t.get(i).getPurchaseToken(), t.get(i).getOrderId()));
        }
        listener.onSkusLoaded(skusReceived);
        return null;
    }
    /**
     * Only a success handler is registered, so a failed purchase query produces no listener call.
     */
    private static UnitResult queryInventory(SkuListener listener,SkuQueryResult t){
        t.querySucceed(skus -> convertSkus(listener, skus));
        return null;
    }

    /**
     * Uses only the first entry and passes its title as both the second and third ResourceInfo
     * arguments; an empty result is only logged.
     */
    private  static  UnitResult notifyDetails(PurchaseListener listener,List<DetailsData> detailsList){
        if (detailsList.size() > 0) {
          listener.onDetailsLoaded(new ResourceInfo(
              detailsList.get(0).getSku(),
              detailsList.get(0).getTitle(),
              detailsList.get(0).getTitle(),
              detailsList.get(0).getPrice()
          ));
        }else {
          VisualUtils.logDebug("nooooooo");
        }
        return null;
    }
    /**
     * A failed details query is only logged through logSkuError, and the listener receives
     * nothing.
     */
    private static  UnitResult queryDetails(PurchaseListener listener, DetailsCallbacks t){
        t.queryFailed(BillingManager::logSkuError);
        t.querySucceed(details -> notifyDetails(listener,details));
        return null;
    }

    private static UnitResult logSkuError(Throwable error) {
      VisualUtils.logDebug("get sku failed : " + error.getMessage());
      return null;
    }

    private static UnitResult logPurchaseStart() {
      VisualUtils.logDebug("purchase flow began");
      return null;
    }


    /**
     * Relies on the public listener field being set before a purchase succeeds.
     */
    private UnitResult notifyPurchase(PurchaseData details){
      listener.onPurchased(
          new PurchaseItem(details.getProductId(), details.getPurchaseToken(), details.getOrderId())
      );
      return null;
    }



    private UnitResult notifyReady(){
      listener.onSetupFinished();
      return null;
    }
    private UnitResult reportError(Throwable error) {
      listener.onFailed(error);
      return null;
    }

    /**
     * A successful purchase becomes onPurchased, a finished flow becomes onSetupFinished, and a
     * purchase failure becomes onFailed. A flow failure shows a dialog and is not forwarded to the
     * listener, and a flow start is only logged.
     */
    private UnitResult bindPurchaseCallbacks(PurchaseFlowCallbacks t){
        t.purchaseSucceed(data -> notifyPurchase(data));
        t.purchaseFinished(() -> notifyReady());
        t.purchaseFailed(error -> reportError(error));


        t.flowFailed(this::showErrorDialog);
      t.flowBegan(() -> logPurchaseStart());
        return null;
    }

    /**
     * The disconnect handler is noop, so after a disconnect ready keeps its last value until the
     * next connection result.
     */
    private UnitResult onConnectionSetup( ConnectionCallbacks t){
        t.connectionFailed(throwable -> onSetupError(throwable));
        t.disconnected(BillingManager::noop);
        t.connectionSucceed(this::onSetupSuccess);

        return null;
    }

    private  static UnitResult noop() {
      return null;
    }

    private UnitResult onSetupSuccess() {
      ready = true;
      callback.onSuccess();
      return null;
    }

    private  UnitResult onSetupError(Throwable throwable){
      ready = false;
      callback.onError(throwable);
      return null;
    }

    /**
     * Returns as soon as the flow is handed to the client; results arrive later through the
     * handlers set up by bindPurchaseCallbacks.
     */
    public void launchPurchase(String sku, String payload) {
        PurchaseRequest purchaseRequest=new PurchaseRequest(sku, payload, null);
        billingClient.purchase(registry, purchaseRequest, p->bindPurchaseCallbacks(p));
    }

    /**
     * Returns true even if the purchase later fails, because the launch is asynchronous.
     */
    public boolean startPurchase(String sku, String payload) {
        launchPurchase(sku, payload);
        return true;
    }


  public void initialize() throws PackageManager.NameNotFoundException, CertificateException {
        connect();
    }
    
    /**
     * Each call overwrites the stored subscription, so release cancels only the most recent one.
     */
    public void connect() throws PackageManager.NameNotFoundException, CertificateException {
       subscription = billingClient.connect(t->onConnectionSetup(t));


    }

    /**
     * Requires connect to have run first so that subscription is set.
     */
    public void release() {
        subscription.cancel();
    }

    /**
     * Does nothing, and tells the listener nothing, while the connection is not ready.
     */
    public void queryWhenReady(SkuListener listener) {
        if (ready) {
            queryPurchases(listener);
        }
    }

    public void queryPurchases(SkuListener listener) {
      VisualUtils.logDebug("cafebazaar is ready to flow");
          billingClient.queryPurchases(t-> queryInventory(listener,t));
      
    }

    /**
     * The return value depends only on disabled, not on ready, so it can be true when no query was
     * started; the details arrive later through the listener.
     */
    public boolean tryPurchase(String sku, PurchaseListener listener) {
        if (ready) {
            queryDetailsFor(sku, listener);
        }
        return !disabled;
    }

    /**
     * Wraps the single sku in a one-element list, since the client's details query takes a list.
     */
    public void queryDetailsFor(String sku, PurchaseListener listener) {
      VisualUtils.logDebug("cafebazaar is ready to flow");
        List<String> list = new ArrayList<>();
        list.add(sku);
      VisualUtils.logDebug(sku);
        billingClient.queryDetails(list, t-> queryDetails(listener,t));
      
    }

    /**
     * Runs from the constructor because connect, launchPurchase and both queries all use
     * billingClient.
     */
    public void initClient() {
        PublicKeyConfig.Key key = new PublicKeyConfig.Key("YOUR_RSA_PUBLIC_KEY");
        SecurityVerifier verifier = new SecurityVerifier(key,true);
        billingClient = new BillingClientWrapper(context,verifier);

    }

    /**
     * Logs the error, then shows a dialog whose fixed message has the error's localized message
     * appended after a line break.
     */
    private UnitResult showErrorDialog( Throwable error) {
      VisualUtils.logDebug("failed " + error.getLocalizedMessage());
      DialogUtils.showInfo(
          context,
          " \u0644\u0637\u0641\u0627 \u0628\u0631\u0627\u06cc \u067e\u06cc\u06af\u06cc\u0631\u06cc \u0627\u0632 \u0627\u06cc\u0646 \u062e\u0637\u0627 \u0627\u0633\u06a9\u0631\u06cc\u0646 \u0634\u0627\u062a \u062a\u0647\u06cc\u06cc\u0647 \u06a9\u0646\u06cc\u062f\n" + error.getLocalizedMessage(),
          "\u062e\u0637\u0627"
      );
      return null;
    }
}
