/*
 * Implements Repository by running each call on the injected dispatcher (IO by default).
 * getPatientList returns patients sorted by last name, optionally newest registrations first. A
 * non-blank filter is matched as a prefix of last, first, middle name or code through the content
 * provider. Deleting a patient first deletes each exam. For each exam, the data file, the database
 * row and the audio files are removed in that order, and a step runs only if the previous ones
 * succeeded.
 */
package ru.jalberen.db.repository

import android.content.Context

import java.util.Locale

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import ru.jalberen.application.ApplicationAtes
import ru.jalberen.db.DBMetaData
import ru.jalberen.db.Database
import ru.jalberen.db.mc_object.McExamine
import ru.jalberen.db.mc_object.McPatient
import ru.jalberen.utils.ExportAtes

class DBRepository(private val dispatcher: CoroutineDispatcher = Dispatchers.IO): Repository {
    private fun getContext(): Context {
        return ApplicationAtes.getAppContext()
    }

    /**
     * For example, true gives "reg_datetime DESC,s_lname", which puts the newest registrations
     * first and breaks ties by last name. False gives only "s_lname".
     */
    private fun getSortOrder(newPatientsMode: Boolean): String {
        return (if (newPatientsMode) "reg_datetime DESC," else "") + "s_lname"
    }

    private val projection = arrayOf<String?>(
        "_id",
        "s_code",
        "s_lname",
        "s_mname",
        "s_fname",
        "n_sex",
        "s_notes",
        "s_field1",
        "s_field2",
        "s_field3",
        "s_field4",
        "s_field5",
        "d_birth_date",
        "reg_datetime",
        "n_referral_id"
    )

    override suspend fun getPatientList(newPatientsMode: Boolean, filter: String?): List<McPatient> = withContext(dispatcher) {
        // A null or blank filter skips the query and passes no cursor, only the sort order.
        if (filter == null || filter.isBlank()) {
            return@withContext Database.readPatients(getContext(), null, getSortOrder(newPatientsMode))
        }

        // The trim drops every character up to and including space, so control characters go too.
        val filterS = filter.trim { it <= ' ' }
        val filterLower = filterS.lowercase(Locale.getDefault())
        val len = filterS.length
        // This builds a variant with the first letter upper-cased, so " ivanov " yields filterS
        // "ivanov", filterLower "ivanov" and filterBig "Ivanov".
        val filterBig = if (len > 0) {
            val ch = filterS.substring(0, 1)
            ch.uppercase(Locale.getDefault()) + if (len > 1) filterS.substring(1, len) else ""
        } else {
            filterS
        }

        val where = if (len > 0) {
            //Формирование условия
            Database.getWhere4Field("s_lname") + " or " +
                    Database.getWhere4Field("s_fname") + " or " +
                    Database.getWhere4Field("s_mname") + " or " +
                    Database.getWhere4Field("s_code")
        } else {
            null
        }

        val selectionArgs = if (len > 0) {
            // These are twelve arguments: the three case variants, each with a trailing % for
            // prefix matching, repeated once for each of the four field conditions in the same
            // order.
            arrayOf(
                filterS + "%", filterLower + "%", filterBig + "%",
                filterS + "%", filterLower + "%", filterBig + "%",
                filterS + "%", filterLower + "%", filterBig + "%",
                filterS + "%", filterLower + "%", filterBig + "%"
            )
        } else {
            null
        }

        val sp = getContext().contentResolver.query(
            DBMetaData.PatientProviderMetaData.CONTENT_URI,
            projection,
            where,
            selectionArgs,
            getSortOrder(newPatientsMode)
        )

        val list = Database.readPatients(getContext(), sp)
        // The cursor is closed only after readPatients has read it.
        sp!!.close()
        return@withContext list
    }


    override suspend fun deletePatient(patientID: Long) {
        withContext(dispatcher) {
            val pt = McPatient()
            pt.id = patientID
            // Each exam goes through deleteExam so its files are removed as well. The patient row
            // is deleted whatever each deleteExam returns.
            val exams = Database.readPatientExams(getContext(), pt)
            if (exams == null) {
                Database.deletePatient(getContext(), patientID)
            } else {
                for (mcExam: McExamine in exams) {
                    deleteExam(mcExam.id)
                }
                Database.deletePatient(getContext(), patientID)
            }
        }
    }

    override suspend fun deleteExam(examID: Long): Boolean = withContext(dispatcher) {
        val context = getContext()
        // An exam that cannot be read is treated as already deleted and reports true.
        val mcx = Database.readExam(context, examID) ?: return@withContext true
        var rs = true

        // Удалить файл с данными обследования
        val fl = mcx.fullFile
        // A missing file is not a failure. If the delete fails, the database row is kept.
        if (fl.exists() && !fl.delete()) {
            rs = false
        }

        // Удалить запись об обследовании в БД (только если файл удалён)
        if (rs && !Database.deleteExam(context, examID)) {
            rs = false
        }

        // Удалить аудиофайлы из папки обследования
        if (rs) {
            // A failure to remove audio files is only printed and does not change the result.
            try {
                ExportAtes.deleteExamAudioFiles(mcx)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return@withContext rs
    }

}
