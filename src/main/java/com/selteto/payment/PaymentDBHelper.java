/*
 * Keeps pending orders in the SQLite file payOrder.db, table PayOrder, keyed by the platform order
 * id. insert stores a PaymentInfo under the order id it is given, delete removes a row by that id,
 * and getOrders turns every row back into a PaymentResult. The column names written in onCreate
 * must stay equal to the KEY_ constants, since the other methods address columns only through
 * those constants.
 */
package com.selteto.payment;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selteto.common.model.PaymentResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store of the orders that left the app for a pay channel (Alipay, the H5 cashier), one row
 * per OrderId. A row stays until the order is known paid, or until the server answered an order
 * query for it, so checkOrder can report orders whose result never reached the game.
 */
public class PaymentDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "PaymentDBHelper";
    /**
     * onCreate runs only when the file does not yet exist, so a schema change reaches existing
     * installs only by raising this number and handling it in onUpgrade.
     */
    private static final int VERSION = 1;

    private static final String TB_NAME = "PayOrder";
    public static final String KEY_ORDER_ID = "OrderId";        //平台订单号
    public static final String KEY_CP_ORDER_ID = "CpOrderId";   //cp提供的订单号
    public static final String KEY_CUSTOM = "Custom";
    public static final String KEY_ITEM_ID = "ItemId";
    public static final String KEY_ROLE_ID = "RoleId";
    public static final String KEY_SERVER_ID = "ServerId";
    public static final String KEY_MONEY = "Money";

    public PaymentDBHelper(Context context) {
        // Opening is lazy: the file is not opened or created until the first getWritableDatabase
        // or getReadableDatabase call.
        super(context, "payOrder.db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // OrderId is the primary key, which is what lets CONFLICT_REPLACE in insert swap the row
        // for a repeated order id.
        db.execSQL("create table PayOrder ("
                + "OrderId text primary key, "
                + "CpOrderId text, "
                + "Custom text, "
                + "ItemId text, "
                + "RoleId text, "
                + "ServerId text, "
                + "Money integer )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * A second insert of the same orderId replaces the row.
     */
    public void insert(PaymentInfo info, String orderId) {
        ContentValues values = new ContentValues();
        // The row key comes from the caller rather than from info, because PaymentInfo holds no
        // platform order id.
        values.put(KEY_ORDER_ID, orderId);
        values.put(KEY_CP_ORDER_ID, info.getCpOrderId());
        values.put(KEY_CUSTOM, info.getCustom());
        values.put(KEY_ITEM_ID, info.getItemId());
        values.put(KEY_ROLE_ID, info.getRoleId());
        values.put(KEY_SERVER_ID, info.getServerId());
        // Money is stored as the integer count of cents from PaymentInfo, with no conversion.
        values.put(KEY_MONEY, info.getMoney());
        // Example: inserting order A with money 600 and then again with 300 leaves one row for A,
        // holding 300.
        getWritableDatabase().insertWithOnConflict(TB_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(String orderId) {
        // An id that has no row deletes nothing.
        getWritableDatabase().delete(TB_NAME, KEY_ORDER_ID + "=?", new String[]{orderId});
    }

    /**
     * Every stored order, as the result the game gets for it.
     */
    public List<PaymentResult> getOrders() {
        List<PaymentResult> orders = new ArrayList<>();
        // No selection and no sort, so all rows come back in whatever order SQLite returns them.
        // Try-with-resources closes the cursor even if reading a row throws.
        try (Cursor cursor = getReadableDatabase().query(TB_NAME, null, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws if a column is missing. A null text cell gives
                // null, a null Money gives 0, and the currency is not stored, so every result gets
                // PaymentManager.CURRENCY.
                orders.add(new PaymentResult(
                        cursor.getString(cursor.getColumnIndexOrThrow(KEY_CP_ORDER_ID)),
                        cursor.getString(cursor.getColumnIndexOrThrow(KEY_ORDER_ID)),
                        cursor.getString(cursor.getColumnIndexOrThrow(KEY_CUSTOM)),
                        PaymentManager.CURRENCY,
                        cursor.getString(cursor.getColumnIndexOrThrow(KEY_ITEM_ID)),
                        cursor.getString(cursor.getColumnIndexOrThrow(KEY_ROLE_ID)),
                        cursor.getString(cursor.getColumnIndexOrThrow(KEY_SERVER_ID)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(KEY_MONEY))));
            }
        }
        // An empty table gives an empty list, never null.
        return orders;
    }
}
