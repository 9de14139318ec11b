/*
 * Reads and writes per-field card settings in the app's default SharedPreferences, using one key
 * for each field and attribute. Each method takes a field index nField and looks up the key at
 * that position in an array supplied by the implementing class, so the index must be valid for
 * every array it touches. StringUtils handles empty values: it treats a stored string equal to the
 * R.string.no resource as no value. The Builder companion picks the implementation for a Type.
 */
package ru.jalberen.settings

import androidx.preference.PreferenceManager

import ru.jalberen.ECG.R
import ru.jalberen.application.ApplicationAtes
import ru.jalberen.settings.IDBFieldSettingsPrefs.StringUtils

interface DBFieldSettings : IDBFieldSettingsPrefs, IDBFieldSettingsIDs {

    ////////////////////////////////////////////////////////////////////

    fun getFieldObjectType(): Type

    enum class Type { Patient, Examine }

    ////////////////////////////////////////////////////////////////////

    fun isFieldVisible(nField: Int): Boolean {
        // A key that was never written reads as false, so every field starts hidden until its
        // visibility pref is set.
        return PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext())
                .getBoolean(getFieldVisiblePrefs()[nField], false)
    }

    ////////////////////////////////////////////////////////////////////

    fun isFieldMovable(nField: Int): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext())
                .getBoolean(getFieldMovablePrefs()[nField], false)
    }

    ////////////////////////////////////////////////////////////////////

    fun getFieldTitle(nField: Int): String? {
        // When no title is stored, this falls back to the string resource at the same index of
        // getFieldIDs(), so a user-set title overrides the built-in one.
        return PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext())
                .getString(getFieldTitlePrefs()[nField], ApplicationAtes.getAppContext().resources.getString(getFieldIDs()[nField]))
    }

    ////////////////////////////////////////////////////////////////////

    fun getFieldDefValue(nField: Int): String? {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext())
                .getString(getFieldDefValuesPrefs()[nField], StringUtils.getFieldDefValueEmpty())
    }

    ////////////////////////////////////////////////////////////////////

    fun getFieldCurValue(nField: Int): String {
        // Implementations that don't override getFieldCurValuesPrefs get null here, so for them
        // this always returns an empty string.
        val prefs = getFieldCurValuesPrefs() ?: return ""
        // A hidden field reports no current value even if one is stored.
        if (!isFieldVisible(nField)) {
            return ""
        }
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext())
        // A missing key and a stored sentinel both become "": a key never written defaults to the
        // sentinel, which getFieldValueOrEmptyString then maps to "".
        return StringUtils.getFieldValueOrEmptyString(sharedPreferences.getString(prefs[nField], StringUtils.getFieldDefValueEmpty()))
    }

    ////////////////////////////////////////////////////////////////////

    fun getFieldDefValueOrEmptyString(nField: Int): String {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext())
        return StringUtils.getFieldValueOrEmptyString(sharedPreferences.getString(getFieldDefValuesPrefs()[nField], StringUtils.getFieldDefValueEmpty()))
    }

    ////////////////////////////////////////////////////////////////////

    fun setFieldCurValue(nField: Int, value: String?) {
        // With no current-value keys the write is skipped; otherwise apply() saves asynchronously.
        val prefs = getFieldCurValuesPrefs() ?: return
        val edit = PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext()).edit()
        edit.putString(prefs[nField], value)
        edit.apply()
    }

    ////////////////////////////////////////////////////////////////////

    fun setFieldDefValue(nField: Int, value: String?) {
        val prefs = getFieldDefValuesPrefs() ?: return
        val edit = PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext()).edit()
        edit.putString(prefs[nField], value)
        edit.apply()
    }

    ////////////////////////////////////////////////////////////////////

    fun getFieldValues(nField: Int): Set<String>? {
        val prefsValues = PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext()).getStringSet(getFieldValuesPrefs()[nField], null)
        if (prefsValues == null) {
            return null
        }
        // The set returned by getStringSet must not be modified, so the empty entry is removed
        // from a copy; a missing key returns null rather than an empty set.
        val set = HashSet(prefsValues)
        set.remove("")
        return set
    }

    ////////////////////////////////////////////////////////////////////

    fun setFieldValues(nField: Int, values: MutableSet<String>) {
        val edit = PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext()).edit()
        // This removes the empty entry from the caller's own set before storing it, so the caller
        // sees that change too.
        values.remove("")
        edit.putStringSet(getFieldValuesPrefs()[nField], values)
        edit.apply()
    }

    ////////////////////////////////////////////////////////////////////

    fun getFieldsCount(): Int = getFieldRowIDs().size

    ////////////////////////////////////////////////////////////////////

    fun getFieldMovableIndex(): Int {
        // Scans in index order and returns the first movable field: with fields 1 and 3 marked
        // movable the result is 1, and -1 means none. The bound comes from the row-ID array, so
        // the movable-pref array must be at least that long.
        for (nField in 0 until getFieldsCount()) {
            if (isFieldMovable(nField)) {
                return nField
            }
        }
        return -1
    }

    ///////////////////////////////////////////////////////////////////

    companion object Builder {

        // exam order field
        const val EXAM_ORDER_FIELD_INDEX = 4

        /**
         * String resource IDs for the titles and summaries of the per-field settings entries.
         */
        const val fieldDefValuesTemplateTitle = R.string.patient_card_edit_def_value_field_template_title
        const val fieldDefValuesTemplateSummary = R.string.patient_card_edit_def_value_field_template_summary
        const val fieldEditTemplateTitle = R.string.patient_card_edit_field_template_title
        const val fieldEditValueTemplateTitle = R.string.patient_card_edit_values_field_template_title
        const val fieldEditValueTemplateSummary = R.string.patient_card_edit_values_field_template_summary
        const val fieldMovableTemplateTitle = R.string.patient_card_movable_field_template_title
        const val fieldMovableTemplateSummary = R.string.patient_card_movable_field_template_summary
        const val fieldVisibleTemplateTitle = R.string.patient_card_visible_field_template_title
        const val fieldVisibleTemplateSummary = R.string.patient_card_visible_field_template_summary

        ////////////////////////////////////////////////////////////////////

        fun create(type: Type) : DBFieldSettings {
            // Any Type other than Examine yields the patient settings, and each call builds a new
            // instance.
            return if (type == Type.Examine) DBSettingsExamine() else DBSettingsPatient()
        }
    }
}
