package com.drarorio.singlepos.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.drarorio.singlepos.database.model.OrderItem;
import com.drarorio.singlepos.database.model.TopSellingProduct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

/**
 * Reads and writes OrderItem rows (primary key seq_id), linked to their OrderHeader by order_id.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class OrderItemDao_Impl implements OrderItemDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OrderItem> __insertionAdapterOfOrderItem;

  public OrderItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOrderItem = new EntityInsertionAdapter<OrderItem>(__db) {
      @Override
      public String createQuery() {
        // A seqId of 0 is bound as NULL, so SQLite assigns the next key.
        return "INSERT OR REPLACE INTO `OrderItem` (`seq_id`,`order_id`,`product_id`,`product_name`,`quantity`,`mrp`,`sell_price`,`sell_price_with_tax`,`tax_amount`,`tax_percentage`,`item_discount`,`tax_included`,`created_date_time`,`updated_date_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OrderItem value) {
        stmt.bindLong(1, value.getSeqId());
        stmt.bindLong(2, value.getOrderId());
        stmt.bindLong(3, value.getProductId());
        if (value.getProductName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getProductName());
        }
        stmt.bindDouble(5, value.getQuantity());
        stmt.bindDouble(6, value.getMrp());
        stmt.bindDouble(7, value.getSellPrice());
        stmt.bindDouble(8, value.getSellPriceWithTax());
        stmt.bindDouble(9, value.getTaxAmount());
        stmt.bindDouble(10, value.getTaxPercentage());
        stmt.bindDouble(11, value.getItemDiscount());
        final int _tmp = value.getTaxIncluded() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        stmt.bindLong(13, value.getCreatedDateTime());
        stmt.bindLong(14, value.getUpdatedDateTime());
      }
    };
  }

  @Override
  public Object insert(final OrderItem orderItem, final Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          long _result = __insertionAdapterOfOrderItem.insertAndReturnId(orderItem);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertAll(final List<OrderItem> orderItems,
      final Continuation<? super List<Long>> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          // One transaction for the whole order; the ids follow the order of the list.
          List<Long> _result = __insertionAdapterOfOrderItem.insertAndReturnIdsList(orderItems);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getAll(final Continuation<? super List<OrderItem>> continuation) {
    final String _sql = "SELECT * FROM OrderItem";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return queryList(_statement, continuation);
  }

  @Override
  public Object findByOrderId(final int orderId,
      final Continuation<? super List<OrderItem>> continuation) {
    // Items in the order they were added; an order without items gives an empty list.
    final String _sql = "SELECT * FROM OrderItem WHERE order_id = ? ORDER BY seq_id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, orderId);
    return queryList(_statement, continuation);
  }

  @Override
  public Object findTopSellingItems(final int limit,
      final Continuation<? super List<TopSellingProduct>> continuation) {
    // Quantities summed per product name over all order items, largest first, at most limit rows.
    final String _sql = "SELECT product_name, SUM(quantity) AS quantity FROM OrderItem GROUP BY product_name ORDER BY quantity DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TopSellingProduct>>() {
      @Override
      public List<TopSellingProduct> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<TopSellingProduct> _result = new ArrayList<TopSellingProduct>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TopSellingProduct _item = new TopSellingProduct();
            _item.setProductName(_cursor.isNull(0) ? "" : _cursor.getString(0));
            _item.setQuantity(_cursor.getDouble(1));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  private Object queryList(final RoomSQLiteQuery _statement,
      final Continuation<? super List<OrderItem>> continuation) {
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<OrderItem>>() {
      @Override
      public List<OrderItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<OrderItem> _result = new ArrayList<OrderItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_comDrarorioSingleposDatabaseModelOrderItem(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  private OrderItem __entityCursorConverter_comDrarorioSingleposDatabaseModelOrderItem(
      @NonNull Cursor cursor) {
    final int _cursorIndexOfSeqId = CursorUtil.getColumnIndexOrThrow(cursor, "seq_id");
    final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(cursor, "order_id");
    final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(cursor, "product_id");
    final int _cursorIndexOfProductName = CursorUtil.getColumnIndexOrThrow(cursor, "product_name");
    final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(cursor, "quantity");
    final int _cursorIndexOfMrp = CursorUtil.getColumnIndexOrThrow(cursor, "mrp");
    final int _cursorIndexOfSellPrice = CursorUtil.getColumnIndexOrThrow(cursor, "sell_price");
    final int _cursorIndexOfSellPriceWithTax = CursorUtil.getColumnIndexOrThrow(cursor, "sell_price_with_tax");
    final int _cursorIndexOfTaxAmount = CursorUtil.getColumnIndexOrThrow(cursor, "tax_amount");
    final int _cursorIndexOfTaxPercentage = CursorUtil.getColumnIndexOrThrow(cursor, "tax_percentage");
    final int _cursorIndexOfItemDiscount = CursorUtil.getColumnIndexOrThrow(cursor, "item_discount");
    final int _cursorIndexOfTaxIncluded = CursorUtil.getColumnIndexOrThrow(cursor, "tax_included");
    final int _cursorIndexOfCreatedDateTime = CursorUtil.getColumnIndexOrThrow(cursor, "created_date_time");
    final int _cursorIndexOfUpdatedDateTime = CursorUtil.getColumnIndexOrThrow(cursor, "updated_date_time");
    final OrderItem _entity = new OrderItem();
    _entity.setSeqId(cursor.getLong(_cursorIndexOfSeqId));
    _entity.setOrderId(cursor.getLong(_cursorIndexOfOrderId));
    _entity.setProductId(cursor.getLong(_cursorIndexOfProductId));
    _entity.setProductName(cursor.getString(_cursorIndexOfProductName));
    _entity.setQuantity(cursor.getDouble(_cursorIndexOfQuantity));
    _entity.setMrp(cursor.getDouble(_cursorIndexOfMrp));
    _entity.setSellPrice(cursor.getDouble(_cursorIndexOfSellPrice));
    _entity.setSellPriceWithTax(cursor.getDouble(_cursorIndexOfSellPriceWithTax));
    _entity.setTaxAmount(cursor.getDouble(_cursorIndexOfTaxAmount));
    _entity.setTaxPercentage(cursor.getDouble(_cursorIndexOfTaxPercentage));
    _entity.setItemDiscount(cursor.getDouble(_cursorIndexOfItemDiscount));
    _entity.setTaxIncluded(cursor.getInt(_cursorIndexOfTaxIncluded) != 0);
    _entity.setCreatedDateTime(cursor.getLong(_cursorIndexOfCreatedDateTime));
    _entity.setUpdatedDateTime(cursor.getLong(_cursorIndexOfUpdatedDateTime));
    return _entity;
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
