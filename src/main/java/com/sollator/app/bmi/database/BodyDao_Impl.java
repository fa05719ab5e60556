/*
 * Stores, deletes and reads body-measurement rows of the `user_body` table through Room, mapping
 * each row to and from a BodyModel. Inserts and deletes go through two statement adapters that the
 * constructor builds, and each runs in its own transaction on the shared database. The two read
 * methods that return lists directly run their query on the calling thread and release the
 * statement before returning. The other reads return LiveData: the query runs again whenever
 * `user_body` changes, and the bound statement is kept until the callable is garbage-collected.
 * Every read maps the eleven columns in the same fixed order.
 */
package com.sollator.app.bmi.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sollator.app.bmi.model.BodyModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements BodyDao over one RoomDatabase. Every method resolves its result columns by name, so a
 * query only works if it returns the columns `id`, `user_id`, `weight`, `height`, `date_time`,
 * `created_at`, `total_month`, `bmi`, `note`, `image` and `dataSource`. If any one is missing, the
 * lookup throws before any row is read.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BodyDao_Impl implements BodyDao {
    // Database handle shared by both adapters and every query. Its transactions wrap the writes,
    // and its invalidation tracker drives the LiveData reads.
    private final RoomDatabase db;

    // Built once in the constructor and reused for every insert. It holds the INSERT text and the
    // rule that binds a BodyModel's fields to its eleven placeholders.
    private final EntityInsertionAdapter<BodyModel> __insertionAdapterOfBodyModel;

    // Built once in the constructor and reused for every delete. It matches rows by `id` alone, so
    // the other fields of the model it is given are ignored.
    private final EntityDeletionOrUpdateAdapter<BodyModel> __deletionAdapterOfBodyModel;

    // Only builds the two write adapters around the given database. No SQL runs here, because each
    // adapter compiles its statement only when it is first used.
    public BodyDao_Impl(RoomDatabase db) {
        this.db = db;
        this.__insertionAdapterOfBodyModel = new EntityInsertionAdapter<BodyModel>(db) {
            @Override
            public String createQuery() {
                // The column list and the placeholder positions must stay in step with the bind
                // indexes below: placeholder 1 is `id`, 2 is `user_id` and so on up to 11 for
                // `dataSource`. INSERT OR ABORT makes a constraint conflict, such as a duplicate
                // `id`, fail the statement with an exception. `nullif(?, 0)` turns an id of 0 into
                // NULL, so a new model with id 0 lets SQLite assign the key when `id` is the
                // integer primary key.
                return "INSERT OR ABORT INTO `user_body` (`id`,`user_id`,`weight`,`height`,`date_time`,`created_at`,`total_month`,`bmi`,`note`,`image`,`dataSource`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BodyModel value) {
                // The id is bound as is. An unsaved model carrying 0 becomes NULL through `nullif`
                // in the SQL above, while any other value is stored as the explicit key.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getUser());
                stmt.bindDouble(3, value.getWeight());
                stmt.bindLong(4, value.getHeight());
                // The text and boxed fields each take this null check, because binding a null
                // string or Long would fail. A null date, creation time, note, image or data
                // source is stored as SQL NULL instead.
                if (value.getDateTime() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getDateTime());
                }

                // The creation time is a boxed Long that may be null, unlike the primitive fields
                // around it. A null goes into the column as NULL, and the readers below map it
                // back to null.
                if (value.getCreateTime() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, value.getCreateTime());
                }
                // The month count is an int on the model and is widened to a long here, because
                // the statement has no int binder. Reads narrow it again with getInt.
                stmt.bindLong(7, value.getMonth());
                stmt.bindDouble(8, value.getBmi());
                if (value.getNote() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getNote());
                }

                if (value.getImage() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getImage());
                }
                if (value.getDataSource() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getDataSource());
                }
            }
        };
        // Deletes rows by primary key only. A model whose id matches no row deletes nothing and
        // raises no error, because the changed-row count is not checked here.
        this.__deletionAdapterOfBodyModel = new EntityDeletionOrUpdateAdapter<BodyModel>(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `user_body` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BodyModel value) {
                // Only placeholder 1 exists, so the id is the only field read from the model.
                stmt.bindLong(1, value.getId());
            }
        };
    }

    @Override
    public void deleteBody(BodyModel body) {
        // This is Room's check against blocking database calls made from a coroutine context
        // inherited from a suspending transaction. Calling this method that way throws before any
        // work is done.
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            __deletionAdapterOfBodyModel.handle(body);
            // Marking success before the finally block is what lets endTransaction commit. If
            // handle throws, this line is skipped and the transaction rolls back.
            db.setTransactionSuccessful();
        } finally {
            // Always ends the transaction, committing only if it was marked successful. Leaving it
            // open would hold the database lock for later callers on this connection.
            db.endTransaction();
        }
    }

    @Override
    public long insertBody(BodyModel body) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // Binds the model through the adapter's bind method and runs the INSERT. A conflict
            // under OR ABORT throws here, so the success mark below is skipped and the transaction
            // rolls back.
            long _result = __insertionAdapterOfBodyModel.insertAndReturnId(body);
            db.setTransactionSuccessful();
            // The value is returned from inside the try block, but the finally block still runs
            // first. The commit therefore happens before the caller receives the id.
            return _result;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public List<BodyModel> getBodiesByMonth(long userId, String month) {
        // `created_at` is divided by 1000 before 'unixepoch', so it holds epoch milliseconds. The
        // integer division drops the sub-second part, so 1500 ms becomes 1 second. The instant is
        // formatted in local time as four-digit year, dash, two-digit month, and that text must
        // equal `month` exactly. GROUP BY date_time returns one row per distinct `date_time`
        // value, so two entries sharing a date text come back as a single row.
        final String _sql = "SELECT * FROM user_body WHERE user_id = ? and strftime('%Y-%m', datetime(created_at/1000, 'unixepoch', 'localtime')) = ? group by date_time ORDER BY created_at ASC";
        // Takes a pooled statement with two argument slots. It is returned to the pool by release
        // in the finally block, after the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        // A null month binds NULL. In SQL a comparison with NULL is never true, so the query then
        // returns an empty list rather than failing.
        if (month == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, month);
        }
        db.assertNotSuspendingTransaction();
        // Runs the query directly on this thread. The false argument means the cursor is not
        // copied into memory first, so it must stay open until the loop below has read every row.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            // Column positions are looked up once, before the loop, and then reused for every row.
            // A renamed column makes the lookup throw instead of reading a wrong column.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
            final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
            final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "date_time");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
            final int _cursorIndexOfMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "total_month");
            final int _cursorIndexOfBmi = CursorUtil.getColumnIndexOrThrow(_cursor, "bmi");
            final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
            final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
            final int _cursorIndexOfDataSource = CursorUtil.getColumnIndexOrThrow(_cursor, "dataSource");
            // The capacity is sized from the row count, so the list does not grow while rows are
            // added. When no rows match, the list is empty but never null.
            final List<BodyModel> _result = new ArrayList<BodyModel>(_cursor.getCount());
            // Builds a new BodyModel for each row and copies the columns in the same order the
            // insert binds them. The list keeps the query's created_at ascending order.
            while (_cursor.moveToNext()) {
                final BodyModel _item;
                _item = new BodyModel();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpUser;
                _tmpUser = _cursor.getLong(_cursorIndexOfUser);
                _item.setUser(_tmpUser);
                final double _tmpWeight;
                _tmpWeight = _cursor.getDouble(_cursorIndexOfWeight);
                _item.setWeight(_tmpWeight);
                final long _tmpHeight;
                _tmpHeight = _cursor.getLong(_cursorIndexOfHeight);
                _item.setHeight(_tmpHeight);
                final String _tmpDateTime;
                _tmpDateTime = _cursor.getString(_cursorIndexOfDateTime);
                _item.setDateTime(_tmpDateTime);
                final Long _tmpCreateTime;
                // `created_at` is checked for NULL before reading, because getLong would turn a
                // NULL into 0. Keeping null here matches how the insert writes a missing creation
                // time.
                if (_cursor.isNull(_cursorIndexOfCreateTime)) {
                    _tmpCreateTime = null;
                } else {
                    _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                }
                _item.setCreateTime(_tmpCreateTime);
                final int _tmpMonth;
                _tmpMonth = _cursor.getInt(_cursorIndexOfMonth);
                _item.setMonth(_tmpMonth);
                final double _tmpBmi;
                _tmpBmi = _cursor.getDouble(_cursorIndexOfBmi);
                _item.setBmi(_tmpBmi);
                final String _tmpNote;
                // Text columns are read with getString, which returns null for a NULL column.
                // Notes, images and data sources that were stored as null therefore come back as
                // null without a separate check.
                _tmpNote = _cursor.getString(_cursorIndexOfNote);
                _item.setNote(_tmpNote);
                final String _tmpImage;
                _tmpImage = _cursor.getString(_cursorIndexOfImage);
                _item.setImage(_tmpImage);
                final String _tmpDataSource;
                _tmpDataSource = _cursor.getString(_cursorIndexOfDataSource);
                _item.setDataSource(_tmpDataSource);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the statement is released. This block runs even when a
            // column lookup throws, so neither the cursor nor the pooled statement is leaked.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<List<BodyModel>> getBodiesByDay(long userId, String dateTime) {
        // The match on `date_time` is exact string equality, so the caller must pass the value in
        // the same format that was stored on insert. A differently formatted date matches nothing.
        final String _sql = "SELECT * FROM user_body where user_id = ? and date_time = ? order by created_at asc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        // A null dateTime binds NULL. Since `date_time = NULL` is never true, the LiveData then
        // emits an empty list.
        if (dateTime == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, dateTime);
        }
        // The LiveData watches the `user_body` table. The false argument means the query does not
        // run inside a transaction. Room runs call() off the main thread while the LiveData is
        // observed, and runs it again after each change to that table.
        return db.getInvalidationTracker().createLiveData(new String[]{"user_body"}, false, new Callable<List<BodyModel>>() {
            @Override
            public List<BodyModel> call() {
                // The same bound statement is run again on every refresh, so its arguments stay
                // fixed at the values bound when this method was called.
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
                    final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
                    final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
                    final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "date_time");
                    final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
                    final int _cursorIndexOfMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "total_month");
                    final int _cursorIndexOfBmi = CursorUtil.getColumnIndexOrThrow(_cursor, "bmi");
                    final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
                    final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
                    final int _cursorIndexOfDataSource = CursorUtil.getColumnIndexOrThrow(_cursor, "dataSource");
                    // Each refresh builds a fresh list, so observers receive a new list object
                    // rather than an updated old one.
                    final List<BodyModel> _result = new ArrayList<BodyModel>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final BodyModel _item;
                        _item = new BodyModel();
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final long _tmpUser;
                        _tmpUser = _cursor.getLong(_cursorIndexOfUser);
                        _item.setUser(_tmpUser);
                        final double _tmpWeight;
                        _tmpWeight = _cursor.getDouble(_cursorIndexOfWeight);
                        _item.setWeight(_tmpWeight);
                        final long _tmpHeight;
                        _tmpHeight = _cursor.getLong(_cursorIndexOfHeight);
                        _item.setHeight(_tmpHeight);
                        final String _tmpDateTime;
                        _tmpDateTime = _cursor.getString(_cursorIndexOfDateTime);
                        _item.setDateTime(_tmpDateTime);
                        final Long _tmpCreateTime;
                        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
                            _tmpCreateTime = null;
                        } else {
                            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                        }
                        _item.setCreateTime(_tmpCreateTime);
                        final int _tmpMonth;
                        _tmpMonth = _cursor.getInt(_cursorIndexOfMonth);
                        _item.setMonth(_tmpMonth);
                        final double _tmpBmi;
                        _tmpBmi = _cursor.getDouble(_cursorIndexOfBmi);
                        _item.setBmi(_tmpBmi);
                        final String _tmpNote;
                        _tmpNote = _cursor.getString(_cursorIndexOfNote);
                        _item.setNote(_tmpNote);
                        final String _tmpImage;
                        _tmpImage = _cursor.getString(_cursorIndexOfImage);
                        _item.setImage(_tmpImage);
                        final String _tmpDataSource;
                        _tmpDataSource = _cursor.getString(_cursorIndexOfDataSource);
                        _item.setDataSource(_tmpDataSource);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed after each run. The statement must survive,
                    // because the next invalidation runs call() again with it.
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public LiveData<BodyModel> getBodyAtTime(long userId, long time) {
        // The comparison is strict. With rows at 100, 200 and 300 and a time of 300, the result is
        // the row at 200, and a time of 100 yields no row. Sorting descending with LIMIT 1 keeps
        // only the newest of the earlier rows.
        final String _sql = "SELECT * FROM user_body where user_id = ? and created_at < ? order by created_at desc limit 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, time);
        return db.getInvalidationTracker().createLiveData(new String[]{"user_body"}, false, new Callable<BodyModel>() {
            @Override
            public BodyModel call() {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
                    final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
                    final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
                    final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "date_time");
                    final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
                    final int _cursorIndexOfMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "total_month");
                    final int _cursorIndexOfBmi = CursorUtil.getColumnIndexOrThrow(_cursor, "bmi");
                    final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
                    final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
                    final int _cursorIndexOfDataSource = CursorUtil.getColumnIndexOrThrow(_cursor, "dataSource");
                    final BodyModel _result;
                    // The query returns at most one row, so only the first row is read. An empty
                    // result skips the mapping and produces null.
                    if (_cursor.moveToFirst()) {
                        _result = new BodyModel();
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _result.setId(_tmpId);
                        final long _tmpUser;
                        _tmpUser = _cursor.getLong(_cursorIndexOfUser);
                        _result.setUser(_tmpUser);
                        final double _tmpWeight;
                        _tmpWeight = _cursor.getDouble(_cursorIndexOfWeight);
                        _result.setWeight(_tmpWeight);
                        final long _tmpHeight;
                        _tmpHeight = _cursor.getLong(_cursorIndexOfHeight);
                        _result.setHeight(_tmpHeight);
                        final String _tmpDateTime;
                        _tmpDateTime = _cursor.getString(_cursorIndexOfDateTime);
                        _result.setDateTime(_tmpDateTime);
                        final Long _tmpCreateTime;
                        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
                            _tmpCreateTime = null;
                        } else {
                            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                        }
                        _result.setCreateTime(_tmpCreateTime);
                        final int _tmpMonth;
                        _tmpMonth = _cursor.getInt(_cursorIndexOfMonth);
                        _result.setMonth(_tmpMonth);
                        final double _tmpBmi;
                        _tmpBmi = _cursor.getDouble(_cursorIndexOfBmi);
                        _result.setBmi(_tmpBmi);
                        final String _tmpNote;
                        _tmpNote = _cursor.getString(_cursorIndexOfNote);
                        _result.setNote(_tmpNote);
                        final String _tmpImage;
                        _tmpImage = _cursor.getString(_cursorIndexOfImage);
                        _result.setImage(_tmpImage);
                        final String _tmpDataSource;
                        _tmpDataSource = _cursor.getString(_cursorIndexOfDataSource);
                        _result.setDataSource(_tmpDataSource);
                    } else {
                        // Null is a normal value for this LiveData, so observers must check for it
                        // before reading the model's fields.
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                // The statement stays bound to this user and time for the LiveData's whole life.
                // It is released only when the callable is collected.
                _statement.release();
            }
        });
    }

    @Override
    public LiveData<BodyModel> getHeaviestBody(long userId) {
        // Only one argument slot exists, the user id. The whole table is filtered and sorted again
        // each time `user_body` changes.
        final String _sql = "SELECT * FROM user_body where user_id = ? ORDER BY weight desc limit 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        return db.getInvalidationTracker().createLiveData(new String[]{"user_body"}, false, new Callable<BodyModel>() {
            @Override
            public BodyModel call() {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
                    final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
                    final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
                    final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "date_time");
                    final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
                    final int _cursorIndexOfMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "total_month");
                    final int _cursorIndexOfBmi = CursorUtil.getColumnIndexOrThrow(_cursor, "bmi");
                    final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
                    final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
                    final int _cursorIndexOfDataSource = CursorUtil.getColumnIndexOrThrow(_cursor, "dataSource");
                    final BodyModel _result;
                    // A user without rows produces an empty cursor, so moveToFirst fails and null
                    // is emitted instead of a model.
                    if (_cursor.moveToFirst()) {
                        _result = new BodyModel();
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _result.setId(_tmpId);
                        final long _tmpUser;
                        _tmpUser = _cursor.getLong(_cursorIndexOfUser);
                        _result.setUser(_tmpUser);
                        final double _tmpWeight;
                        _tmpWeight = _cursor.getDouble(_cursorIndexOfWeight);
                        _result.setWeight(_tmpWeight);
                        final long _tmpHeight;
                        _tmpHeight = _cursor.getLong(_cursorIndexOfHeight);
                        _result.setHeight(_tmpHeight);
                        final String _tmpDateTime;
                        _tmpDateTime = _cursor.getString(_cursorIndexOfDateTime);
                        _result.setDateTime(_tmpDateTime);
                        final Long _tmpCreateTime;
                        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
                            _tmpCreateTime = null;
                        } else {
                            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                        }
                        _result.setCreateTime(_tmpCreateTime);
                        final int _tmpMonth;
                        _tmpMonth = _cursor.getInt(_cursorIndexOfMonth);
                        _result.setMonth(_tmpMonth);
                        final double _tmpBmi;
                        _tmpBmi = _cursor.getDouble(_cursorIndexOfBmi);
                        _result.setBmi(_tmpBmi);
                        final String _tmpNote;
                        _tmpNote = _cursor.getString(_cursorIndexOfNote);
                        _result.setNote(_tmpNote);
                        final String _tmpImage;
                        _tmpImage = _cursor.getString(_cursorIndexOfImage);
                        _result.setImage(_tmpImage);
                        final String _tmpDataSource;
                        _tmpDataSource = _cursor.getString(_cursorIndexOfDataSource);
                        _result.setDataSource(_tmpDataSource);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public LiveData<BodyModel> getLightestBody(long userId) {
        // The ascending sort with LIMIT 1 keeps the smallest weight. For weights of 70.5, 68.2 and
        // 72.0, the row with 68.2 is emitted.
        final String _sql = "SELECT * FROM user_body where user_id = ? ORDER BY weight asc limit 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        return db.getInvalidationTracker().createLiveData(new String[]{"user_body"}, false, new Callable<BodyModel>() {
            @Override
            public BodyModel call() {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
                    final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
                    final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
                    final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "date_time");
                    final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
                    final int _cursorIndexOfMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "total_month");
                    final int _cursorIndexOfBmi = CursorUtil.getColumnIndexOrThrow(_cursor, "bmi");
                    final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
                    final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
                    final int _cursorIndexOfDataSource = CursorUtil.getColumnIndexOrThrow(_cursor, "dataSource");
                    final BodyModel _result;
                    // One row at most, so moveToFirst either maps that row or leaves the result
                    // null for a user without rows.
                    if (_cursor.moveToFirst()) {
                        _result = new BodyModel();
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _result.setId(_tmpId);
                        final long _tmpUser;
                        _tmpUser = _cursor.getLong(_cursorIndexOfUser);
                        _result.setUser(_tmpUser);
                        final double _tmpWeight;
                        _tmpWeight = _cursor.getDouble(_cursorIndexOfWeight);
                        _result.setWeight(_tmpWeight);
                        final long _tmpHeight;
                        _tmpHeight = _cursor.getLong(_cursorIndexOfHeight);
                        _result.setHeight(_tmpHeight);
                        final String _tmpDateTime;
                        _tmpDateTime = _cursor.getString(_cursorIndexOfDateTime);
                        _result.setDateTime(_tmpDateTime);
                        final Long _tmpCreateTime;
                        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
                            _tmpCreateTime = null;
                        } else {
                            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                        }
                        _result.setCreateTime(_tmpCreateTime);
                        final int _tmpMonth;
                        _tmpMonth = _cursor.getInt(_cursorIndexOfMonth);
                        _result.setMonth(_tmpMonth);
                        final double _tmpBmi;
                        _tmpBmi = _cursor.getDouble(_cursorIndexOfBmi);
                        _result.setBmi(_tmpBmi);
                        final String _tmpNote;
                        _tmpNote = _cursor.getString(_cursorIndexOfNote);
                        _result.setNote(_tmpNote);
                        final String _tmpImage;
                        _tmpImage = _cursor.getString(_cursorIndexOfImage);
                        _result.setImage(_tmpImage);
                        final String _tmpDataSource;
                        _tmpDataSource = _cursor.getString(_cursorIndexOfDataSource);
                        _result.setDataSource(_tmpDataSource);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public LiveData<List<BodyModel>> getBodiesPage(int startPos, int limit) {
        // There is no user filter here, so rows of all users appear. `note != ''` is NULL, not
        // true, when note is NULL, so a row passes only if at least one of note or image is
        // non-NULL and non-empty. For example, a note of NULL with an image of "x" is kept, while
        // NULL and '' is dropped.
        final String _sql = "SELECT * FROM user_body where note != '' or image != '' order by created_at desc limit ?,?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // SQLite reads `LIMIT a,b` as offset a and count b, so the offset is bound first. With
        // startPos 20 and limit 10, the page holds the 21st to 30th newest matching rows.
        _statement.bindLong(_argIndex, startPos);
        _argIndex = 2;
        _statement.bindLong(_argIndex, limit);
        return db.getInvalidationTracker().createLiveData(new String[]{"user_body"}, false, new Callable<List<BodyModel>>() {
            @Override
            public List<BodyModel> call() {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
                    final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
                    final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
                    final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "date_time");
                    final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
                    final int _cursorIndexOfMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "total_month");
                    final int _cursorIndexOfBmi = CursorUtil.getColumnIndexOrThrow(_cursor, "bmi");
                    final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
                    final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
                    final int _cursorIndexOfDataSource = CursorUtil.getColumnIndexOrThrow(_cursor, "dataSource");
                    // A page past the end produces an empty list, not null, which callers can
                    // treat as having no more rows.
                    final List<BodyModel> _result = new ArrayList<BodyModel>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final BodyModel _item;
                        _item = new BodyModel();
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final long _tmpUser;
                        _tmpUser = _cursor.getLong(_cursorIndexOfUser);
                        _item.setUser(_tmpUser);
                        final double _tmpWeight;
                        _tmpWeight = _cursor.getDouble(_cursorIndexOfWeight);
                        _item.setWeight(_tmpWeight);
                        final long _tmpHeight;
                        _tmpHeight = _cursor.getLong(_cursorIndexOfHeight);
                        _item.setHeight(_tmpHeight);
                        final String _tmpDateTime;
                        _tmpDateTime = _cursor.getString(_cursorIndexOfDateTime);
                        _item.setDateTime(_tmpDateTime);
                        final Long _tmpCreateTime;
                        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
                            _tmpCreateTime = null;
                        } else {
                            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                        }
                        _item.setCreateTime(_tmpCreateTime);
                        final int _tmpMonth;
                        _tmpMonth = _cursor.getInt(_cursorIndexOfMonth);
                        _item.setMonth(_tmpMonth);
                        final double _tmpBmi;
                        _tmpBmi = _cursor.getDouble(_cursorIndexOfBmi);
                        _item.setBmi(_tmpBmi);
                        final String _tmpNote;
                        _tmpNote = _cursor.getString(_cursorIndexOfNote);
                        _item.setNote(_tmpNote);
                        final String _tmpImage;
                        _tmpImage = _cursor.getString(_cursorIndexOfImage);
                        _item.setImage(_tmpImage);
                        final String _tmpDataSource;
                        _tmpDataSource = _cursor.getString(_cursorIndexOfDataSource);
                        _item.setDataSource(_tmpDataSource);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public List<BodyModel> getBodiesByYear(long userId, String year) {
        // The year filter formats `created_at` milliseconds in local time as four-digit year text,
        // compared to `year`. The grouping key is year-month text built from the same instant but
        // without the 'localtime' modifier. The added `avg(...) as` columns reuse the names
        // weight, height and bmi, so the result set holds each of those names twice alongside the
        // bare columns from `SELECT *`.
        final String _sql = "SELECT *,avg(weight) as weight,avg(height) as height, avg(bmi) as bmi FROM user_body WHERE user_id = ? and strftime('%Y', datetime(created_at/1000, 'unixepoch', 'localtime')) = ? group by strftime('%Y-%m', datetime(created_at/1000, 'unixepoch')) ORDER BY created_at ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        // A null year binds NULL, which no year text equals, so the result is an empty list.
        if (year == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, year);
        }
        // Same guard as the other blocking reads. This method must not be called from a coroutine
        // context inherited from a suspending transaction.
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
            final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
            final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "date_time");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
            final int _cursorIndexOfMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "total_month");
            final int _cursorIndexOfBmi = CursorUtil.getColumnIndexOrThrow(_cursor, "bmi");
            final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
            final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
            final int _cursorIndexOfDataSource = CursorUtil.getColumnIndexOrThrow(_cursor, "dataSource");
            // These three lookups use the same names as the lookups for the plain weight, height
            // and bmi columns. Which of the two same-named columns each index points at depends on
            // how the cursor resolves duplicate names.
            final int _cursorIndexOfWeight_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
            final int _cursorIndexOfHeight_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
            final int _cursorIndexOfBmi_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "bmi");
            // Each result row stands for one month of the requested year, so a year with entries
            // in three months yields three models.
            final List<BodyModel> _result = new ArrayList<BodyModel>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final BodyModel _item;
                _item = new BodyModel();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpUser;
                _tmpUser = _cursor.getLong(_cursorIndexOfUser);
                _item.setUser(_tmpUser);
                final double _tmpWeight;
                _tmpWeight = _cursor.getDouble(_cursorIndexOfWeight);
                _item.setWeight(_tmpWeight);
                final long _tmpHeight;
                // Height is read with getLong, so only its whole-number part reaches the model,
                // both here and in the second read below.
                _tmpHeight = _cursor.getLong(_cursorIndexOfHeight);
                _item.setHeight(_tmpHeight);
                final String _tmpDateTime;
                _tmpDateTime = _cursor.getString(_cursorIndexOfDateTime);
                _item.setDateTime(_tmpDateTime);
                final Long _tmpCreateTime;
                if (_cursor.isNull(_cursorIndexOfCreateTime)) {
                    _tmpCreateTime = null;
                } else {
                    _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                }
                _item.setCreateTime(_tmpCreateTime);
                final int _tmpMonth;
                _tmpMonth = _cursor.getInt(_cursorIndexOfMonth);
                _item.setMonth(_tmpMonth);
                final double _tmpBmi;
                _tmpBmi = _cursor.getDouble(_cursorIndexOfBmi);
                _item.setBmi(_tmpBmi);
                final String _tmpNote;
                _tmpNote = _cursor.getString(_cursorIndexOfNote);
                _item.setNote(_tmpNote);
                final String _tmpImage;
                _tmpImage = _cursor.getString(_cursorIndexOfImage);
                _item.setImage(_tmpImage);
                final String _tmpDataSource;
                _tmpDataSource = _cursor.getString(_cursorIndexOfDataSource);
                _item.setDataSource(_tmpDataSource);
                // The averaged columns are applied last and replace the single-row values
                final double _tmpWeight_1;
                // The second set of weight, height and bmi reads runs after the bare column reads,
                // so these values end up on the model.
                _tmpWeight_1 = _cursor.getDouble(_cursorIndexOfWeight_1);
                _item.setWeight(_tmpWeight_1);
                final long _tmpHeight_1;
                _tmpHeight_1 = _cursor.getLong(_cursorIndexOfHeight_1);
                _item.setHeight(_tmpHeight_1);
                final double _tmpBmi_1;
                _tmpBmi_1 = _cursor.getDouble(_cursorIndexOfBmi_1);
                _item.setBmi(_tmpBmi_1);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // Closing the cursor first and then releasing the statement returns both resources
            // even when mapping throws partway through the rows.
            _statement.release();
        }
    }

    @Override
    public LiveData<List<BodyModel>> getBodiesPageByUser(long userId, int startPos, int limit) {
        // It is filtered by user, unlike the cross-user note and image page, and has no condition
        // on note or image. The first placeholder is the user id, followed by the offset and the
        // count of `LIMIT ?,?`.
        final String _sql = "SELECT * FROM user_body where user_id = ? order by created_at desc limit ?,?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, startPos);
        _argIndex = 3;
        // Argument 3 is the page size. For example, startPos 0 with limit 15 yields that user's 15
        // newest rows, or fewer if fewer exist.
        _statement.bindLong(_argIndex, limit);
        return db.getInvalidationTracker().createLiveData(new String[]{"user_body"}, false, new Callable<List<BodyModel>>() {
            @Override
            public List<BodyModel> call() {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
                    final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
                    final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
                    final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "date_time");
                    final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
                    final int _cursorIndexOfMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "total_month");
                    final int _cursorIndexOfBmi = CursorUtil.getColumnIndexOrThrow(_cursor, "bmi");
                    final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
                    final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
                    final int _cursorIndexOfDataSource = CursorUtil.getColumnIndexOrThrow(_cursor, "dataSource");
                    // A page beyond the user's last row is empty rather than null, which a pager
                    // can use to stop requesting.
                    final List<BodyModel> _result = new ArrayList<BodyModel>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final BodyModel _item;
                        _item = new BodyModel();
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final long _tmpUser;
                        _tmpUser = _cursor.getLong(_cursorIndexOfUser);
                        _item.setUser(_tmpUser);
                        final double _tmpWeight;
                        _tmpWeight = _cursor.getDouble(_cursorIndexOfWeight);
                        _item.setWeight(_tmpWeight);
                        final long _tmpHeight;
                        _tmpHeight = _cursor.getLong(_cursorIndexOfHeight);
                        _item.setHeight(_tmpHeight);
                        final String _tmpDateTime;
                        _tmpDateTime = _cursor.getString(_cursorIndexOfDateTime);
                        _item.setDateTime(_tmpDateTime);
                        final Long _tmpCreateTime;
                        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
                            _tmpCreateTime = null;
                        } else {
                            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                        }
                        _item.setCreateTime(_tmpCreateTime);
                        final int _tmpMonth;
                        _tmpMonth = _cursor.getInt(_cursorIndexOfMonth);
                        _item.setMonth(_tmpMonth);
                        final double _tmpBmi;
                        _tmpBmi = _cursor.getDouble(_cursorIndexOfBmi);
                        _item.setBmi(_tmpBmi);
                        final String _tmpNote;
                        _tmpNote = _cursor.getString(_cursorIndexOfNote);
                        _item.setNote(_tmpNote);
                        final String _tmpImage;
                        _tmpImage = _cursor.getString(_cursorIndexOfImage);
                        _item.setImage(_tmpImage);
                        final String _tmpDataSource;
                        _tmpDataSource = _cursor.getString(_cursorIndexOfDataSource);
                        _item.setDataSource(_tmpDataSource);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed, because the same statement serves every later
                    // refresh of this page.
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }
}
