/*
 * Declares the preference-key arrays that each field-settings class must supply, plus a helper
 * that treats a stored sentinel string as an empty field value.
 */
package ru.jalberen.settings

import ru.jalberen.ECG.R
import ru.jalberen.application.ApplicationAtes

interface IDBFieldSettingsPrefs {

    ////////////////////////////////////////////////////////////////////

    fun getFieldVisiblePrefs(): Array<String>

    ////////////////////////////////////////////////////////////////////

    fun getFieldMovablePrefs(): Array<String>

    ////////////////////////////////////////////////////////////////////

    fun getFieldTitlePrefs(): Array<String>

    ////////////////////////////////////////////////////////////////////

    fun getFieldDefValuesPrefs(): Array<String>

    ////////////////////////////////////////////////////////////////////

    // no stored current values unless overridden
    fun getFieldCurValuesPrefs(): Array<String>? = null

    ////////////////////////////////////////////////////////////////////

    fun getFieldValuesPrefs(): Array<String>

    ///////////////////////////////////////////////////////////////////

    object StringUtils {
        fun getFieldDefValueEmpty() : String {
            // The sentinel is read from resources on every call rather than cached.
            return ApplicationAtes.getAppContext().resources.getString(R.string.no)
        }

        fun getFieldValueOrEmptyString(value: String?) : String {
            // Returns "" for null or the sentinel and returns any other value unchanged, so the !!
            // never sees null.
            return if (isFieldDefValueEmpty(value)) {
                ""
            } else value!!

        }
        private fun isFieldDefValueEmpty(value: String?) : Boolean {
            // Uses plain equality, so a value that differs only in case or surrounding spaces is
            // not treated as empty.
            return (value == null || value == StringUtils.getFieldDefValueEmpty())
        }
    }
}
