/*
 * Stores and reads PeopleModel records in the `people` table of a Room database. Writes go through
 * three entity adapters (insert, delete by id, full update by id) and three reusable
 * single-statement updates for body stats, target and shown image. Each write runs inside a
 * transaction it opens and ends itself. Single-row reads bind a pooled RoomSQLiteQuery, copy each
 * column of the first row into a new PeopleModel, and then close the cursor and release the query.
 * getAllPeople instead returns LiveData that reruns its query whenever the invalidation tracker
 * reports a change to `people`.
 */
package com.sollator.app.bmi.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sollator.app.bmi.model.PeopleModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PeopleDao_Impl implements PeopleDao {
  // The one database that every adapter and shared statement below is built on. Every public
  // method checks its transaction state and opens its transactions here.
  private final RoomDatabase __db;

  // Used only by insertPerson. It binds all twelve columns, including id, in the same order as the
  // column list of its INSERT.
  private final EntityInsertionAdapter<PeopleModel> __insertionAdapterOfPeopleModel;

  // Used only by deletePerson. It binds just the id of the model passed in.
  private final EntityDeletionOrUpdateAdapter<PeopleModel> __deletionAdapterOfPeopleModel;

  // Used only by updatePerson. It rewrites every column of the row whose id matches the model's
  // id.
  private final EntityDeletionOrUpdateAdapter<PeopleModel> __updateAdapterOfPeopleModel;

  // Shared statements are acquired before binding and released in a finally block, so one compiled
  // statement can be reused across calls. A statement that is never released stays marked as in
  // use, and the next call compiles a fresh one.
  private final SharedSQLiteStatement __preparedStmtOfUpdateBody;

  private final SharedSQLiteStatement __preparedStmtOfUpdatePeopleTarget;

  private final SharedSQLiteStatement __preparedStmtOfUpdatePeopleImage;

  public PeopleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPeopleModel = new EntityInsertionAdapter<PeopleModel>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 12 follow the column list, so every bind index below must keep that
        // order. OR ABORT makes a conflicting insert, such as a duplicate id, fail with an
        // exception that leaves insertPerson without a returned id.
        return "INSERT OR ABORT INTO `people` (`id`,`name`,`sex`,`age`,`head_img`,`birthday`,`weight`,`target`,`height`,`bmi`,`last_update`,`show_image`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PeopleModel value) {
        // A null id is bound as SQL NULL rather than as a number. insertPerson reports whatever
        // row id this insert produces.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        // Sex, age, weight, target, height, bmi and lastUpdate are bound with no null branch. Only
        // id, name, headImg, birthday and showImage can be written as NULL.
        stmt.bindLong(3, value.getSex());
        stmt.bindLong(4, value.getAge());
        if (value.getHeadImg() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getHeadImg());
        }
        if (value.getBirthday() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBirthday());
        }
        stmt.bindDouble(7, value.getWeight());
        stmt.bindDouble(8, value.getTarget());
        stmt.bindLong(9, value.getHeight());
        stmt.bindDouble(10, value.getBmi());
        stmt.bindLong(11, value.getLastUpdate());
        if (value.getShowImage() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getShowImage());
        }
      }
    };
    this.__deletionAdapterOfPeopleModel = new EntityDeletionOrUpdateAdapter<PeopleModel>(__db) {
      @Override
      public String createQuery() {
        // Only the id decides which row goes; the other fields of the model are ignored. A null id
        // binds NULL, and `id = NULL` is never true in SQL, so such a call deletes nothing.
        return "DELETE FROM `people` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PeopleModel value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfPeopleModel = new EntityDeletionOrUpdateAdapter<PeopleModel>(__db) {
      @Override
      public String createQuery() {
        // Overwrites all twelve columns of the row picked by the thirteenth placeholder. A model
        // whose id matches no row changes nothing, and this does not raise an error.
        return "UPDATE OR ABORT `people` SET `id` = ?,`name` = ?,`sex` = ?,`age` = ?,`head_img` = ?,`birthday` = ?,`weight` = ?,`target` = ?,`height` = ?,`bmi` = ?,`last_update` = ?,`show_image` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PeopleModel value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getSex());
        stmt.bindLong(4, value.getAge());
        if (value.getHeadImg() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getHeadImg());
        }
        if (value.getBirthday() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBirthday());
        }
        stmt.bindDouble(7, value.getWeight());
        stmt.bindDouble(8, value.getTarget());
        stmt.bindLong(9, value.getHeight());
        stmt.bindDouble(10, value.getBmi());
        stmt.bindLong(11, value.getLastUpdate());
        if (value.getShowImage() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getShowImage());
        }
        // The WHERE id is bound from the same getter as the SET id, so the row keeps its key while
        // every other column is replaced.
        if (value.getId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getId());
        }
      }
    };
    this.__preparedStmtOfUpdateBody = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Changes only these four columns and leaves name, target, images and the rest untouched.
        // Bind order in updatePersonStats must be weight, height, bmi, last_update and then id.
        final String _query = "UPDATE people SET weight = ?, height = ?, bmi = ?, last_update =? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePeopleTarget = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE people SET target = ? where id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePeopleImage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE people SET show_image = ? where id = ?";
        return _query;
      }
    };
  }

  @Override
  public void updatePersonStats(long id, double weight, long height, double bmi,
      long lastUpdate) {
    // Guards this blocking call against being made from within a suspending transaction on this
    // database.
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before binding and released in the finally block below. The
    // release runs even when the update throws, so the shared statement is always handed back.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateBody.acquire();
    int _argIndex = 1;
    _stmt.bindDouble(_argIndex, weight);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, height);
    _argIndex = 3;
    _stmt.bindDouble(_argIndex, bmi);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, lastUpdate);
    _argIndex = 5;
    _stmt.bindLong(_argIndex, id);
    // Binding happens outside the transaction. If the update throws, endTransaction runs without
    // setTransactionSuccessful, so the change is rolled back.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateBody.release(_stmt);
    }
  }

  @Override
  public LiveData<List<PeopleModel>> getAllPeople() {
    final String _sql = "SELECT * FROM people";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query object is acquired once and reused for every rerun of the callable. Passing false
    // means each rerun is not wrapped in a transaction, and the single observed table is `people`.
    return __db.getInvalidationTracker().createLiveData(new String[]{"people"}, false, new Callable<List<PeopleModel>>() {
      @Override
      public List<PeopleModel> call() {
        // Runs on each invalidation while the LiveData is observed, so every change to `people`
        // produces a freshly built list.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are resolved once per query rather than once per row. A missing
          // column throws here before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
          final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
          final int _cursorIndexOfHeadImg = CursorUtil.getColumnIndexOrThrow(_cursor, "head_img");
          final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "target");
          final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
          final int _cursorIndexOfBmi = CursorUtil.getColumnIndexOrThrow(_cursor, "bmi");
          final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update");
          final int _cursorIndexOfShowImage = CursorUtil.getColumnIndexOrThrow(_cursor, "show_image");
          // Presized to the row count. An empty table yields an empty list, never null.
          final List<PeopleModel> _result = new ArrayList<PeopleModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PeopleModel _item;
            _item = new PeopleModel();
            final Long _tmpId;
            // Only id goes through an isNull check, so a NULL id reaches the model as a null Long
            // instead of a number.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final int _tmpSex;
            _tmpSex = _cursor.getInt(_cursorIndexOfSex);
            _item.setSex(_tmpSex);
            final int _tmpAge;
            _tmpAge = _cursor.getInt(_cursorIndexOfAge);
            _item.setAge(_tmpAge);
            final String _tmpHeadImg;
            _tmpHeadImg = _cursor.getString(_cursorIndexOfHeadImg);
            _item.setHeadImg(_tmpHeadImg);
            final String _tmpBirthday;
            _tmpBirthday = _cursor.getString(_cursorIndexOfBirthday);
            _item.setBirthday(_tmpBirthday);
            final double _tmpWeight;
            _tmpWeight = _cursor.getDouble(_cursorIndexOfWeight);
            _item.setWeight(_tmpWeight);
            final double _tmpTarget;
            _tmpTarget = _cursor.getDouble(_cursorIndexOfTarget);
            _item.setTarget(_tmpTarget);
            final long _tmpHeight;
            _tmpHeight = _cursor.getLong(_cursorIndexOfHeight);
            _item.setHeight(_tmpHeight);
            final double _tmpBmi;
            _tmpBmi = _cursor.getDouble(_cursorIndexOfBmi);
            _item.setBmi(_tmpBmi);
            final long _tmpLastUpdate;
            _tmpLastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
            _item.setLastUpdate(_tmpLastUpdate);
            final String _tmpShowImage;
            _tmpShowImage = _cursor.getString(_cursorIndexOfShowImage);
            _item.setShowImage(_tmpShowImage);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closes the cursor after every run but keeps _statement, because later reruns bind
          // nothing new and reuse it.
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // Hands the shared query back to its pool only when the callable is finalized, since
        // _statement lives as long as the LiveData's callable does.
        _statement.release();
      }
    });
  }

  @Override
  public void updatePerson(PeopleModel people) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds the model and runs the UPDATE by id. The count of affected rows is not returned to
      // the caller.
      __updateAdapterOfPeopleModel.handle(people);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertPerson(PeopleModel people) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The id comes from the insert just executed. It is only returned after
      // setTransactionSuccessful, so a caller never gets an id from an insert that was rolled
      // back.
      long _result = __insertionAdapterOfPeopleModel.insertAndReturnId(people);
      __db.setTransactionSuccessful();
      // Returning from inside try still runs the finally block. The transaction is ended, and so
      // committed, before the caller receives the id.
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletePerson(PeopleModel people) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfPeopleModel.handle(people);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public PeopleModel getPersonById(long id) {
    // Both single-row lookups bind one argument into a pooled query and read at most the first
    // result row. Any further matching rows are ignored.
    final String _sql = "SELECT * FROM people WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // The check comes after binding but before the query touches the database.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
      final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
      final int _cursorIndexOfHeadImg = CursorUtil.getColumnIndexOrThrow(_cursor, "head_img");
      final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "target");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfBmi = CursorUtil.getColumnIndexOrThrow(_cursor, "bmi");
      final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update");
      final int _cursorIndexOfShowImage = CursorUtil.getColumnIndexOrThrow(_cursor, "show_image");
      final PeopleModel _result;
      // An empty result makes moveToFirst false, so an unknown id yields null rather than an
      // exception. Callers must handle that null.
      if(_cursor.moveToFirst()) {
        _result = new PeopleModel();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final int _tmpSex;
        _tmpSex = _cursor.getInt(_cursorIndexOfSex);
        _result.setSex(_tmpSex);
        final int _tmpAge;
        _tmpAge = _cursor.getInt(_cursorIndexOfAge);
        _result.setAge(_tmpAge);
        final String _tmpHeadImg;
        _tmpHeadImg = _cursor.getString(_cursorIndexOfHeadImg);
        _result.setHeadImg(_tmpHeadImg);
        final String _tmpBirthday;
        _tmpBirthday = _cursor.getString(_cursorIndexOfBirthday);
        _result.setBirthday(_tmpBirthday);
        final double _tmpWeight;
        _tmpWeight = _cursor.getDouble(_cursorIndexOfWeight);
        _result.setWeight(_tmpWeight);
        final double _tmpTarget;
        _tmpTarget = _cursor.getDouble(_cursorIndexOfTarget);
        _result.setTarget(_tmpTarget);
        final long _tmpHeight;
        _tmpHeight = _cursor.getLong(_cursorIndexOfHeight);
        _result.setHeight(_tmpHeight);
        final double _tmpBmi;
        _tmpBmi = _cursor.getDouble(_cursorIndexOfBmi);
        _result.setBmi(_tmpBmi);
        final long _tmpLastUpdate;
        _tmpLastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
        _result.setLastUpdate(_tmpLastUpdate);
        final String _tmpShowImage;
        _tmpShowImage = _cursor.getString(_cursorIndexOfShowImage);
        _result.setShowImage(_tmpShowImage);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The query is released after the cursor closes, returning it to the pool. _statement must
      // not be used after this point.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updatePersonImage(long id, String imgPath) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePeopleImage.acquire();
    int _argIndex = 1;
    // A null imgPath binds NULL, which clears show_image for that row rather than skipping the
    // update.
    if (imgPath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, imgPath);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdatePeopleImage.release(_stmt);
    }
  }

  @Override
  public PeopleModel getPersonByName(String name) {
    // Matches by equality under the column's collation. A null name binds NULL, and `name = NULL`
    // matches no row, so the method returns null. With no ORDER BY, which of several same-named
    // rows is returned is not fixed.
    final String _sql = "SELECT * FROM people WHERE name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
      final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
      final int _cursorIndexOfHeadImg = CursorUtil.getColumnIndexOrThrow(_cursor, "head_img");
      final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "target");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfBmi = CursorUtil.getColumnIndexOrThrow(_cursor, "bmi");
      final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update");
      final int _cursorIndexOfShowImage = CursorUtil.getColumnIndexOrThrow(_cursor, "show_image");
      final PeopleModel _result;
      // Only the first matching row is mapped. For example, if two people share a name, whichever
      // row the query yields first is returned and the other is never read.
      if(_cursor.moveToFirst()) {
        _result = new PeopleModel();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final int _tmpSex;
        _tmpSex = _cursor.getInt(_cursorIndexOfSex);
        _result.setSex(_tmpSex);
        final int _tmpAge;
        _tmpAge = _cursor.getInt(_cursorIndexOfAge);
        _result.setAge(_tmpAge);
        final String _tmpHeadImg;
        _tmpHeadImg = _cursor.getString(_cursorIndexOfHeadImg);
        _result.setHeadImg(_tmpHeadImg);
        final String _tmpBirthday;
        _tmpBirthday = _cursor.getString(_cursorIndexOfBirthday);
        _result.setBirthday(_tmpBirthday);
        final double _tmpWeight;
        _tmpWeight = _cursor.getDouble(_cursorIndexOfWeight);
        _result.setWeight(_tmpWeight);
        final double _tmpTarget;
        _tmpTarget = _cursor.getDouble(_cursorIndexOfTarget);
        _result.setTarget(_tmpTarget);
        final long _tmpHeight;
        _tmpHeight = _cursor.getLong(_cursorIndexOfHeight);
        _result.setHeight(_tmpHeight);
        final double _tmpBmi;
        _tmpBmi = _cursor.getDouble(_cursorIndexOfBmi);
        _result.setBmi(_tmpBmi);
        final long _tmpLastUpdate;
        _tmpLastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
        _result.setLastUpdate(_tmpLastUpdate);
        final String _tmpShowImage;
        _tmpShowImage = _cursor.getString(_cursorIndexOfShowImage);
        _result.setShowImage(_tmpShowImage);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updateTarget(long id, double target) {
    __db.assertNotSuspendingTransaction();
    // Reuses the target statement, binding target as the first placeholder and id as the second to
    // match its SQL.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePeopleTarget.acquire();
    int _argIndex = 1;
    _stmt.bindDouble(_argIndex, target);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // An id that matches no row updates nothing, and the transaction still commits without
      // error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdatePeopleTarget.release(_stmt);
    }
  }
}
