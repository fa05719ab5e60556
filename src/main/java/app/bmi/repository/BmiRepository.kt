/*
 * Wraps PeopleDao and BodyDao for storing people and their body records, and passes most calls
 * straight through. Writes that touch both tables go through addBodyRecord. addPersonWithBody and
 * createBody build a BodyModel from a PeopleModel, insert it, and can copy its weight, height and
 * bmi onto the person's row.
 */
package app.bmi.repository

import com.sollator.app.bmi.database.BodyDao
import com.sollator.app.bmi.database.PeopleDao
import com.sollator.app.bmi.model.BodyModel
import com.sollator.app.bmi.model.PeopleModel

class BmiRepository(private val peopleDao: PeopleDao, private val bodyDao: BodyDao) {
    fun deleteBody(model: BodyModel) = bodyDao.deleteBody(model)

    fun deletePeople(peopleModel: PeopleModel) = peopleDao.deletePerson(peopleModel)

    // inserts the body record and, if asked, copies its values to the person
    fun addBodyRecord(model: BodyModel, updateStats: Boolean): Long {
        // The insert runs first, and its row id is what this method returns, whether or not stats
        // are updated.
        val id = bodyDao.insertBody(model)
        if (updateStats)
            // The person's row is found by model.user and stamped with the current time, not with
            // the body's own time.
            peopleDao.updatePersonStats(
                model.user,
                model.weight,
                model.height,
                model.bmi,
                System.currentTimeMillis()
            )
        return id
    }

    fun addPersonWithBody(peopleModel: PeopleModel, time: Long = System.currentTimeMillis()) {
        val id = peopleDao.insertPerson(peopleModel)
        // The generated id is written back to the model before the body is built from it on the
        // next line.
        peopleModel.id = id
        val body = peopleModel.createBody(peopleModel.weight, peopleModel.height, time)
        addBodyRecord(body, true)
    }

    fun createBody(
        peopleModel: PeopleModel,
        weight: Double,
        height: Long,
        time: Long,
        updateStats: Boolean,
        note: String,
        image: String
    ): BodyModel {

        val body = peopleModel.createBody(weight, height, time, note, image)
        val id = addBodyRecord(body, updateStats)
        // The returned body carries the row id from the insert.
        body.id = id
        return body
    }

    fun getBodyPage(page: Int, size: Int) = bodyDao.getBodiesPage(page, size)
    fun getAllPeople() = peopleDao.allPeople
    fun getBodiesByMonth(id: Long, month: String) = bodyDao.getBodiesByMonth(id, month)
    fun getBodiesByYear(id: Long, year: String) = bodyDao.getBodiesByYear(id, year)
    fun getPeopleById(id: Long) = peopleDao.getPersonById(id)
    fun getPeopleByName(name: String) = peopleDao.getPersonByName(name)
    fun getBodiesByDay(id: Long, date: String) = bodyDao.getBodiesByDay(id, date)
    fun getBodiesForPersonPage(id: Long, page: Int, size: Int) =
        bodyDao.getBodiesPageByUser(id, page, size)

    fun getBodyByPersonAndTime(id: Long, time: Long) = bodyDao.getBodyAtTime(id, time)
    fun getHeaviestBody(userId: Long) = bodyDao.getHeaviestBody(userId)
    fun getLightestBody(userId: Long) = bodyDao.getLightestBody(userId)
    /**
     * Throws NullPointerException when the model's id is null; updatePeopleTarget below has the
     * same requirement.
     */
    fun updatePeopleImage(peopleModel: PeopleModel, image: String) =
        peopleDao.updatePersonImage(peopleModel.id!!, image)

    fun updatePeople(peopleModel: PeopleModel) = peopleDao.updatePerson(peopleModel)
    fun updatePeopleTarget(peopleModel: PeopleModel, target: Double) =
        peopleDao.updateTarget(peopleModel.id!!, target)
}
