/*
 * Holds one referral's external identifier, registration date (defaulting to the moment of
 * creation) and executed flag, and readFrom copies these and id from another referral, doing
 * nothing on null.
 */
package ru.jalberen.db.mc_object

import java.util.Calendar
import java.util.Date

/**
 * Класс направления
 */
class McReferral: McObject() {
    //Внешний идентификатор направления
    var externalID: String? = null
    //Дата регистрации направления
    var registrationDate: Date = Calendar.getInstance().time
    //Признак выполнения направления
    var executed: Boolean = false

    fun readFrom(rSrc: McReferral?) {
        if (rSrc == null) {
            return
        }
        id = rSrc.id;
        externalID = rSrc.externalID;
        // Only the Date reference is copied, so both referrals then share one mutable Date object.
        registrationDate = rSrc.registrationDate;
        executed = rSrc.executed;
    }
}
