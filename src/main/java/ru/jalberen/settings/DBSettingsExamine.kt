/*
 * Supplies the examination-card layout: five fields, each described by the entries at the same
 * index of parallel arrays of view IDs, SharedPreferences keys and default-title string resources.
 * DBFieldSettings reads and writes settings through these getters, so index i in every array must
 * refer to the same field. Unlike the patient settings, this class also supplies current-value
 * keys, so values entered for examination fields are stored and restored.
 */
package ru.jalberen.settings

import ru.jalberen.ECG.R

internal class DBSettingsExamine : DBFieldSettings {

    private val fieldObjectType = DBFieldSettings.Type.Examine
    /**
     * Returns Examine, the type that create() maps to this class.
     */
    override fun getFieldObjectType() = fieldObjectType

    // Do not change order!
    private val anFieldRowIDsExam = intArrayOf(R.id.exam_card_row_field1, R.id.exam_card_row_field2, R.id.exam_card_row_field3, R.id.exam_card_row_field4, R.id.exam_card_row_field5)
    /**
     * These arrays must stay aligned with the row IDs above, whose length sets getFieldsCount().
     */
    private val anFieldTitleIDsExam = intArrayOf(R.id.exam_card_textview_field1, R.id.exam_card_textview_field2, R.id.exam_card_textview_field3, R.id.exam_card_textview_field4, R.id.exam_card_textview_field5)
    private val anFieldEditIDsExam = intArrayOf(R.id.exam_card_field1, R.id.exam_card_field2, R.id.exam_card_field3, R.id.exam_card_field4, R.id.exam_card_field5)
    /**
     * The key strings name stored preferences, so renaming one leaves any value saved under the
     * old key unread.
     */
    private val anFieldTitlePrefsExam = arrayOf("pref_exam_card_title_field1", "pref_exam_card_title_field2", "pref_exam_card_title_field3", "pref_exam_card_title_field4", "pref_exam_card_title_field5")
    private val anFieldVisiblePrefsExam = arrayOf("pref_exam_card_visible_field1", "pref_exam_card_visible_field2", "pref_exam_card_visible_field3", "pref_exam_card_visible_field4", "pref_exam_card_visible_field5")
    private val anFieldMovablePrefsExam = arrayOf("pref_exam_card_movable_field1", "pref_exam_card_movable_field2", "pref_exam_card_movable_field3", "pref_exam_card_movable_field4", "pref_exam_card_movable_field5")
    private val anFieldDefValuesPrefsExam = arrayOf("pref_exam_card_def_value_field1", "pref_exam_card_def_value_field2", "pref_exam_card_def_value_field3", "pref_exam_card_def_value_field4", "pref_exam_card_def_value_field5")
    private val anFieldCurValuesPrefsExam = arrayOf("pref_exam_card_cur_value_field1", "pref_exam_card_cur_value_field2", "pref_exam_card_cur_value_field3", "pref_exam_card_cur_value_field4", "pref_exam_card_cur_value_field5")
    private val anFieldValuesPrefsExam = arrayOf("pref_exam_card_values_field1", "pref_exam_card_values_field2", "pref_exam_card_values_field3", "pref_exam_card_values_field4", "pref_exam_card_values_field5")
    /**
     * Default titles reuse the patient-card title resources, so both cards show the same built-in
     * field titles until a title pref is set.
     */
    private val anFieldIDsExam = intArrayOf(R.string.patient_card_title_field1, R.string.patient_card_title_field2, R.string.patient_card_title_field3, R.string.patient_card_title_field4, R.string.patient_card_title_field5)

    /////////////////////////////////////////////////////////////////////////

    override fun getFieldRowIDs() = anFieldRowIDsExam
    override fun getFieldTitleIDs() = anFieldTitleIDsExam
    override fun getFieldEditIDs() = anFieldEditIDsExam
    override fun getFieldTitlePrefs() = anFieldTitlePrefsExam
    override fun getFieldVisiblePrefs() = anFieldVisiblePrefsExam
    override fun getFieldMovablePrefs() = anFieldMovablePrefsExam
    override fun getFieldDefValuesPrefs() = anFieldDefValuesPrefsExam
    /**
     * Enables getFieldCurValue and setFieldCurValue for this card; without this override they
     * return "" and write nothing.
     */
    override fun getFieldCurValuesPrefs() = anFieldCurValuesPrefsExam
    override fun getFieldValuesPrefs() = anFieldValuesPrefsExam
    override fun getFieldIDs() = anFieldIDsExam
}
