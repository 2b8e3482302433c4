/*
 * Stores game purchase orders in a local SQLite table and moves each row through four states.
 * insertOrder writes a new order as CREATE, and updatePurchase or getPaymentInfo mark it PURCHASED
 * with the billing signature and raw JSON. updateConsumeStated then marks it CONSUMED, and
 * updateReportStated marks it REPORTED. queryConsume and queryReport return the rows waiting at
 * the PURCHASED and CONSUMED steps, and removeOutDateOrder deletes only orders still in CREATE
 * after four days. Every query passes its cursor through iterator, which turns rows into
 * PaymentInfo objects and drops rows whose CpOrderId repeats.
 */
package com.renralix.gamesdk.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.billingclient.api.Purchase;
import com.renralix.gamesdk.ZZOrderInfo;
import com.renralix.gamesdk.ZZRoleInfo;
import com.selteto.common.SDKLog;
import com.selteto.common.exception.ErrorReporter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "PaymentDBHelper";
    private static final int VERSION = 1;

    /**
     * These column names must match the literal names in the onCreate SQL, so the two change
     * together; note that KEY_SERVER_ID maps to the column ServiceId and KEY_ORDER_STATED to
     * OrderStat.
     */
    private static final String TB_NAME = "OrderInfo";
    public static final String KEY_ORDER_STATED = "OrderStat";
    public static final String KEY_ORDER_ID = "OrderId";                    //谷歌订单号
    public static final String KEY_EXTRA_DATA = "ExtraData";                //自定义参数
    public static final String KEY_CP_ORDER_ID = "CpOrderId";               //cp提供的订单号
    public static final String KEY_PURCHASE_SIGNATURE = "PurchaseSignature";//谷歌订单签名
    public static final String KEY_PURCHASE_ORIGINAL_JSON = "PurchaseOriginalJson";//谷歌订单原始字串json格式的
    public static final String KEY_CURRENCY = "Currency";
    public static final String KEY_MONEY = "Money";
    public static final String KEY_SERVER_ID = "ServiceId";
    public static final String KEY_ROLE_ID = "RoleId";
    public static final String KEY_ITEM_ID = "ItemId";
    public static final String KEY_PURCHASE_DATE = "PurchaseDate";          //购买日期，用于标记订单是否超过4天，超过4天如果没有支付成功，订单失效
    /**
     * Values of OrderStat in lifecycle order; queryConsume selects 1, queryReport selects 2, and
     * removeOutDateOrder deletes only rows at 0.
     */
    public static final int ORDER_STAT_CREATE = 0;      //订单创建
    public static final int ORDER_STAT_PURCHASED = 1;   //谷歌订单创建
    public static final int ORDER_STAT_CONSUMED = 2;  //消耗
    public static final int ORDER_STAT_REPORTED = 3;  //完成


    public PaymentDBHelper(Context context) {
        // Opens zzOrder.db at schema version 1; SQLiteOpenHelper calls onCreate only when the
        // database file does not yet exist on the device.
        super(context, "zzOrder.db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // OrderId is the primary key, so each order id maps to at most one row; OrderStat holds an
        // ORDER_STAT value and PurchaseDate holds epoch milliseconds.
        db.execSQL("create table OrderInfo ("
                +
                "OrderId text primary key, " +
                "CpOrderId text, " +
                "Currency text, " +
                "ItemId text, " +
                "Money integer, "+
                "RoleId text, " +
                "ServiceId text, " +
                "ExtraData text, " +
                "PurchaseSignature text, " +
                "PurchaseOriginalJson text, " +
                "OrderStat integer, " +       //标记订单支付是否成功，本地消耗情况
                "PurchaseDate integer )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Records a new order in CREATE state under the given orderId, combining the order's item,
     * price and custom data with the role's ids. Signature and JSON stay empty until a purchase
     * arrives, and the current time becomes PurchaseDate so removeOutDateOrder can expire the row.
     */
    public void insertOrder(ZZOrderInfo orderInfo, ZZRoleInfo roleInfo, String orderId){
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_ORDER_ID, orderId);//订单号与谷歌订单号一致
            values.put(KEY_CP_ORDER_ID, orderInfo.getCpOrderId());
            values.put(KEY_EXTRA_DATA, orderInfo.getCustom());
            values.put(KEY_CURRENCY,orderInfo.getCurrency());
            values.put(KEY_ITEM_ID,orderInfo.getItemId());
            values.put(KEY_MONEY,orderInfo.getMoney());
            values.put(KEY_ROLE_ID, roleInfo.getRoleId());
            values.put(KEY_SERVER_ID, roleInfo.getServerId());
            values.put(KEY_PURCHASE_SIGNATURE, "");
            values.put(KEY_PURCHASE_ORIGINAL_JSON, "");
            values.put(KEY_ORDER_STATED, ORDER_STAT_CREATE);
            values.put(KEY_PURCHASE_DATE, System.currentTimeMillis());

            getWritableDatabase().insert(TB_NAME,null,values);
        }catch (SQLiteConstraintException e){
            e.printStackTrace();
            ErrorReporter.reportError("renralixSdkOversea", "PaymentDBHelper_insertOrder", "订单重复保存:"+orderInfo.getCpOrderId());
        }catch (Exception e){
            ErrorReporter.reportException("renralixSdkOversea", "PaymentDBHelper_insertOrder", e);
        }
    }

    /**
     * Marks an order PURCHASED and stores the billing signature and raw JSON, finding the row by
     * the profile id from the purchase's account identifiers. That id must equal the orderId given
     * to insertOrder, otherwise the update matches no row and changes nothing. Without account
     * identifiers nothing is written and the raw JSON is reported instead.
     */
    public void updatePurchase(Purchase purchase){
        if(null != purchase.getAccountIdentifiers()) {
            try {
                String orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                ContentValues values = new ContentValues();
                values.put(KEY_ORDER_STATED, ORDER_STAT_PURCHASED);
                values.put(KEY_PURCHASE_SIGNATURE, purchase.getSignature());
                values.put(KEY_PURCHASE_ORIGINAL_JSON, purchase.getOriginalJson());
                getWritableDatabase().update(TB_NAME, values, "OrderId = ?", new String[]{orderId});
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.reportException("renralixSdkOversea", "PaymentDBHelper_updatePurchase", e);
            }
        }else{
            ErrorReporter.reportError("renralixSdkOversea", "PaymentDBHelper_updatePurchase", "getAccountIdentifiers为空："+purchase.getOriginalJson());
        }
    }

    /**
     * Moves the row with this OrderId to CONSUMED, which takes it out of queryConsume's results
     * and into queryReport's.
     */
    public void updateConsumeStated(String orderId){
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_ORDER_STATED,ORDER_STAT_CONSUMED);
            getWritableDatabase().update(TB_NAME,values,"OrderId = ?",new String[]{orderId});
        }catch (Exception e){
            e.printStackTrace();
            ErrorReporter.reportException("renralixSdkOversea", "PaymentDBHelper_updateConsumeStated", e);
        }
    }
    /**
     * Matches by CpOrderId, not OrderId, so every row with that CP order id becomes REPORTED and
     * leaves queryReport's results; an empty argument matches all rows created by getPaymentInfo,
     * which store an empty CpOrderId.
     */
    public void updateReportStated(String cpOrderId){
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_ORDER_STATED,ORDER_STAT_REPORTED);
            getWritableDatabase().update(TB_NAME,values,"CpOrderId = ?",new String[]{cpOrderId});
        }catch (Exception e){
            e.printStackTrace();
            ErrorReporter.reportException("renralixSdkOversea", "PaymentDBHelper_updateReportStated", e);
        }
    }

    /**
     * 删除4天以上未支付的订单
     */
    public void removeOutDateOrder(){
        // The cutoff is now minus 345,600,000 ms (four days), and the product fits in an int. With
        // now = 1,000,000,000,000 the cutoff is 999,654,400,000. Only CREATE rows stamped before
        // the cutoff are deleted; rows in later states are kept however old they are.
        long out_tm = System.currentTimeMillis() - 4 * 24 * 60 * 60 * 1000;//超过4天的订单

        getWritableDatabase().delete(TB_NAME, "OrderStat = ? and PurchaseDate < ?", new String[]{Integer.toString(ORDER_STAT_CREATE), Long.toString(out_tm)});
    }

    /**
     * Removes the row by OrderId whatever its state; failures are reported, not thrown.
     */
    public void deleteOrder(String orderId){
        try {
            SDKLog.i(TAG,"deleteOrder:"+orderId);
            getWritableDatabase().delete(TB_NAME, "OrderId = ?", new String[]{orderId});
        }catch (Exception e){
            e.printStackTrace();
            ErrorReporter.reportException("renralixSdkOversea", "PaymentDBHelper_deleteOrder", e);
        }
    }

    /**
     * Returns every stored order regardless of state, with CpOrderId duplicates dropped by
     * iterator.
     */
    public List<PaymentInfo> queryAll(){
        Cursor cursor = getReadableDatabase().query(TB_NAME, null, null, null, null, null, null);
        ArrayList<PaymentInfo> result = iterator(cursor);
        cursor.close();
        return result;
    }

    public List<PaymentInfo> queryConsume(){
        // Rows in PURCHASED state: paid but not yet consumed.
        Cursor cursor = getReadableDatabase().query(TB_NAME, null, KEY_ORDER_STATED+" = ?", new String[]{""+ORDER_STAT_PURCHASED}, null, null, null);
        ArrayList<PaymentInfo> result = iterator(cursor);
        cursor.close();
        return result;
    }
    public List<PaymentInfo> queryReport(){
        // Rows in CONSUMED state, waiting for updateReportStated.
        Cursor cursor = getReadableDatabase().query(TB_NAME, null, KEY_ORDER_STATED+" = ?", new String[]{""+ORDER_STAT_CONSUMED}, null, null, null);
        ArrayList<PaymentInfo> result = iterator(cursor);
        cursor.close();
        return result;
    }
    public List<PaymentInfo> queryByPurchase(Purchase purchase){
        // Matches on the stored signature, so only rows filled by updatePurchase or getPaymentInfo
        // can match; rows still in CREATE hold an empty signature.
        Cursor cursor = getReadableDatabase().query(TB_NAME, null, KEY_PURCHASE_SIGNATURE+" = ?", new String[]{purchase.getSignature()}, null, null, null);
        ArrayList<PaymentInfo> result = iterator(cursor);
        cursor.close();
        return result;
    }
    /**
     * Returns the row with this OrderId, or null; the primary key allows at most one match.
     */
    public PaymentInfo queryByOrderId(String orderId){
        Cursor cursor = getReadableDatabase().query(TB_NAME, null, KEY_ORDER_ID+" = ?", new String[]{orderId}, null, null, null);
        ArrayList<PaymentInfo> result = iterator(cursor);
        cursor.close();

        if(result.size()>0){
            return result.get(0);
        }else{
            return null;
        }
    }

    /**
     * Finds the order for a purchase by the profile id in its account identifiers, which must be
     * present, and attaches the Purchase to it. If no row exists, it records one directly in
     * PURCHASED state. The item comes from the JSON's productId and the date from the purchase
     * time, with empty CP, role and server ids, currency USD and money 99. It then returns a
     * matching PaymentInfo.
     */
    public PaymentInfo getPaymentInfo(Purchase purchase){
        PaymentInfo paymentInfo = new PaymentInfo();
        String orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
        Cursor cursor = getReadableDatabase().query(TB_NAME, null, KEY_ORDER_ID+" = ?", new String[]{orderId}, null, null, null);
        ArrayList<PaymentInfo> result = iterator(cursor);
        cursor.close();

        if(result.size()>0){
            PaymentInfo info = result.get(0);
            info.setPurchase(purchase);
            return info;
        }else{
            String googleOrderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
            try {
                // If the JSON cannot be parsed or has no productId, the exception is thrown before
                // the insert, so no row is written and null is returned.
                JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
                String sku = jsonObject.getString("productId");
                Long purchaseDate = purchase.getPurchaseTime();

                ContentValues values = new ContentValues();
                values.put(KEY_ORDER_ID, googleOrderId);//订单号与谷歌订单号一致
                values.put(KEY_ITEM_ID,sku);
                values.put(KEY_CP_ORDER_ID,"");
                values.put(KEY_EXTRA_DATA,"");
                values.put(KEY_ROLE_ID, "");
                values.put(KEY_SERVER_ID, "");
                values.put(KEY_CURRENCY,"USD");
                values.put(KEY_MONEY,99);
                values.put(KEY_ORDER_STATED, ORDER_STAT_PURCHASED);
                values.put(KEY_PURCHASE_SIGNATURE, purchase.getSignature());
                values.put(KEY_PURCHASE_ORIGINAL_JSON, purchase.getOriginalJson());
                values.put(KEY_PURCHASE_DATE, purchaseDate);
                getWritableDatabase().insert(TB_NAME,null,values);

                paymentInfo.setOrderId(googleOrderId);
                paymentInfo.setItemId(sku);
                paymentInfo.setMoney(99);
                paymentInfo.setCurrency("USD");
                paymentInfo.setOrderStat(ORDER_STAT_PURCHASED);
                paymentInfo.setPurchaseSignature(purchase.getSignature());
                paymentInfo.setPurchaseOriginalJson(purchase.getOriginalJson());
                paymentInfo.setPurchaseDate(purchaseDate);
                paymentInfo.setPurchase(purchase);

                return paymentInfo;
            } catch (JSONException e) {
            }
            return null;
        }
    }

    /**
     * Reads every row of the cursor into a PaymentInfo. A column the cursor lacks gives index -1
     * and is skipped, so projected queries also work. The cursor is left open for the caller to
     * close.
     */
    public ArrayList<PaymentInfo> iterator(Cursor cursor){
        ArrayList<PaymentInfo> infoList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                PaymentInfo info = new PaymentInfo();
                int columnIndex = cursor.getColumnIndex(KEY_CP_ORDER_ID);
                if(columnIndex>=0){
                    info.setCpOrderId(cursor.getString(columnIndex));
                }
                columnIndex = cursor.getColumnIndex(KEY_EXTRA_DATA);
                if(columnIndex>=0){
                    info.setExtra(cursor.getString(columnIndex));
                }
                columnIndex = cursor.getColumnIndex(KEY_ORDER_ID);
                if(columnIndex>=0){
                    info.setOrderId(cursor.getString(columnIndex));
                }
                columnIndex = cursor.getColumnIndex(KEY_CURRENCY);
                if(columnIndex>=0){
                    info.setCurrency(cursor.getString(columnIndex));
                }
                columnIndex = cursor.getColumnIndex(KEY_ITEM_ID);
                if(columnIndex>=0){
                    info.setItemId(cursor.getString(columnIndex));
                }
                columnIndex = cursor.getColumnIndex(KEY_MONEY);
                if(columnIndex>=0){
                    info.setMoney(cursor.getInt(columnIndex));
                }
                columnIndex = cursor.getColumnIndex(KEY_ROLE_ID);
                if(columnIndex>=0){
                    info.setRoleId(cursor.getString(columnIndex));
                }
                columnIndex = cursor.getColumnIndex(KEY_SERVER_ID);
                if(columnIndex>=0){
                    info.setServerId(cursor.getString(columnIndex));
                }

                // The signature is set before the JSON; PaymentInfo builds a Purchase in whichever
                // of the two setters runs second once both are non-empty, so a CREATE row with
                // empty strings gets no Purchase.
                columnIndex = cursor.getColumnIndex(KEY_PURCHASE_SIGNATURE);
                if(columnIndex>=0) {
                    info.setPurchaseSignature(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex(KEY_PURCHASE_ORIGINAL_JSON);
                if(columnIndex>=0) {
                    info.setPurchaseOriginalJson(cursor.getString(columnIndex));
                }
                columnIndex = cursor.getColumnIndex(KEY_ORDER_STATED);
                if(columnIndex>=0) {
                    info.setOrderStat(cursor.getInt(columnIndex));
                }
                columnIndex = cursor.getColumnIndex(KEY_PURCHASE_DATE);
                if(columnIndex>=0) {
                    info.setPurchaseDate(cursor.getLong(columnIndex));
                }
                // PaymentInfo equality compares only cpOrderId, so a later row with the same CP
                // order id is dropped; several getPaymentInfo rows with an empty CpOrderId
                // collapse to the first one.
                if(!infoList.contains(info)){
                    infoList.add(info);
                }
            } while (cursor.moveToNext());
        }
        return infoList;
    }
}
