/*
 * Persists Product rows through Room and reads them back, either whole or joined with their
 * inventory fields. Each write uses one of three statement adapters built in the constructor. It
 * runs in its own transaction through CoroutinesRoom.execute, which suspends the caller. Each read
 * acquires a pooled RoomSQLiteQuery, binds its argument and hands it to queryProducts,
 * queryProduct or queryProductInventoryItems. The helper maps the cursor, then closes it and
 * releases the statement, so each statement serves exactly one query. Whole rows are mapped by
 * column name and joined rows by column position.
 */
package com.drarorio.singlepos.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.drarorio.singlepos.database.model.Product;
import com.drarorio.singlepos.database.model.ProductInventoryItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Reads and writes Product rows (primary key productId, as InvoiceHeaderDao's dashboard counts
 * it). The ProductInventoryItem reads join each product to its InventoryItem for the price and
 * stock fields.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ProductDao_Impl implements ProductDao {
  // The database every adapter and query runs against; the write methods open and end their
  // transactions on it directly.
  private final RoomDatabase __db;

  // Shared by insert and insertAll; it is built once per DAO, so both methods reuse the same
  // INSERT statement.
  private final EntityInsertionAdapter<Product> __insertionAdapterOfProduct;

  // Matches on productId alone, so only the key of the Product passed to delete matters.
  private final EntityDeletionOrUpdateAdapter<Product> __deletionAdapterOfProduct;

  // Binds twelve parameters: the eleven columns from bindProduct plus the key for the WHERE
  // clause.
  private final EntityDeletionOrUpdateAdapter<Product> __updateAdapterOfProduct;

  // The join shared by findProductInventoryItems and findProduct. A product without an inventory
  // row still appears, with its inventory fields read as 0.
  private static final String PRODUCT_INVENTORY_SELECT = "SELECT p.productId, p.product_name, p.brand_name, p.short_name, p.product_code, p.hsn_sac_code, p.product_category, i.discount_rate, i.opening_stock, i.purchase_price, i.mrp, i.sell_price_with_tax, i.sell_price, i.tax_amount, i.tax_percentage FROM Product p LEFT JOIN InventoryItem i ON p.productId = i.product_id";

  // Only builds the three adapters; no SQL runs until one of the methods below is called.
  public ProductDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProduct = new EntityInsertionAdapter<Product>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a productId of 0 into NULL, so a new product gets a fresh key; a restored
        // product keeps its id and replaces the row holding it.
        return "INSERT OR REPLACE INTO `Product` (`productId`,`product_name`,`brand_name`,`short_name`,`product_code`,`hsn_sac_code`,`product_category`,`manufacturer`,`quantity`,`created_date_time`,`updated_date_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      // Shares bindProduct with the update adapter, so both statements take the same eleven values
      // in the same positions.
      @Override
      public void bind(SupportSQLiteStatement stmt, Product value) {
        bindProduct(stmt, value);
      }
    };
    this.__deletionAdapterOfProduct = new EntityDeletionOrUpdateAdapter<Product>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Product` WHERE `productId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Product value) {
        // Bound without nullif, so deleting a Product whose id is still 0 matches no row.
        stmt.bindLong(1, value.getProductId());
      }
    };
    this.__updateAdapterOfProduct = new EntityDeletionOrUpdateAdapter<Product>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw out of handle, so update's transaction ends
        // without being marked successful and the change is rolled back.
        return "UPDATE OR ABORT `Product` SET `productId` = ?,`product_name` = ?,`brand_name` = ?,`short_name` = ?,`product_code` = ?,`hsn_sac_code` = ?,`product_category` = ?,`manufacturer` = ?,`quantity` = ?,`created_date_time` = ?,`updated_date_time` = ? WHERE `productId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Product value) {
        bindProduct(stmt, value);
        // Position 12 is the WHERE key and gets the same productId as position 1, so an update
        // never moves a row to another key.
        stmt.bindLong(12, value.getProductId());
      }
    };
  }

  // Bind positions 1 to 11 follow the column order of the insert and update statements.
  private static void bindProduct(SupportSQLiteStatement stmt, Product value) {
    // Bound as it stands; the insert's nullif turns 0 into NULL, while the update uses the value
    // unchanged.
    stmt.bindLong(1, value.getProductId());
    bindText(stmt, 2, value.getProductName());
    bindText(stmt, 3, value.getBrandName());
    bindText(stmt, 4, value.getShortName());
    bindText(stmt, 5, value.getProductCode());
    bindText(stmt, 6, value.getHsn_sac_code());
    bindText(stmt, 7, value.getProductCategory());
    bindText(stmt, 8, value.getManufacturer());
    // quantity is fractional, so it is bound as a double rather than a long.
    stmt.bindDouble(9, value.getQuantity());
    stmt.bindLong(10, value.getCreatedDateTime());
    stmt.bindLong(11, value.getUpdatedDateTime());
  }

  // bindString takes no null, so a null field is written as SQL NULL through bindNull instead.
  private static void bindText(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  // Resumes with the rowid of the written row: for productId 0 the new key SQLite chose, for
  // productId 9 the value 9 again after the old row 9 is replaced.
  @Override
  public Object insert(final Product product, final Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // A transaction even for one row: if the insert throws, endTransaction runs without
        // setTransactionSuccessful and nothing is kept.
        __db.beginTransaction();
        try {
          long _result = __insertionAdapterOfProduct.insertAndReturnId(product);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Resumes with one id per product in list order, e.g. ids [0, 0, 4] give two new keys and then
  // 4; all rows share one transaction, so a failure part way stores none of them.
  @Override
  public Object insertAll(final List<Product> products,
      final Continuation<? super List<Long>> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          List<Long> _result = __insertionAdapterOfProduct.insertAndReturnIdsList(products);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Resumes with the number of rows changed, 1 or 0.
  @Override
  public Object update(final Product product, final Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        int _total = 0;
        __db.beginTransaction();
        try {
          // 0 when no row has this productId.
          _total += __updateAdapterOfProduct.handle(product);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // The count of deleted rows is dropped, so deleting an unknown product completes without error.
  @Override
  public Object delete(final Product product, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfProduct.handle(product);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getAll(final Continuation<? super List<Product>> continuation) {
    // Newest products first, by created_date_time.
    final String _sql = "SELECT * FROM Product ORDER BY created_date_time DESC";
    // The second argument is the number of ? placeholders, here none.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return queryProducts(_statement, continuation);
  }

  @Override
  public Object getById(final long productId, final Continuation<? super Product> continuation) {
    // There is no LIMIT, but queryProduct reads only the first row, and productId is the key, so
    // at most one row counts.
    final String _sql = "SELECT * FROM Product WHERE productId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, productId);
    return queryProduct(_statement, continuation);
  }

  // Sorted by name, unlike findProduct, which lists the newest first.
  @Override
  public Object findProducts(final String input, final Continuation<? super List<Product>> continuation) {
    // The typed text is wrapped in %, so part of a name finds the product: "ric" matches "Rice".
    final String _sql = "SELECT * FROM Product WHERE product_name LIKE '%' || ? || '%' ORDER BY product_name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null input makes the whole pattern NULL, because || with NULL gives NULL, so LIKE matches
    // no row and an empty list comes back.
    if (input == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, input);
    }
    return queryProducts(_statement, continuation);
  }

  @Override
  public Object findProductById(final long productId, final Continuation<? super Product> continuation) {
    // Same result as getById; LIMIT 1 only lets SQLite stop after the first match.
    final String _sql = "SELECT * FROM Product WHERE productId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, productId);
    return queryProduct(_statement, continuation);
  }

  @Override
  public Object findProductInventoryItems(
      final Continuation<? super List<ProductInventoryItem>> continuation) {
    // Every product, newest first, whether or not it has an inventory row.
    final String _sql = PRODUCT_INVENTORY_SELECT + " ORDER BY p.created_date_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return queryProductInventoryItems(_statement, continuation);
  }

  @Override
  public Object findProduct(final String query,
      final Continuation<? super List<ProductInventoryItem>> continuation) {
    // Matches the text anywhere in the name; a % or _ inside it still acts as a wildcard.
    final String _sql = PRODUCT_INVENTORY_SELECT + " WHERE p.product_name LIKE '%' || ? || '%' ORDER BY p.created_date_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // As in findProducts, a null query matches nothing and the result is an empty list.
    if (query == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, query);
    }
    return queryProductInventoryItems(_statement, continuation);
  }

  // Maps every row with the entity converter. It takes over the statement and releases it, so
  // callers must not touch the statement afterwards.
  private Object queryProducts(final RoomSQLiteQuery _statement,
      final Continuation<? super List<Product>> continuation) {
    // Handed to CoroutinesRoom.execute, which cancels it if the waiting coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Product>>() {
      @Override
      public List<Product> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The row count sizes the list up front; an empty result gives an empty list, not null.
          final List<Product> _result = new ArrayList<Product>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_comDrarorioSingleposDatabaseModelProduct(_cursor));
          }
          return _result;
        } finally {
          // Both are freed in the finally block, so a mapping exception still closes the cursor
          // and returns the statement to Room's pool.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Like queryProducts, but maps only the first row and resumes with null when there is none.
  private Object queryProduct(final RoomSQLiteQuery _statement,
      final Continuation<? super Product> continuation) {
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Product>() {
      @Override
      public Product call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // An unknown id gives null.
          final Product _result;
          if (_cursor.moveToFirst()) {
            _result = __entityCursorConverter_comDrarorioSingleposDatabaseModelProduct(_cursor);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Maps each joined row by hand rather than through an entity converter, since the columns span
  // two tables. Like the other helpers, it owns and releases the statement.
  private Object queryProductInventoryItems(final RoomSQLiteQuery _statement,
      final Continuation<? super List<ProductInventoryItem>> continuation) {
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ProductInventoryItem>>() {
      @Override
      public List<ProductInventoryItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Result columns are read by position, in the order of PRODUCT_INVENTORY_SELECT.
          final List<ProductInventoryItem> _result = new ArrayList<ProductInventoryItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ProductInventoryItem _item = new ProductInventoryItem();
            // productId comes from Product, the left side of the join, so it is present on every
            // row.
            _item.setProductId(_cursor.getLong(0));
            // Text columns turn NULL into the empty string here, whereas the entity converter
            // below passes NULL through as null.
            _item.setProductName(_cursor.isNull(1) ? "" : _cursor.getString(1));
            _item.setBrandName(_cursor.isNull(2) ? "" : _cursor.getString(2));
            _item.setShortName(_cursor.isNull(3) ? "" : _cursor.getString(3));
            _item.setProductCode(_cursor.isNull(4) ? "" : _cursor.getString(4));
            _item.setHsn_sac_code(_cursor.isNull(5) ? "" : _cursor.getString(5));
            _item.setProductCategory(_cursor.isNull(6) ? "" : _cursor.getString(6));
            // A NULL from a missing inventory row reads as 0.0.
            _item.setDiscountRate(_cursor.getDouble(7));
            _item.setOpeningStock(_cursor.getDouble(8));
            _item.setPurchasePrice(_cursor.getDouble(9));
            _item.setMrp(_cursor.getDouble(10));
            _item.setSellPriceWithTax(_cursor.getDouble(11));
            _item.setSellPrice(_cursor.getDouble(12));
            _item.setTaxAmount(_cursor.getDouble(13));
            _item.setTaxPercentage(_cursor.getDouble(14));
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

  // Looks up every column index by name on each call, so any SELECT * column order works; a
  // missing column makes getColumnIndexOrThrow throw.
  private Product __entityCursorConverter_comDrarorioSingleposDatabaseModelProduct(
      @NonNull Cursor cursor) {
    final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(cursor, "productId");
    final int _cursorIndexOfProductName = CursorUtil.getColumnIndexOrThrow(cursor, "product_name");
    final int _cursorIndexOfBrandName = CursorUtil.getColumnIndexOrThrow(cursor, "brand_name");
    final int _cursorIndexOfShortName = CursorUtil.getColumnIndexOrThrow(cursor, "short_name");
    final int _cursorIndexOfProductCode = CursorUtil.getColumnIndexOrThrow(cursor, "product_code");
    final int _cursorIndexOfHsnSacCode = CursorUtil.getColumnIndexOrThrow(cursor, "hsn_sac_code");
    final int _cursorIndexOfProductCategory = CursorUtil.getColumnIndexOrThrow(cursor, "product_category");
    final int _cursorIndexOfManufacturer = CursorUtil.getColumnIndexOrThrow(cursor, "manufacturer");
    final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(cursor, "quantity");
    final int _cursorIndexOfCreatedDateTime = CursorUtil.getColumnIndexOrThrow(cursor, "created_date_time");
    final int _cursorIndexOfUpdatedDateTime = CursorUtil.getColumnIndexOrThrow(cursor, "updated_date_time");
    final Product _entity = new Product();
    // Numeric getters read NULL as 0, so the id, quantity and timestamps of a mapped Product are
    // never null.
    _entity.setProductId(cursor.getLong(_cursorIndexOfProductId));
    // getString gives null for a NULL column, so these text fields may be null.
    _entity.setProductName(cursor.getString(_cursorIndexOfProductName));
    _entity.setBrandName(cursor.getString(_cursorIndexOfBrandName));
    _entity.setShortName(cursor.getString(_cursorIndexOfShortName));
    _entity.setProductCode(cursor.getString(_cursorIndexOfProductCode));
    _entity.setHsn_sac_code(cursor.getString(_cursorIndexOfHsnSacCode));
    _entity.setProductCategory(cursor.getString(_cursorIndexOfProductCategory));
    _entity.setManufacturer(cursor.getString(_cursorIndexOfManufacturer));
    _entity.setQuantity(cursor.getDouble(_cursorIndexOfQuantity));
    _entity.setCreatedDateTime(cursor.getLong(_cursorIndexOfCreatedDateTime));
    _entity.setUpdatedDateTime(cursor.getLong(_cursorIndexOfUpdatedDateTime));
    return _entity;
  }

  // Empty: every column here maps to a number or a String without a TypeConverter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
