/*
 * Persists and reads DocumentData rows in the sessionMetaData table through Room. On write it
 * flattens each record's nested SessionData (its Threat, TimedData and UnTimedData parts) into
 * columns, and on read it rebuilds the nesting. Writes go through the insertion adapter or the
 * shared delete statement, each inside a database transaction, while loadAll and loadById repeat
 * the same row-decoding steps. One type-converter instance turns dates into strings and the
 * status, session-type and punishment enums into integers and back, so each pair must stay inverse
 * for rows to round-trip. The suspending methods hand their work to CoroutinesRoom with a
 * continuation, while deleteByIds runs on the calling thread.
 */
package com.jallaro.data.v2.data.database;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jallaro.data.v2.data.DocumentData;
import com.jallaro.data.v2.data.DocumentStatus;
import com.jallaro.data.v2.data.Punishment;
import com.jallaro.data.v2.data.SessionData;
import com.jallaro.data.v2.data.SessionType;
import com.jallaro.data.v2.data.Threat;
import com.jallaro.data.v2.data.TimedData;
import com.jallaro.data.v2.data.UnTimedData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SessionDAO_Impl implements SessionDAO {
  // Database every statement is compiled against and every transaction is opened on; the adapter
  // and the shared delete statement capture this same instance in the constructor.
  private final RoomDatabase __db;

  // Binds one DocumentData to the twelve-placeholder insert; insert and insertAll both write
  // through this one adapter.
  private final EntityInsertionAdapter<DocumentData> __insertionAdapterOfDocumentData;

  // Shared by the bind path and both decoding paths, so a value written through dateToString or a
  // ...ToOrdinal method is read back through its matching stringToDate or ordinalTo... method.
  private final TomatoTypeConverters __tomatoTypeConverters = new TomatoTypeConverters();

  // Reusable delete-by-id statement; every acquire must be paired with a release so the compiled
  // statement can be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public SessionDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDocumentData = new EntityInsertionAdapter<DocumentData>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes an insert whose id already exists overwrite that row instead of
        // failing, so insert also acts as an update keyed on id. The column order here fixes the
        // placeholder indexes 1 to 12 used in bind.
        return "INSERT OR REPLACE INTO `sessionMetaData` (`id`,`title`,`content`,`time`,`documentStatus`,`sessionType`,`idleTime`,`punishment`,`sessionCount`,`breakLength`,`sessionLength`,`wordLimit`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DocumentData entity) {
        // Null fields bind SQL NULL so the column stays empty rather than holding text.
        if (entity.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, entity.getId());
        }
        if (entity.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.getTitle());
        }
        if (entity.getContent() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.getContent());
        }
        // The Date is stored as whatever string dateToString yields; a null result leaves the time
        // column NULL, which SQLite sorts as smallest, so such rows come last in loadAll's
        // descending order.
        final String _tmp = __tomatoTypeConverters.dateToString(entity.getTime());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        // Unlike the other converted values, status is bound unconditionally as a long, so
        // whatever docStatusToOrdinal returns always lands in column 5.
        stmt.bindLong(5, __tomatoTypeConverters.docStatusToOrdinal(entity.getDocumentStatus()));
        final SessionData _tmpSessionData = entity.getSessionData();
        // Flattens the nested record: column 6 holds the session type, 7 and 8 the Threat, 9 to 11
        // the TimedData and 12 the UnTimedData. A present SessionData always writes a non-null
        // column 6, which lets the reader rebuild it even when all three parts are null.
        if (_tmpSessionData != null) {
          stmt.bindLong(6, __tomatoTypeConverters.sessionTypeToOrdinal(_tmpSessionData.getSessionType()));
          final Threat _tmpThreat = _tmpSessionData.getThreat();
          if (_tmpThreat != null) {
            stmt.bindLong(7, _tmpThreat.getIdleTime());
            stmt.bindLong(8, __tomatoTypeConverters.punishmentToOrdinal(_tmpThreat.getPunishment()));
          } else {
            stmt.bindNull(7);
            stmt.bindNull(8);
          }
          final TimedData _tmpTimedData = _tmpSessionData.getTimedData();
          if (_tmpTimedData != null) {
            stmt.bindLong(9, _tmpTimedData.getSessionCount());
            stmt.bindLong(10, _tmpTimedData.getBreakLength());
            stmt.bindLong(11, _tmpTimedData.getSessionLength());
          } else {
            stmt.bindNull(9);
            stmt.bindNull(10);
            stmt.bindNull(11);
          }
          final UnTimedData _tmpUnTimedData = _tmpSessionData.getUnTimedData();
          if (_tmpUnTimedData != null) {
            stmt.bindLong(12, _tmpUnTimedData.getWordLimit());
          } else {
            stmt.bindNull(12);
          }
        } else {
          // With no SessionData all seven flattened columns are NULL, exactly the pattern the
          // reader checks to return a null SessionData.
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
        }
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Bound to one id per use; a null id binds NULL, and since id = NULL is never true in SQL,
        // nothing is deleted.
        final String _query = "DELETE FROM sessionMetaData WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final DocumentData documentData,
      final Continuation<? super Unit> continuation) {
    // The true argument marks the work as transactional for CoroutinesRoom, and the callable also
    // brackets the write with begin and end so setTransactionSuccessful decides whether it
    // commits.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfDocumentData.insert(documentData);
          // If the adapter throws, this line is skipped and endTransaction rolls back, so a failed
          // write leaves the table unchanged.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertAll(final List<DocumentData> documentData,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole list is written in one transaction, so a failure on any row keeps none of
          // them; entries sharing an id leave a single row because of OR REPLACE.
          __insertionAdapterOfDocumentData.insert(documentData);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteById(final String id, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is bound before the transaction opens and must reach release in the
        // finally block below.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, id);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Released after endTransaction inside finally, so the statement is returned even when
          // the delete throws.
          __preparedStmtOfDeleteById.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Flow<List<DocumentData>> loadAll() {
    // Rows come newest first by the stored time value, which is the converter's string, not a
    // Date.
    final String _sql = "select * from sessionMetaData order by time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The flow watches sessionMetaData and reruns call whenever Room reports that table changed,
    // emitting a fresh list each time; false means the read does not run in a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"sessionMetaData"}, new Callable<List<DocumentData>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<DocumentData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per query, and a missing column throws
          // instead of reading the wrong index.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfDocumentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "documentStatus");
          final int _cursorIndexOfSessionType = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionType");
          final int _cursorIndexOfIdleTime = CursorUtil.getColumnIndexOrThrow(_cursor, "idleTime");
          final int _cursorIndexOfPunishment = CursorUtil.getColumnIndexOrThrow(_cursor, "punishment");
          final int _cursorIndexOfSessionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionCount");
          final int _cursorIndexOfBreakLength = CursorUtil.getColumnIndexOrThrow(_cursor, "breakLength");
          final int _cursorIndexOfSessionLength = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionLength");
          final int _cursorIndexOfWordLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "wordLimit");
          // The list is presized from the cursor count; an empty table yields an empty list, not
          // null.
          final List<DocumentData> _result = new ArrayList<DocumentData>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DocumentData _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            final Date _tmpTime;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfTime);
            _tmpTime = __tomatoTypeConverters.stringToDate(_tmp);
            final DocumentStatus _tmpDocumentStatus;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDocumentStatus);
            _tmpDocumentStatus = __tomatoTypeConverters.ordinalToDocStatus(_tmp_1);
            final SessionData _tmpSessionData;
            // SessionData is null only when all seven flattened columns are NULL, matching what
            // bind writes for a null SessionData. Example: a row with sessionType 1, idleTime and
            // punishment NULL, sessionCount 4, breakLength 5, sessionLength 25 and wordLimit NULL
            // becomes SessionData(type for 1, null Threat, TimedData(4, 5, 25), null UnTimedData).
            if (((_cursor.isNull(_cursorIndexOfSessionType)) && (_cursor.isNull(_cursorIndexOfIdleTime)) && (_cursor.isNull(_cursorIndexOfPunishment)) && (_cursor.isNull(_cursorIndexOfSessionCount)) && (_cursor.isNull(_cursorIndexOfBreakLength)) && (_cursor.isNull(_cursorIndexOfSessionLength)) && (_cursor.isNull(_cursorIndexOfWordLimit)))) {
              _tmpSessionData = null;
            } else {
              final SessionType _tmpSessionType;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfSessionType);
              _tmpSessionType = __tomatoTypeConverters.ordinalToSessionType(_tmp_2);
              final Threat _tmpThreat;
              // A Threat is rebuilt if either of its two columns holds a value, so a NULL column
              // beside a set one is still read through getLong or getInt.
              if (((_cursor.isNull(_cursorIndexOfIdleTime)) && (_cursor.isNull(_cursorIndexOfPunishment)))) {
                _tmpThreat = null;
              } else {
                final long _tmpIdleTime;
                _tmpIdleTime = _cursor.getLong(_cursorIndexOfIdleTime);
                final Punishment _tmpPunishment;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfPunishment);
                _tmpPunishment = __tomatoTypeConverters.ordinalToPunishment(_tmp_3);
                _tmpThreat = new Threat(_tmpIdleTime,_tmpPunishment);
              }
              final TimedData _tmpTimedData;
              // TimedData is rebuilt when any one of its three columns is set; all three must be
              // NULL for it to stay null.
              if (((_cursor.isNull(_cursorIndexOfSessionCount)) && (_cursor.isNull(_cursorIndexOfBreakLength)) && (_cursor.isNull(_cursorIndexOfSessionLength)))) {
                _tmpTimedData = null;
              } else {
                final int _tmpSessionCount;
                _tmpSessionCount = _cursor.getInt(_cursorIndexOfSessionCount);
                final int _tmpBreakLength;
                _tmpBreakLength = _cursor.getInt(_cursorIndexOfBreakLength);
                final long _tmpSessionLength;
                _tmpSessionLength = _cursor.getLong(_cursorIndexOfSessionLength);
                _tmpTimedData = new TimedData(_tmpSessionCount,_tmpBreakLength,_tmpSessionLength);
              }
              final UnTimedData _tmpUnTimedData;
              if (_cursor.isNull(_cursorIndexOfWordLimit)) {
                _tmpUnTimedData = null;
              } else {
                final int _tmpWordLimit;
                _tmpWordLimit = _cursor.getInt(_cursorIndexOfWordLimit);
                _tmpUnTimedData = new UnTimedData(_tmpWordLimit);
              }
              _tmpSessionData = new SessionData(_tmpSessionType,_tmpThreat,_tmpTimedData,_tmpUnTimedData);
            }
            _item = new DocumentData(_tmpId,_tmpTitle,_tmpContent,_tmpTime,_tmpDocumentStatus,_tmpSessionData);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor whether decoding finishes or throws, while the
          // query itself stays open for the next rerun.
          _cursor.close();
        }
      }
    });
  }

  @Override
  public Object loadById(final String id, final Continuation<? super DocumentData> continuation) {
    final String _sql = "select * from sessionMetaData WHERE id = ?";
    // Single-use query with one argument slot, bound before the callable runs; a null id binds
    // NULL and therefore matches no row.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // Unlike loadAll this runs once and suspends until the single result is ready.
    return CoroutinesRoom.execute(__db, false, new Callable<DocumentData>() {
      @Override
      public DocumentData call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfDocumentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "documentStatus");
          final int _cursorIndexOfSessionType = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionType");
          final int _cursorIndexOfIdleTime = CursorUtil.getColumnIndexOrThrow(_cursor, "idleTime");
          final int _cursorIndexOfPunishment = CursorUtil.getColumnIndexOrThrow(_cursor, "punishment");
          final int _cursorIndexOfSessionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionCount");
          final int _cursorIndexOfBreakLength = CursorUtil.getColumnIndexOrThrow(_cursor, "breakLength");
          final int _cursorIndexOfSessionLength = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionLength");
          final int _cursorIndexOfWordLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "wordLimit");
          final DocumentData _result;
          // Only the first row is decoded; a lookup with no matching row returns null to the
          // caller.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            final Date _tmpTime;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfTime);
            _tmpTime = __tomatoTypeConverters.stringToDate(_tmp);
            final DocumentStatus _tmpDocumentStatus;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDocumentStatus);
            _tmpDocumentStatus = __tomatoTypeConverters.ordinalToDocStatus(_tmp_1);
            final SessionData _tmpSessionData;
            // Same flattened-to-nested decoding as loadAll, so a change to the column layout must
            // be made here, in loadAll and in bind together.
            if (((_cursor.isNull(_cursorIndexOfSessionType)) && (_cursor.isNull(_cursorIndexOfIdleTime)) && (_cursor.isNull(_cursorIndexOfPunishment)) && (_cursor.isNull(_cursorIndexOfSessionCount)) && (_cursor.isNull(_cursorIndexOfBreakLength)) && (_cursor.isNull(_cursorIndexOfSessionLength)) && (_cursor.isNull(_cursorIndexOfWordLimit)))) {
              _tmpSessionData = null;
            } else {
              final SessionType _tmpSessionType;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfSessionType);
              _tmpSessionType = __tomatoTypeConverters.ordinalToSessionType(_tmp_2);
              final Threat _tmpThreat;
              if (((_cursor.isNull(_cursorIndexOfIdleTime)) && (_cursor.isNull(_cursorIndexOfPunishment)))) {
                _tmpThreat = null;
              } else {
                final long _tmpIdleTime;
                _tmpIdleTime = _cursor.getLong(_cursorIndexOfIdleTime);
                final Punishment _tmpPunishment;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfPunishment);
                _tmpPunishment = __tomatoTypeConverters.ordinalToPunishment(_tmp_3);
                _tmpThreat = new Threat(_tmpIdleTime,_tmpPunishment);
              }
              final TimedData _tmpTimedData;
              if (((_cursor.isNull(_cursorIndexOfSessionCount)) && (_cursor.isNull(_cursorIndexOfBreakLength)) && (_cursor.isNull(_cursorIndexOfSessionLength)))) {
                _tmpTimedData = null;
              } else {
                final int _tmpSessionCount;
                _tmpSessionCount = _cursor.getInt(_cursorIndexOfSessionCount);
                final int _tmpBreakLength;
                _tmpBreakLength = _cursor.getInt(_cursorIndexOfBreakLength);
                final long _tmpSessionLength;
                _tmpSessionLength = _cursor.getLong(_cursorIndexOfSessionLength);
                _tmpTimedData = new TimedData(_tmpSessionCount,_tmpBreakLength,_tmpSessionLength);
              }
              final UnTimedData _tmpUnTimedData;
              if (_cursor.isNull(_cursorIndexOfWordLimit)) {
                _tmpUnTimedData = null;
              } else {
                final int _tmpWordLimit;
                _tmpWordLimit = _cursor.getInt(_cursorIndexOfWordLimit);
                _tmpUnTimedData = new UnTimedData(_tmpWordLimit);
              }
              _tmpSessionData = new SessionData(_tmpSessionType,_tmpThreat,_tmpTimedData,_tmpUnTimedData);
            }
            _result = new DocumentData(_tmpId,_tmpTitle,_tmpContent,_tmpTime,_tmpDocumentStatus,_tmpSessionData);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Released after its only run, unlike loadAll's query, which lives as long as its
          // callable.
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public void deleteByIds(List<String> ids) {
    // Blocking call that runs on the caller's thread; the assertion fails if it is reached while a
    // suspending transaction is in progress.
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("delete from sessionMetaData where id in (");
    final int _inputSize = ids.size();
    // One placeholder per id, so three ids give "delete from sessionMetaData where id in (?,?,?)",
    // with arguments bound at indexes 1 to 3 in list order.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The SQL text changes with the list size, so the statement is compiled on each call instead
    // of being shared.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        // A null entry binds NULL, which in an IN list matches no row, so that slot deletes
        // nothing.
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      // All listed rows are removed in one transaction; ids with no row are simply not matched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
