/*
 * Stores, reads and deletes bait-mix session rows in the `bait_mix_sessions` table through Room,
 * one method per DAO operation. The constructor builds the statements each write uses once:
 * adapters that bind a whole entity and shared one-off SQL updates that bind single fields. Every
 * method hands its work to CoroutinesRoom.execute and returns the suspended result through the
 * given Continuation. Writes run inside a begin/setSuccessful/end transaction. Reads map cursor
 * columns by name into BaitMixSessionEntity objects and always close the cursor and release the
 * pooled query, whether mapping succeeds or throws.
 */
package com.example.androidemptyproject.data.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Unchecked and deprecation warnings are suppressed for the whole class, so new code added here
 * will not show them either.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BaitMixSessionDao_Impl implements BaitMixSessionDao {
  // Database that every statement is compiled against and every transaction and query runs on.
  private final RoomDatabase __db;

  // Writes a full entity. Its bind order must match the 23-column list in its INSERT text.
  private final EntityInsertionAdapter<BaitMixSessionEntity> __insertionAdapterOfBaitMixSessionEntity;

  // Rewrites every column of the row whose id matches the entity's id. It binds 24 parameters: 23
  // for the SET list and the id again for the WHERE clause.
  private final EntityDeletionOrUpdateAdapter<BaitMixSessionEntity> __updateAdapterOfBaitMixSessionEntity;

  // Reusable statement that changes only the three sync columns of one row.
  private final SharedSQLiteStatement __preparedStmtOfUpdateSyncState;

  // Reusable statement that changes only the trip link and the three feedback counters of one row.
  private final SharedSQLiteStatement __preparedStmtOfUpdateFeedback;

  // Reusable statement that removes one row by id.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Creating the adapters and shared statements only stores their SQL text. Each statement is
  // bound per call, so the same DAO instance can serve repeated calls.
  public BaitMixSessionDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBaitMixSessionEntity = new EntityInsertionAdapter<BaitMixSessionEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // An id of 0 is passed through nullif as NULL, so the database picks the row id, and
        // insert returns it. A non-zero id such as 5 is kept, and OR REPLACE overwrites any
        // existing row 5 instead of failing on the duplicate key.
        return "INSERT OR REPLACE INTO `bait_mix_sessions` (`id`,`title`,`targetFish`,`waterTemp`,`flowSpeed`,`baseGrams`,`conditionerPct`,`glutenPct`,`waterRatio`,`waterMl`,`totalWetGrams`,`restMinutes`,`atomizationScore`,`hookRetentionScore`,`stepsSummary`,`linkedTripId`,`biteScoreFeedback`,`hitCount`,`useCount`,`syncState`,`syncReceiptId`,`syncedAt`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final BaitMixSessionEntity entity) {
        // Placeholders are numbered from 1 in column-list order. Adding or reordering a column
        // means shifting every index after it here, in the update adapter and in the cursor
        // mapping.
        statement.bindLong(1, entity.getId());
        // Nullable text fields are bound as SQL NULL when absent, because bindString does not
        // accept a null value.
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTitle());
        }
        if (entity.getTargetFish() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTargetFish());
        }
        if (entity.getWaterTemp() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getWaterTemp());
        }
        if (entity.getFlowSpeed() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getFlowSpeed());
        }
        // Int fields go through bindLong, since SQLite stores every integer as a 64-bit value.
        statement.bindLong(6, entity.getBaseGrams());
        statement.bindLong(7, entity.getConditionerPct());
        statement.bindLong(8, entity.getGlutenPct());
        // The three measurement fields are floating point and are stored as REAL via bindDouble.
        statement.bindDouble(9, entity.getWaterRatio());
        statement.bindDouble(10, entity.getWaterMl());
        statement.bindDouble(11, entity.getTotalWetGrams());
        statement.bindLong(12, entity.getRestMinutes());
        statement.bindLong(13, entity.getAtomizationScore());
        statement.bindLong(14, entity.getHookRetentionScore());
        if (entity.getStepsSummary() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getStepsSummary());
        }
        // linkedTripId is the one nullable numeric field, so a session with no trip is stored as
        // NULL rather than 0.
        if (entity.getLinkedTripId() == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, entity.getLinkedTripId());
        }
        // The feedback score and both counters are primitive ints and are written as-is, with 0
        // when never set.
        statement.bindLong(17, entity.getBiteScoreFeedback());
        statement.bindLong(18, entity.getHitCount());
        statement.bindLong(19, entity.getUseCount());
        if (entity.getSyncState() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getSyncState());
        }
        if (entity.getSyncReceiptId() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getSyncReceiptId());
        }
        // syncedAt and createdAt are primitive longs, so an unsynced session still stores a number
        // here, never NULL.
        statement.bindLong(22, entity.getSyncedAt());
        statement.bindLong(23, entity.getCreatedAt());
      }
    };
    // Used only by update(). OR ABORT makes a constraint violation roll back this statement and
    // throw, instead of replacing another row.
    this.__updateAdapterOfBaitMixSessionEntity = new EntityDeletionOrUpdateAdapter<BaitMixSessionEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The id appears both in SET and in WHERE, so the id itself cannot be changed through this
        // statement. If no row has that id, nothing is written and no error is raised.
        return "UPDATE OR ABORT `bait_mix_sessions` SET `id` = ?,`title` = ?,`targetFish` = ?,`waterTemp` = ?,`flowSpeed` = ?,`baseGrams` = ?,`conditionerPct` = ?,`glutenPct` = ?,`waterRatio` = ?,`waterMl` = ?,`totalWetGrams` = ?,`restMinutes` = ?,`atomizationScore` = ?,`hookRetentionScore` = ?,`stepsSummary` = ?,`linkedTripId` = ?,`biteScoreFeedback` = ?,`hitCount` = ?,`useCount` = ?,`syncState` = ?,`syncReceiptId` = ?,`syncedAt` = ?,`createdAt` = ? WHERE `id` = ?";
      }

      // Binding is identical to the insert adapter for indices 1 to 23. Only the trailing WHERE
      // parameter differs.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final BaitMixSessionEntity entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTitle());
        }
        if (entity.getTargetFish() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTargetFish());
        }
        if (entity.getWaterTemp() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getWaterTemp());
        }
        if (entity.getFlowSpeed() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getFlowSpeed());
        }
        statement.bindLong(6, entity.getBaseGrams());
        statement.bindLong(7, entity.getConditionerPct());
        statement.bindLong(8, entity.getGlutenPct());
        statement.bindDouble(9, entity.getWaterRatio());
        statement.bindDouble(10, entity.getWaterMl());
        statement.bindDouble(11, entity.getTotalWetGrams());
        statement.bindLong(12, entity.getRestMinutes());
        statement.bindLong(13, entity.getAtomizationScore());
        statement.bindLong(14, entity.getHookRetentionScore());
        if (entity.getStepsSummary() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getStepsSummary());
        }
        if (entity.getLinkedTripId() == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, entity.getLinkedTripId());
        }
        statement.bindLong(17, entity.getBiteScoreFeedback());
        statement.bindLong(18, entity.getHitCount());
        statement.bindLong(19, entity.getUseCount());
        if (entity.getSyncState() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getSyncState());
        }
        if (entity.getSyncReceiptId() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getSyncReceiptId());
        }
        statement.bindLong(22, entity.getSyncedAt());
        statement.bindLong(23, entity.getCreatedAt());
        // Parameter 24 is the WHERE id. It must match the value bound at index 1 for the row to be
        // found.
        statement.bindLong(24, entity.getId());
      }
    };
    // Each shared statement is taken with acquire() and handed back with release(). The methods
    // below release in a finally block so a failed update still returns it.
    this.__preparedStmtOfUpdateSyncState = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Leaves every other column untouched, so feedback and measurements survive a sync status
        // change.
        final String _query = "UPDATE bait_mix_sessions SET syncState = ?, syncReceiptId = ?, syncedAt = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFeedback = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Overwrites all four fields at once. Passing a null tripId clears the link rather than
        // keeping the old one.
        final String _query = "UPDATE bait_mix_sessions SET linkedTripId = ?, biteScoreFeedback = ?, hitCount = ?, useCount = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Deleting an id that is not present affects zero rows and is not treated as an error.
        final String _query = "DELETE FROM bait_mix_sessions WHERE id = ?";
        return _query;
      }
    };
  }

  // Returns the new or replaced row's id. For an entity with id 0, that is the id the database
  // just assigned.
  @Override
  public Object insert(final BaitMixSessionEntity session,
      final Continuation<? super Long> $completion) {
    // The true flag marks this as a write done in a transaction. The callable runs off the
    // caller's thread, and its result resumes $completion.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // The explicit transaction makes the insert atomic. If insertAndReturnId throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back.
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfBaitMixSessionEntity.insertAndReturnId(session);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          // endTransaction must run on every path, or the database would stay locked in an open
          // transaction.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Writes all fields of an existing row matched by id. It reports nothing back, so a missing row
  // goes unnoticed by the caller.
  @Override
  public Object update(final BaitMixSessionEntity session,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle() returns how many rows changed, but that count is dropped here.
          __updateAdapterOfBaitMixSessionEntity.handle(session);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Records the outcome of a sync for one session, for example id 7 with receiptId null and
  // syncedAt 0, which sets those two columns and syncState and nothing else.
  @Override
  public Object updateSyncState(final long id, final String syncState, final String receiptId,
      final long syncedAt, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Arguments are bound before the transaction starts, so a binding failure never opens one.
        // Binding also comes before the try, so a binding failure skips the release in the finally.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSyncState.acquire();
        int _argIndex = 1;
        // syncState and receiptId may be null and are then stored as SQL NULL.
        if (syncState == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, syncState);
        }
        _argIndex = 2;
        if (receiptId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, receiptId);
        }
        _argIndex = 3;
        // Index 3 is syncedAt and index 4 is the WHERE id, following the order of the placeholders
        // in the SQL text.
        _stmt.bindLong(_argIndex, syncedAt);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, id);
        // The outer try owns the shared statement and the inner try owns the transaction, so the
        // transaction ends before the statement is released.
        try {
          __db.beginTransaction();
          try {
            // The number of affected rows is ignored, so an unknown id returns normally.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Returning the statement lets the next call to this method reuse it.
          __preparedStmtOfUpdateSyncState.release(_stmt);
        }
      }
    }, $completion);
  }

  // Stores user feedback for one session. tripId is nullable, while the score and both counts are
  // plain ints written unchanged.
  @Override
  public Object updateFeedback(final long id, final Long tripId, final int biteScore,
      final int hitCount, final int useCount, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFeedback.acquire();
        int _argIndex = 1;
        // A null tripId becomes SQL NULL, which removes any earlier trip link.
        if (tripId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, tripId);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, biteScore);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, hitCount);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, useCount);
        _argIndex = 5;
        // The id goes last because it fills the WHERE placeholder, the fifth in the SQL text.
        _stmt.bindLong(_argIndex, id);
        // Same pattern as updateSyncState: rollback on failure, and release of the statement in
        // every case.
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateFeedback.release(_stmt);
        }
      }
    }, $completion);
  }

  // Removes the row with this id, if any, and completes with Unit either way.
  @Override
  public Object delete(final long id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        // The only placeholder is the id in the WHERE clause.
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            // Runs in its own transaction, so a thrown error leaves the row in place.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Released even if executeUpdateDelete throws, so later deletes can acquire the
          // statement again.
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, $completion);
  }

  // Loads every session, newest createdAt first. An empty table yields an empty list, never null.
  @Override
  public Object getAll(final Continuation<? super List<BaitMixSessionEntity>> $completion) {
    // Rows with equal createdAt have no defined order relative to each other.
    final String _sql = "SELECT * FROM bait_mix_sessions ORDER BY createdAt DESC";
    // The query is taken from Room's pool with zero arguments. It must be released after use,
    // which the finally block inside the callable does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false flag below marks a read without a transaction. The cancellation signal is handed
    // to CoroutinesRoom.execute, which cancels it along with the coroutine.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<BaitMixSessionEntity>>() {
      @Override
      @NonNull
      public List<BaitMixSessionEntity> call() throws Exception {
        // No transaction wrapper and no cancellation signal is passed to the cursor query itself.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are located by name, not position, so SELECT * keeps working if the table's
          // column order differs. A missing column throws rather than reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfTargetFish = CursorUtil.getColumnIndexOrThrow(_cursor, "targetFish");
          final int _cursorIndexOfWaterTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "waterTemp");
          final int _cursorIndexOfFlowSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "flowSpeed");
          final int _cursorIndexOfBaseGrams = CursorUtil.getColumnIndexOrThrow(_cursor, "baseGrams");
          final int _cursorIndexOfConditionerPct = CursorUtil.getColumnIndexOrThrow(_cursor, "conditionerPct");
          final int _cursorIndexOfGlutenPct = CursorUtil.getColumnIndexOrThrow(_cursor, "glutenPct");
          final int _cursorIndexOfWaterRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "waterRatio");
          final int _cursorIndexOfWaterMl = CursorUtil.getColumnIndexOrThrow(_cursor, "waterMl");
          final int _cursorIndexOfTotalWetGrams = CursorUtil.getColumnIndexOrThrow(_cursor, "totalWetGrams");
          final int _cursorIndexOfRestMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "restMinutes");
          final int _cursorIndexOfAtomizationScore = CursorUtil.getColumnIndexOrThrow(_cursor, "atomizationScore");
          final int _cursorIndexOfHookRetentionScore = CursorUtil.getColumnIndexOrThrow(_cursor, "hookRetentionScore");
          final int _cursorIndexOfStepsSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "stepsSummary");
          final int _cursorIndexOfLinkedTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "linkedTripId");
          final int _cursorIndexOfBiteScoreFeedback = CursorUtil.getColumnIndexOrThrow(_cursor, "biteScoreFeedback");
          final int _cursorIndexOfHitCount = CursorUtil.getColumnIndexOrThrow(_cursor, "hitCount");
          final int _cursorIndexOfUseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "useCount");
          final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
          final int _cursorIndexOfSyncReceiptId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncReceiptId");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedAt");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          // Pre-sizing to the row count avoids regrowing the list while reading.
          final List<BaitMixSessionEntity> _result = new ArrayList<BaitMixSessionEntity>(_cursor.getCount());
          // moveToNext starts before the first row, so each row is visited exactly once. With zero
          // rows the loop body never runs.
          while (_cursor.moveToNext()) {
            final BaitMixSessionEntity _item;
            final long _tmpId;
            // Primitive columns are read directly. A NULL in one of them would read as 0 rather
            // than raise an error.
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpTargetFish;
            if (_cursor.isNull(_cursorIndexOfTargetFish)) {
              _tmpTargetFish = null;
            } else {
              _tmpTargetFish = _cursor.getString(_cursorIndexOfTargetFish);
            }
            final String _tmpWaterTemp;
            if (_cursor.isNull(_cursorIndexOfWaterTemp)) {
              _tmpWaterTemp = null;
            } else {
              _tmpWaterTemp = _cursor.getString(_cursorIndexOfWaterTemp);
            }
            final String _tmpFlowSpeed;
            if (_cursor.isNull(_cursorIndexOfFlowSpeed)) {
              _tmpFlowSpeed = null;
            } else {
              _tmpFlowSpeed = _cursor.getString(_cursorIndexOfFlowSpeed);
            }
            final int _tmpBaseGrams;
            // Ints come back via getInt, matching how bindLong stored them.
            _tmpBaseGrams = _cursor.getInt(_cursorIndexOfBaseGrams);
            final int _tmpConditionerPct;
            _tmpConditionerPct = _cursor.getInt(_cursorIndexOfConditionerPct);
            final int _tmpGlutenPct;
            _tmpGlutenPct = _cursor.getInt(_cursorIndexOfGlutenPct);
            final double _tmpWaterRatio;
            _tmpWaterRatio = _cursor.getDouble(_cursorIndexOfWaterRatio);
            final double _tmpWaterMl;
            _tmpWaterMl = _cursor.getDouble(_cursorIndexOfWaterMl);
            final double _tmpTotalWetGrams;
            _tmpTotalWetGrams = _cursor.getDouble(_cursorIndexOfTotalWetGrams);
            final int _tmpRestMinutes;
            _tmpRestMinutes = _cursor.getInt(_cursorIndexOfRestMinutes);
            final int _tmpAtomizationScore;
            _tmpAtomizationScore = _cursor.getInt(_cursorIndexOfAtomizationScore);
            final int _tmpHookRetentionScore;
            _tmpHookRetentionScore = _cursor.getInt(_cursorIndexOfHookRetentionScore);
            final String _tmpStepsSummary;
            if (_cursor.isNull(_cursorIndexOfStepsSummary)) {
              _tmpStepsSummary = null;
            } else {
              _tmpStepsSummary = _cursor.getString(_cursorIndexOfStepsSummary);
            }
            // Read as a boxed Long so a NULL trip link stays null instead of becoming 0.
            final Long _tmpLinkedTripId;
            if (_cursor.isNull(_cursorIndexOfLinkedTripId)) {
              _tmpLinkedTripId = null;
            } else {
              _tmpLinkedTripId = _cursor.getLong(_cursorIndexOfLinkedTripId);
            }
            final int _tmpBiteScoreFeedback;
            _tmpBiteScoreFeedback = _cursor.getInt(_cursorIndexOfBiteScoreFeedback);
            final int _tmpHitCount;
            _tmpHitCount = _cursor.getInt(_cursorIndexOfHitCount);
            final int _tmpUseCount;
            _tmpUseCount = _cursor.getInt(_cursorIndexOfUseCount);
            final String _tmpSyncState;
            if (_cursor.isNull(_cursorIndexOfSyncState)) {
              _tmpSyncState = null;
            } else {
              _tmpSyncState = _cursor.getString(_cursorIndexOfSyncState);
            }
            final String _tmpSyncReceiptId;
            if (_cursor.isNull(_cursorIndexOfSyncReceiptId)) {
              _tmpSyncReceiptId = null;
            } else {
              _tmpSyncReceiptId = _cursor.getString(_cursorIndexOfSyncReceiptId);
            }
            final long _tmpSyncedAt;
            _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            // Constructor arguments follow the same field order as the bind indices 1 to 23.
            _item = new BaitMixSessionEntity(_tmpId,_tmpTitle,_tmpTargetFish,_tmpWaterTemp,_tmpFlowSpeed,_tmpBaseGrams,_tmpConditionerPct,_tmpGlutenPct,_tmpWaterRatio,_tmpWaterMl,_tmpTotalWetGrams,_tmpRestMinutes,_tmpAtomizationScore,_tmpHookRetentionScore,_tmpStepsSummary,_tmpLinkedTripId,_tmpBiteScoreFeedback,_tmpHitCount,_tmpUseCount,_tmpSyncState,_tmpSyncReceiptId,_tmpSyncedAt,_tmpCreatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the pooled query both happen even if mapping a row
          // throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Looks up one session by id and completes with null when no row matches.
  @Override
  public Object getById(final long id,
      final Continuation<? super BaitMixSessionEntity> $completion) {
    final String _sql = "SELECT * FROM bait_mix_sessions WHERE id = ?";
    // The pooled query is sized for one argument, the id bound just below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound before execute, on the calling thread, so the callable only runs the
    // prepared query.
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Marked @Nullable because a missing id produces null, not an exception.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<BaitMixSessionEntity>() {
      @Override
      @Nullable
      public BaitMixSessionEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfTargetFish = CursorUtil.getColumnIndexOrThrow(_cursor, "targetFish");
          final int _cursorIndexOfWaterTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "waterTemp");
          final int _cursorIndexOfFlowSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "flowSpeed");
          final int _cursorIndexOfBaseGrams = CursorUtil.getColumnIndexOrThrow(_cursor, "baseGrams");
          final int _cursorIndexOfConditionerPct = CursorUtil.getColumnIndexOrThrow(_cursor, "conditionerPct");
          final int _cursorIndexOfGlutenPct = CursorUtil.getColumnIndexOrThrow(_cursor, "glutenPct");
          final int _cursorIndexOfWaterRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "waterRatio");
          final int _cursorIndexOfWaterMl = CursorUtil.getColumnIndexOrThrow(_cursor, "waterMl");
          final int _cursorIndexOfTotalWetGrams = CursorUtil.getColumnIndexOrThrow(_cursor, "totalWetGrams");
          final int _cursorIndexOfRestMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "restMinutes");
          final int _cursorIndexOfAtomizationScore = CursorUtil.getColumnIndexOrThrow(_cursor, "atomizationScore");
          final int _cursorIndexOfHookRetentionScore = CursorUtil.getColumnIndexOrThrow(_cursor, "hookRetentionScore");
          final int _cursorIndexOfStepsSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "stepsSummary");
          final int _cursorIndexOfLinkedTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "linkedTripId");
          final int _cursorIndexOfBiteScoreFeedback = CursorUtil.getColumnIndexOrThrow(_cursor, "biteScoreFeedback");
          final int _cursorIndexOfHitCount = CursorUtil.getColumnIndexOrThrow(_cursor, "hitCount");
          final int _cursorIndexOfUseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "useCount");
          final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
          final int _cursorIndexOfSyncReceiptId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncReceiptId");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedAt");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final BaitMixSessionEntity _result;
          // Only the first row is read. Since id is the lookup key, at most one row is expected.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpTargetFish;
            if (_cursor.isNull(_cursorIndexOfTargetFish)) {
              _tmpTargetFish = null;
            } else {
              _tmpTargetFish = _cursor.getString(_cursorIndexOfTargetFish);
            }
            final String _tmpWaterTemp;
            if (_cursor.isNull(_cursorIndexOfWaterTemp)) {
              _tmpWaterTemp = null;
            } else {
              _tmpWaterTemp = _cursor.getString(_cursorIndexOfWaterTemp);
            }
            final String _tmpFlowSpeed;
            if (_cursor.isNull(_cursorIndexOfFlowSpeed)) {
              _tmpFlowSpeed = null;
            } else {
              _tmpFlowSpeed = _cursor.getString(_cursorIndexOfFlowSpeed);
            }
            final int _tmpBaseGrams;
            _tmpBaseGrams = _cursor.getInt(_cursorIndexOfBaseGrams);
            final int _tmpConditionerPct;
            _tmpConditionerPct = _cursor.getInt(_cursorIndexOfConditionerPct);
            final int _tmpGlutenPct;
            _tmpGlutenPct = _cursor.getInt(_cursorIndexOfGlutenPct);
            final double _tmpWaterRatio;
            _tmpWaterRatio = _cursor.getDouble(_cursorIndexOfWaterRatio);
            final double _tmpWaterMl;
            _tmpWaterMl = _cursor.getDouble(_cursorIndexOfWaterMl);
            final double _tmpTotalWetGrams;
            _tmpTotalWetGrams = _cursor.getDouble(_cursorIndexOfTotalWetGrams);
            final int _tmpRestMinutes;
            _tmpRestMinutes = _cursor.getInt(_cursorIndexOfRestMinutes);
            final int _tmpAtomizationScore;
            _tmpAtomizationScore = _cursor.getInt(_cursorIndexOfAtomizationScore);
            final int _tmpHookRetentionScore;
            _tmpHookRetentionScore = _cursor.getInt(_cursorIndexOfHookRetentionScore);
            final String _tmpStepsSummary;
            if (_cursor.isNull(_cursorIndexOfStepsSummary)) {
              _tmpStepsSummary = null;
            } else {
              _tmpStepsSummary = _cursor.getString(_cursorIndexOfStepsSummary);
            }
            final Long _tmpLinkedTripId;
            if (_cursor.isNull(_cursorIndexOfLinkedTripId)) {
              _tmpLinkedTripId = null;
            } else {
              _tmpLinkedTripId = _cursor.getLong(_cursorIndexOfLinkedTripId);
            }
            final int _tmpBiteScoreFeedback;
            _tmpBiteScoreFeedback = _cursor.getInt(_cursorIndexOfBiteScoreFeedback);
            final int _tmpHitCount;
            _tmpHitCount = _cursor.getInt(_cursorIndexOfHitCount);
            final int _tmpUseCount;
            _tmpUseCount = _cursor.getInt(_cursorIndexOfUseCount);
            final String _tmpSyncState;
            if (_cursor.isNull(_cursorIndexOfSyncState)) {
              _tmpSyncState = null;
            } else {
              _tmpSyncState = _cursor.getString(_cursorIndexOfSyncState);
            }
            final String _tmpSyncReceiptId;
            if (_cursor.isNull(_cursorIndexOfSyncReceiptId)) {
              _tmpSyncReceiptId = null;
            } else {
              _tmpSyncReceiptId = _cursor.getString(_cursorIndexOfSyncReceiptId);
            }
            final long _tmpSyncedAt;
            _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _result = new BaitMixSessionEntity(_tmpId,_tmpTitle,_tmpTargetFish,_tmpWaterTemp,_tmpFlowSpeed,_tmpBaseGrams,_tmpConditionerPct,_tmpGlutenPct,_tmpWaterRatio,_tmpWaterMl,_tmpTotalWetGrams,_tmpRestMinutes,_tmpAtomizationScore,_tmpHookRetentionScore,_tmpStepsSummary,_tmpLinkedTripId,_tmpBiteScoreFeedback,_tmpHitCount,_tmpUseCount,_tmpSyncState,_tmpSyncReceiptId,_tmpSyncedAt,_tmpCreatedAt);
          } else {
            // No matching row, for example an id of a deleted session, gives null.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns the number of stored sessions.
  @Override
  public Object count(final Continuation<? super Integer> $completion) {
    // COUNT(*) returns a single row, giving 0 for an empty table.
    final String _sql = "SELECT COUNT(*) FROM bait_mix_sessions";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // The first column of the only row holds the count. Null is returned only if no row or a
          // NULL value comes back.
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              // Read as int, so counts are limited to the int range.
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // The entity maps to SQLite with no custom type converters, so this list is always empty.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
