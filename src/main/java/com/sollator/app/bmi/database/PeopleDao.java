/*
 * Interface for person rows in people, implemented by PeopleDao_Impl. Only getAllPeople is
 * observable through LiveData; the single-person lookups, inserts and updates run synchronously on
 * the calling thread. updatePersonStats, updatePersonImage and updateTarget each change selected
 * columns of one row, found by id.
 */
package com.sollator.app.bmi.database;

import androidx.lifecycle.LiveData;
import com.sollator.app.bmi.model.PeopleModel;
import java.util.List;

/**
 * People (table people); PeopleDao_Impl holds the SQL.
 */
public interface PeopleDao {
    void updatePersonStats(long id, double weight, long height, double bmi, long lastUpdate);

    LiveData<List<PeopleModel>> getAllPeople();

    void updatePerson(PeopleModel people);

    long insertPerson(PeopleModel people);

    void deletePerson(PeopleModel people);

    PeopleModel getPersonById(long id);

    void updatePersonImage(long id, String imgPath);

    PeopleModel getPersonByName(String name);

    void updateTarget(long id, double target);
}
