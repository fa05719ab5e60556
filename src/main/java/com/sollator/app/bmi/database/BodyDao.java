/*
 * Interface for measurement rows in user_body, selected by user id, date text, time or page, and
 * implemented by BodyDao_Impl. Methods that return LiveData deliver their results asynchronously
 * and again after changes. Those that return a List or a long run synchronously on the calling
 * thread.
 */
package com.sollator.app.bmi.database;

import androidx.lifecycle.LiveData;
import com.sollator.app.bmi.model.BodyModel;
import java.util.List;

/**
 * Body records (table user_body); BodyDao_Impl holds the SQL.
 */
public interface BodyDao {
    void deleteBody(BodyModel body);

    long insertBody(BodyModel body);

    List<BodyModel> getBodiesByMonth(long userId, String month);

    LiveData<List<BodyModel>> getBodiesByDay(long userId, String dateTime);

    LiveData<BodyModel> getBodyAtTime(long userId, long time);

    LiveData<BodyModel> getHeaviestBody(long userId);

    LiveData<BodyModel> getLightestBody(long userId);

    LiveData<List<BodyModel>> getBodiesPage(int startPos, int limit);

    List<BodyModel> getBodiesByYear(long userId, String year);

    LiveData<List<BodyModel>> getBodiesPageByUser(long userId, int startPos, int limit);
}
