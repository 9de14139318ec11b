package ru.jalberen.db.repository

import ru.jalberen.db.mc_object.McPatient

/**
 * In DBRepository a null or blank filter returns all patients.
 */
interface Repository {
    //Получить список пациентов
    suspend fun getPatientList(newPatientsMode: Boolean, filter: String?): List<McPatient>

    //Удалить пациента
    suspend fun deletePatient(patientID: Long)

    //Удалить исследование
    suspend fun deleteExam(examID: Long): Boolean
}
