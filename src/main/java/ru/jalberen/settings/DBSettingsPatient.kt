/*
 * Supplies the patient-card layout: five fields whose view IDs, SharedPreferences keys and
 * default-title resources sit at matching indices of parallel arrays returned by the overrides
 * below. DBFieldSettings uses these arrays for every per-field read and write. No current-value
 * keys are supplied, so the inherited getFieldCurValuesPrefs returns null, getFieldCurValue always
 * yields "" and setFieldCurValue writes nothing for patient fields.
 */
package ru.jalberen.settings

import ru.jalberen.ECG.R

internal class DBSettingsPatient : DBFieldSettings {

    private val fieldObjectType = DBFieldSettings.Type.Patient
    /**
     * Reports Patient, the type for which create() builds this class.
     */
    override fun getFieldObjectType() = fieldObjectType

    // Do not change order!
    private val anFieldRowIDs = intArrayOf(R.id.patient_card_row_field1, R.id.patient_card_row_field2, R.id.patient_card_row_field3, R.id.patient_card_row_field4, R.id.patient_card_row_field5)
    /**
     * Each array holds one entry per field at the same index as anFieldRowIDs, whose five entries
     * set getFieldsCount().
     */
    private val anFieldTitleIDs = intArrayOf(R.id.patient_card_textview_field1, R.id.patient_card_textview_field2, R.id.patient_card_textview_field3, R.id.patient_card_textview_field4, R.id.patient_card_textview_field5)
    private val anFieldEditIDs = intArrayOf(R.id.patient_card_field1, R.id.patient_card_field2, R.id.patient_card_field3, R.id.patient_card_field4, R.id.patient_card_field5)
    /**
     * Stored values live under these key strings, so changing one leaves what was saved under the
     * old key unread.
     */
    private val anFieldTitlePrefs = arrayOf("pref_patient_card_title_field1", "pref_patient_card_title_field2", "pref_patient_card_title_field3", "pref_patient_card_title_field4", "pref_patient_card_title_field5")
    private val anFieldVisiblePrefs = arrayOf("pref_patient_card_visible_field1", "pref_patient_card_visible_field2", "pref_patient_card_visible_field3", "pref_patient_card_visible_field4", "pref_patient_card_visible_field5")
    private val anFieldMovablePrefs = arrayOf("pref_patient_card_movable_field1", "pref_patient_card_movable_field2", "pref_patient_card_movable_field3", "pref_patient_card_movable_field4", "pref_patient_card_movable_field5")
    private val anFieldDefValuesPrefs = arrayOf("pref_patient_card_def_value_field1", "pref_patient_card_def_value_field2", "pref_patient_card_def_value_field3", "pref_patient_card_def_value_field4", "pref_patient_card_def_value_field5")
    private val anFieldValuesPrefs = arrayOf("pref_patient_card_values_field1", "pref_patient_card_values_field2", "pref_patient_card_values_field3", "pref_patient_card_values_field4", "pref_patient_card_values_field5")
    /**
     * String resources used as fallback titles when no title preference is stored.
     */
    private val anFieldIDs = intArrayOf(R.string.patient_card_title_field1, R.string.patient_card_title_field2, R.string.patient_card_title_field3, R.string.patient_card_title_field4, R.string.patient_card_title_field5)

    /////////////////////////////////////////////////////////////////////////

    override fun getFieldRowIDs() = anFieldRowIDs
    override fun getFieldTitleIDs() = anFieldTitleIDs
    override fun getFieldEditIDs() = anFieldEditIDs
    override fun getFieldTitlePrefs() = anFieldTitlePrefs
    override fun getFieldVisiblePrefs() = anFieldVisiblePrefs
    override fun getFieldMovablePrefs() = anFieldMovablePrefs
    override fun getFieldDefValuesPrefs() = anFieldDefValuesPrefs
    /**
     * This class has no getFieldCurValuesPrefs override, so patient fields keep only default
     * values and value lists.
     */
    override fun getFieldValuesPrefs() = anFieldValuesPrefs
    override fun getFieldIDs() = anFieldIDs
}
