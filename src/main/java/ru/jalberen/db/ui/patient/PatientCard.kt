/*
 * Shows a patient card as a non-cancelable dialog, lets the user edit it and, on OK, writes the
 * patient and optionally one examination's extra fields back through Database. newInstance packs
 * the IDs and mode flags into the arguments. onAttach loads the patient and exam from them, and
 * createDlg inflates two slides, wires both through initLayout and fills the visible one.
 * LoadPatientClick pages to the previous or next patient by filling the hidden slide, animating
 * both and swapping them. Results go to a host OnOKCancelClick obtained from
 * IFragmentResultListener, or to the target fragment's onActivityResult when USE_ACTIVITY_RESULT
 * is set.
 */
package ru.jalberen.db.ui.patient

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TableLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import java.util.Calendar
import java.util.Date

import kotlin.jvm.JvmStatic

import ru.jalberen.ECG.R
import ru.jalberen.db.DBMetaData
import ru.jalberen.db.Database
import ru.jalberen.db.mc_object.McExamine
import ru.jalberen.db.mc_object.McPatient
import ru.jalberen.db.ui.OnDismissEventListener
import ru.jalberen.db.ui.OnOKCancelClick
import ru.jalberen.settings.AcqSettings
import ru.jalberen.settings.DBFieldSettings
import ru.jalberen.settings.ProgramSettings
import ru.jalberen.ui.ComboBox

/**
 * Instances need the arguments from newInstance, because onAttach calls requireArguments() for the
 * patient and dialog IDs. onAttach runs before onCreateDialog, so the data is loaded before any
 * slide exists.
 */
class PatientCard : DialogFragment() {
    /**
     * Null in activity-result mode, or when the attached context is not an
     * IFragmentResultListener; results then go to targetFragment, or nowhere if that mode is off
     * as well.
     */
    private var clickBack: OnOKCancelClick? = null
    /**
     * Working copy for the current slide. fillPatient writes the form into it before saving, and
     * an id of -1 marks a patient not yet stored.
     */
    private var patient: McPatient? = null
    private var exam: McExamine? = null
    /**
     * The reference the cancel path compares the form against; setPatient repoints it at the fresh
     * copy each time a patient is loaded.
     */
    private var initPatient: McPatient? = null
    /**
     * Captured once in onAttach and not replaced when paging; examViewActive and saveExamFields
     * both work on this object.
     */
    private var initExam: McExamine? = null
    /**
     * The two slides inside patient_card_slider: one is shown while the other receives the next
     * patient during paging.
     */
    private lateinit var layout1: View
    private lateinit var layout2: View
    private
            /**
             * The slide that is currently visible; null until createDlg runs, which makes
             * fillControls and setPatient skip the UI work during onAttach.
             */
            var layout: View? = null
    /**
     * Index 0 holds the patient field settings and index 1 the examination settings;
     * getDBFieldSettingsFor maps Examine to 1 and every other type to 0.
     */
    private val dbFieldSettings = arrayOf(
        DBFieldSettings.Builder.create(DBFieldSettings.Type.Patient),
        DBFieldSettings.Builder.create(DBFieldSettings.Type.Examine)
    )

    private fun getDBFieldSettingsFor(fieldObjectType: DBFieldSettings.Type): DBFieldSettings {
        if (fieldObjectType == DBFieldSettings.Type.Examine) {
            return dbFieldSettings[1]
        }
        return dbFieldSettings[0]
    }

    /**
     * Equals -1 when newInstance received a null patient ID.
     */
    private fun getPatientID(): Long {
        return requireArguments().getLong(PATIENT_PARAM)
    }

    private fun getDialogID(): Int {
        return requireArguments().getInt(DIALOG_PARAM)
    }

    private fun isSinglePatientMode(): Boolean {
        val args = arguments
        return args?.getBoolean(SINGLE_PATIENT_MODE, false) ?: false
    }

    private fun isActivityResultMode(): Boolean {
        val args = arguments
        return args?.getBoolean(USE_ACTIVITY_RESULT, false) ?: false
    }

    /**
     * True only when an exam was captured in onAttach and EXAM_PARAM still holds its ID.
     * LoadPatientClick removes or rewrites that key, so paging can switch the exam fields off or
     * keep them on.
     */
    private fun examViewActive(): Boolean {
        if (initExam != null) {
            val id = getExamID()
            if (id != null && id == initExam!!.getID()) {
                return true
            }
        }
        return false
    }

    /**
     * Null when the key is absent, so the 0 that getLong returns for a missing key is never taken
     * as an exam ID.
     */
    private fun getExamID(): Long? {
        return if (getInitExamViewActive()) arguments!!.getLong(EXAM_PARAM) else null
    }

    private fun getHasNewECGElements(): Boolean {
        return requireArguments().getBoolean(HAS_NEW_ECG_ELEMENTS, false)
    }

    private fun getInitExamViewActive(): Boolean {
        val args = arguments
        return if (args != null) args.containsKey(EXAM_PARAM) else false
    }

    private fun getLayout(): View? {
        return layout
    }

    /**
     * Returns layout2 when layout1 is current, and layout1 in every other case, including while no
     * slide is set yet.
     */
    internal fun getNextLayout(): View? {
        return if (layout === layout1) layout2 else layout1
    }

    /**
     * The previous slide is hidden only when a different view replaces it, so setting the same
     * slide twice leaves it visible.
     */
    internal fun setLayout(layout: View?) {
        if (this.layout != null && this.layout !== layout) {
            this.layout!!.visibility = View.GONE
        }
        this.layout = layout
        layout?.visibility = View.VISIBLE
    }

    /**
     * The nF index must be within the settings' row ID array; every field-index loop here is
     * bounded by getFieldsCount.
     */
    private fun getFieldRow(fieldObjectType: DBFieldSettings.Type, nF: Int, layout: View): View {
        return layout.findViewById(getDBFieldSettingsFor(fieldObjectType).getFieldRowIDs()[nF])
    }

    private fun getFieldEdit(fieldObjectType: DBFieldSettings.Type, nF: Int, layout: View?): ComboBox? {
        return layout?.findViewById<ComboBox>(getDBFieldSettingsFor(fieldObjectType).getFieldEditIDs()[nF])
    }

    private fun getBirthDatePicker(layout: View?): DatePicker? {
        return layout?.findViewById(R.id.patient_card_datepicker_birthdate)
    }

    /**
     * Returns null once the checkbox is hidden, so after initLayout hides it every caller treats
     * the no-date option as absent. layout must be non-null here.
     */
    private fun getIsWithoutDateCheckBox(layout: View?): CheckBox? {
        val v = layout!!.findViewById<CheckBox>(R.id.patient_card_empty_date)
        return if (v.visibility == View.VISIBLE) v else null
    }

    private fun getButtonLoadNext(layout: View?): Button? {
        return if (layout != null) layout.findViewById<View>(R.id.buttonCardLoadNext) as Button? else null
    }

    private fun getButtonLoadPrev(layout: View?): View? {
        return if (layout != null) layout.findViewById<View>(R.id.buttonCardLoadPrev) else null
    }

    private fun getNewPatientIndicator(layout: View?): View? {
        return layout?.findViewById(R.id.patient_card_textview_new_record)
    }

    /**
     * layout is still null at this point, so the setPatient call below only prepares the data;
     * createDlg fills the controls later.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // если передан обратный вызов, используем
        clickBack = null
        // The host callback is taken only in listener mode; in activity-result mode results always
        // go through targetFragment.
        if (!isActivityResultMode() && context is IFragmentResultListener) {
            clickBack = context.getOnOKCancelClick(getDialogID())
        }

        patient = Database.readPatient(context, getPatientID())

        if (getInitExamViewActive()) {
            // The non-null assertion holds because getInitExamViewActive has just confirmed that
            // EXAM_PARAM is present.
            exam = Database.readExam(context, getExamID()!!)
            if (exam == null) {
                // исследование не найдено - заполняем значениями полей по умолчанию
                exam = McExamine()
                // Each examination field gets its configured default value, or the empty string
                // that the settings return when no default is set.
                for (i in 0 until exam!!.getFieldCount()) {
                    exam!!.setFieldValue(
                        i,
                        getDBFieldSettingsFor(DBFieldSettings.Type.Examine).getFieldDefValueOrEmptyString(i)
                    )
                }
            }
        }
        // initPatient and initExam refer to the loaded objects before setPatient replaces patient
        // with a copy.
        initPatient = patient
        initExam = exam
        setPatient(patient, layout)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return createDlg()
    }

    override fun onResume() {
        super.onResume()
        // Hides the paging buttons and the new-record label, but only on the slide that is current
        // at resume time.
        if (isSinglePatientMode()) {
            setNoLoad()
        }
    }

    private fun showExistDlg() {
        // Informational only: the single button just closes this message, and the card stays open
        // for the code to be changed.
        val question = AlertDialog.Builder(context)
        question.setMessage(R.string.patient_with_the_same_code_exists)
        question.setNegativeButton(
            R.string.ok
        ) { dialog, which ->
            dialog.cancel()
        }
        question.create().show()
    }

    /**
     * Order matters: slide 2 is initialised first, then slide 1, so setLayout leaves layout1
     * visible and layout2 hidden. The final fillControls therefore fills layout1.
     */
    private fun createDlg(): Dialog {
        val a = activity as Activity
        val inflater = a.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogLayout = inflater.inflate(
            R.layout.patient_card_slider,
            a.findViewById<View>(R.id.patient_card_root) as ViewGroup?
        )
        layout1 = dialogLayout.findViewById(R.id.patient_card1)
        layout2 = dialogLayout.findViewById(R.id.patient_card2)
        val alertDialogBuilder =
            AlertDialog.Builder(a)
        alertDialogBuilder.setView(dialogLayout)
        // Делаем так, чтобы пользователь не мог отменить наш диалог, убрав его с экрана нажатием
        // кнопки Back или тапнув по экрану за диалогом.
        alertDialogBuilder.setCancelable(false)
        // A cancel is reported as OKCancelClicked(true), or as Activity.RESULT_CANCELED.
        alertDialogBuilder.setOnCancelListener { dialog ->
            if (clickBack != null) {
                clickBack!!.OKCancelClicked(true)
            } else if (isActivityResultMode()) {
                targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_CANCELED, requireActivity().intent)
            }
            dialog.dismiss()
        }
        // Trace: setLayout(layout2) only shows it because no slide is set yet; setLayout(layout1)
        // then hides layout2 and makes layout1 current.
        setLayout(layout2)
        initLayout(layout2)
        setLayout(layout1)
        initLayout(layout1)

        val card = alertDialogBuilder.create()
        // Sets the enter and exit animation style on the dialog window before it is shown.
        val lpW = card.window!!.attributes
        lpW.windowAnimations = R.style.PatientCardAnimationUpDown
        card!!.setCanceledOnTouchOutside(false)
        // Back dismisses the dialog directly, without the unsaved-changes prompt and without
        // OKCancelClicked; only onDismiss's OnDismissEvent forwarding runs. Returning false lets
        // the key event continue to other handlers.
        card!!.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss()
            }
            false
        }

        fillControls(layout)
        return card
    }

    private fun initLayout(layout: View) {
        // Both the OK button and buttonNewECGL save the card; they differ only in what
        // processCallback reports afterwards.
        layout.findViewById<View>(R.id.patient_card_buttonCardOK).setOnClickListener(OKCancelClicker(false))
        if (ProgramSettings.isConfidentialPatientMode()) {
            (layout.findViewById<View>(R.id.patient_card_textview_lastname) as TextView).setText(R.string.patient_card_title_lastname_1char)
            (layout.findViewById<View>(R.id.patient_card_edittext_lastname) as TextView).setHint(R.string.patient_card_title_lastname_1char)
        }
        // The new-ECG block is shown only when the caller passed hasNewECGElements.
        layout.findViewById<View>(R.id.patient_card_new_elements).visibility =
            if (getHasNewECGElements()) View.VISIBLE else View.GONE
        layout.findViewById<View>(R.id.buttonNewECGL).setOnClickListener(OKCancelClicker(true))
        val buttonLoadNext = getButtonLoadNext(layout)
        // Next uses the slide-left animations and previous uses slide-right; the first animation
        // of each pair runs on the slide that leaves.
        buttonLoadNext?.setOnClickListener(LoadPatientClick(false, R.anim.slide_left_hide, R.anim.slide_left_to0))
        val buttonLoadPrev = getButtonLoadPrev(layout)
        buttonLoadPrev?.setOnClickListener(LoadPatientClick(true, R.anim.slide_right_hide, R.anim.slide_right_to0))

        // в неполной версии или в режиме одного пациента флаг "без даты" прячем
        var patientWithoutDateCheckBox: CheckBox? =
            getIsWithoutDateCheckBox(layout)
        // The global single-patient setting is checked here, which is separate from the
        // SINGLE_PATIENT_MODE argument. Once the checkbox is GONE, getIsWithoutDateCheckBox
        // returns null on every later call.
        if (!ProgramSettings.fullVersion() || ProgramSettings.isSinglePatientMode()) {
            if (patientWithoutDateCheckBox != null) {
                patientWithoutDateCheckBox.visibility = View.GONE
            }
            patientWithoutDateCheckBox = null
        }
        patientWithoutDateCheckBox?.setOnCheckedChangeListener { buttonView, isChecked ->
            val birthDatePicker =
                getBirthDatePicker(layout)
            if (birthDatePicker != null) {
                birthDatePicker.isEnabled = !isChecked
                birthDatePicker.visibility = if (isChecked) View.GONE else View.VISIBLE
                // Unchecking resets the picker to Database's default birth date, not to the
                // patient's stored date.
                if (!isChecked) {
                    val d = Database.getDefaultBirthDate()
                    updateBirthDatePicker(d, layout)
                }
            }
        }
        layout.findViewById<View>(R.id.patient_card_buttonCardCancel).setOnClickListener {
            // changesCheck returns false after it has opened its own confirmation; that dialog's
            // Yes button then reports the cancel and dismisses the card itself.
            if (!changesCheck()) return@setOnClickListener  // показать диалог о том, что изменения не сохранены

            if (clickBack != null) {
                clickBack!!.OKCancelClicked(true)
            } else if (isActivityResultMode()) {
                targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_CANCELED, requireActivity().intent)
            }
            this@PatientCard.dismiss()
        }
        initDBFields(layout)
    }

    private fun initDBFields(layout: View) {
        initDBFields4Object(DBFieldSettings.Type.Patient, layout)
        val showSeparator = initDBFields4Object(DBFieldSettings.Type.Examine, layout)
        // The separator row is shown only when some examination field other than the movable one
        // is visible.
        layout.findViewById<View>(R.id.exam_card_row_separator)?.visibility = if (showSeparator) View.VISIBLE
        else
            View.GONE

        // перемещаемое поле исследования переносим в верхнюю таблицу
        moveExamFieldToUp(layout)
    }

    /**
     * Moves the movable examination row to the top of the top table. It is called for each slide,
     * and the presence check keeps a second call from moving the row again.
     */
    private fun moveExamFieldToUp(layout: View) {
        val fieldIdx = getDBFieldSettingsFor(DBFieldSettings.Type.Examine).getFieldMovableIndex()

        // A negative index means no examination field is marked movable.
        if (fieldIdx < 0) return  // нет такого поля - переносить не нужно

        val movableField = getFieldRow(DBFieldSettings.Type.Examine, fieldIdx, layout)
        val topContainer = layout.findViewById<View>(R.id.patient_card_top_table) as TableLayout?

        val foundField = topContainer?.findViewById<View>(movableField.id)
        if (null == foundField) {    // элемент таблицы не найден в ней
            val bottomContainer = layout.findViewById<View>(R.id.patient_card_bottom_table) as TableLayout
            bottomContainer!!.removeView(movableField)
            topContainer!!.addView(movableField, 0)
        }
    }

    /**
     * Sets each field row's visibility, title and edit hint, and returns whether any visible
     * non-movable row exists. For example, three exam fields where only the movable one is visible
     * return false, and the separator is hidden.
     */
    private fun initDBFields4Object(
        fieldObjectType: DBFieldSettings.Type,
        layout: View,
        hide: Boolean = false
    ): Boolean {
        // Examination rows are all hidden when the exam view is inactive, whatever their own
        // visibility setting.
        val hideEditLine =
            if (hide || fieldObjectType == DBFieldSettings.Type.Examine && !examViewActive()) true else false
        var showSeparator = false
        val object2map = getDBFieldSettingsFor(fieldObjectType)

        val nMapped = object2map.getFieldsCount()
        for (nF in 0 until nMapped) {
            val row = getFieldRow(fieldObjectType, nF, layout)
            row.visibility = if (hideEditLine || !object2map.isFieldVisible(nF)) View.GONE else View.VISIBLE
            layout.findViewById<View>(object2map.getFieldTitleIDs()[nF]).let {
                (it as TextView).text = object2map.getFieldTitle(nF)
            }
            getFieldEdit(fieldObjectType, nF, layout)?.setHint(object2map.getFieldTitle(nF))

            // разделитель нужен, если есть хотя бы одно видимое неперемещаемое поле
            val isMovable = object2map.isFieldMovable(nF)
            showSeparator = showSeparator || (row.visibility == View.VISIBLE && !isMovable)
        }
        return showSeparator
    }

    /**
     * Calendar months are zero-based, which is the month numbering DatePicker.updateDate also
     * takes, so the values pass through unchanged in the default time zone.
     */
    private fun updateBirthDatePicker(d: Date, layout: View) {
        val c = Calendar.getInstance()
        c.time = d
        val birthDateWidget =
            getBirthDatePicker(layout)
        birthDateWidget?.updateDate(
            c[Calendar.YEAR],
            c[Calendar.MONTH],
            c[Calendar.DAY_OF_MONTH]
        )
    }

    /**
     * Builds a fresh McPatient from the current slide and compares it with initPatient. It returns
     * true when they match, and false after opening a confirmation dialog. Only patient data is
     * compared; edits in the examination fields do not trigger the prompt.
     */
    private fun changesCheck(): Boolean {
        val newPatient = McPatient()
        fillPatient(newPatient, layout)
        return if (!isPatientsIdentical(initPatient, newPatient)) {
            // показать диалог о том, что изменения не сохранены
            val a = activity as Activity
            val question =
                AlertDialog.Builder(a)
            question.setMessage(R.string.patient_card_cancel_question)
            question.setNegativeButton(
                android.R.string.no
            ) { dialog, which ->
                dialog.cancel()
            }
            question.setPositiveButton(
                android.R.string.yes
            ) { dialog, which ->
                dialog.cancel()
                if (clickBack != null) {
                    clickBack!!.OKCancelClicked(true)
                } else if (isActivityResultMode()) {
                    targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_CANCELED, requireActivity().intent)
                }
                this@PatientCard.dismiss()
            }
            val dialog = question.create()
            dialog.show()
            false
        } else true
    }

    /**
     * Two nulls count as identical and a single null as different. Sex and birth date are compared
     * through their string forms, so dates match at whatever precision getBirthDateAsString shows.
     */
    private fun isPatientsIdentical(org: McPatient?, mod: McPatient?): Boolean {
        return if (org != null && mod != null) {
            (compareStrings(org.getCode(), mod.getCode()) && compareStrings(
                org.getLastName(),
                mod.getLastName()
            ) && compareStrings(org.getMiddleName(), mod.getMiddleName()) && compareStrings(
                org.getFirstName(),
                mod.getFirstName()
            ) && compareStrings(org.getNotes(), mod.getNotes()) && compareStrings(
                org.getSexAsString(true),
                mod.getSexAsString(true)
            ) && compareStrings(
                org.getBirthDateAsString(),
                mod.getBirthDateAsString()
            ) && isIdenticalFields(org, mod))
        } else org == mod
    }

    /**
     * The loop uses org's field count, so mod must have at least as many fields.
     */
    private fun isIdenticalFields(org: McPatient, mod: McPatient): Boolean {
        val fieldsCount = org.getFieldCount()
        for (i in 0 until fieldsCount) {
            if (!compareStrings(org.getFieldValue(i), mod.getFieldValue(i))) return false
        }
        return true
    }

    /**
     * Null equals only null, so an empty string and null count as different.
     */
    private fun compareStrings(lhs: String?, rhs: String?): Boolean {
        return if (lhs != null && rhs != null) {
            lhs.compareTo(rhs) == 0
        } else lhs == rhs
    }

    /**
     * Compares calendar year and day of year in the default time zone. For example, 10:00 and
     * 23:00 on the same date give true, while the same day-of-year in different years gives false.
     */
    private fun isSameDay(a: Date, b: Date): Boolean {
        val ca = Calendar.getInstance()
        ca.time = a
        val cb = Calendar.getInstance()
        cb.time = b
        return ca[Calendar.YEAR] == cb[Calendar.YEAR] && ca[Calendar.DAY_OF_YEAR] == cb[Calendar.DAY_OF_YEAR]
    }

    /**
     * The new-record indicator is updated before the null-patient check, so the label and Next
     * button state are set even when there is no patient to show.
     */
    private fun fillControls(layout: View?) {
        if (layout == null) return

        val newPatient = isNewPatient
        fillNewPatientIndicator(layout, newPatient)
        if (patient == null) return
        (layout.findViewById<View>(R.id.patient_card_edittext_code) as EditText)
            .setText(patient!!.code)
        val lastName =
            layout.findViewById<View>(R.id.patient_card_edittext_lastname) as EditText
        lastName.setText(patient!!.lastName)

        // в конфиденциальном режиме от фамилии вводится только первая буква
        if (ProgramSettings.isConfidentialPatientMode()) lastName.filters = arrayOf<InputFilter>(
            InputFilter.LengthFilter(
                1
            )
        )
        (layout.findViewById<View>(R.id.patient_card_edittext_firstname) as EditText)
            .setText(patient!!.firstName)
        (layout.findViewById<View>(R.id.patient_card_edittext_middlename) as EditText)
            .setText(patient!!.middleName)
        (layout.findViewById<View>(R.id.patient_card_edittext_notes) as EditText)
            .setText(patient!!.notes)
        val vt = patient!!.birthDate
        // признак "без даты": новый пациент при отключённом вводе даты рождения либо дата рождения не задана
        val patientWithoutDateCheckBox =
            getIsWithoutDateCheckBox(layout)
        // The picker is hidden when a new patient is opened while the birth-date setting is off,
        // or when the checkbox is shown and the stored date is null or equals Database's null
        // date. If the checkbox is hidden, only the first condition applies.
        val notSetNullDate = newPatient && !AcqSettings.isPatientCardWithBD()
                || patientWithoutDateCheckBox != null && (vt == null || vt.compareTo(
            Database.getNullDate()
        ) == 0)
        patientWithoutDateCheckBox?.isChecked = notSetNullDate
        val birthdate = getBirthDatePicker(layout)
        birthdate?.isEnabled = !notSetNullDate
        birthdate?.visibility = if (notSetNullDate) View.GONE else View.VISIBLE
        updateBirthDatePicker(vt, layout)
        val sex = layout.findViewById<View>(R.id.patient_card_radio_sex) as RadioGroup
        // SEX_UNKNOWN clears the group; any value other than female checks the male button.
        if (patient!!.sex == DBMetaData.SEX_UNKNOWN) sex.clearCheck() else sex.check(
            if (patient!!.sex == DBMetaData.SEX_FEMALE) R.id.patient_card_radio_sex_female else R.id.patient_card_radio_sex_male
        )
        fillControls4Object(DBFieldSettings.Type.Patient, layout!!)
        // The examination rows are set up again here because paging may have changed EXAM_PARAM,
        // and so examViewActive, since initLayout first ran.
        initDBFields4Object(DBFieldSettings.Type.Examine, layout)
        fillControls4Object(DBFieldSettings.Type.Examine, layout)
    }

    /**
     * A missing patient and an id of -1 both count as new; this decides between add and update in
     * OKCancelClicker.
     */
    private val isNewPatient: Boolean
        private get() = patient == null || patient!!.id == -1L

    /**
     * Only visible edits receive a value and a value list, so fields hidden by settings keep
     * whatever they already held.
     */
    private fun fillControls4Object(fieldObjectType: DBFieldSettings.Type, layout: View) {
        if (fieldObjectType == DBFieldSettings.Type.Examine && !examViewActive()) return  // не этот объект надо заполнять

        val object2map = getDBFieldSettingsFor(fieldObjectType)

        val nMapped = object2map.getFieldsCount()
        for (nF in 0 until nMapped) {
            val fieldEdit = getFieldEdit(fieldObjectType, nF, layout)
            if (fieldEdit != null && fieldEdit.visibility == View.VISIBLE) {
                if (fieldObjectType == DBFieldSettings.Type.Patient) fieldEdit.value =
                    patient!!.getFieldValue(nF) else fieldEdit.setValue(exam!!.getFieldValue(nF))
            }

            // список значений в редактирование
            val list = object2map.getFieldValues(nF)
            if (list != null && fieldEdit != null && fieldEdit.visibility == View.VISIBLE) {
                fieldEdit.setValueList(list.toTypedArray<String>())
            }
        }
    }

    /**
     * @param layout    - слайд на котором должна отображаться надпись
     * @param newPatient - признак отображения надписи
     */
    private fun fillNewPatientIndicator(layout: View, newPatient: Boolean) {
        // Nothing happens when the slide has no indicator view, so the Next button state is tied
        // to the label's presence.
        val tv = getNewPatientIndicator(layout)
        if (tv != null) {
            tv.visibility = if (newPatient) View.VISIBLE else View.GONE

            // для нового пациента кнопка перехода к следующему недоступна
            val btn = getButtonLoadNext(layout)
            // For a new patient, Next is disabled and dimmed to NEXT_SLIDE_ALPHA (0.3), and
            // restored to full opacity otherwise.
            btn?.isEnabled = !newPatient
            btn?.alpha = if (newPatient) NEXT_SLIDE_ALPHA else 1.0f
        }
    }

    /**
     * The target is left untouched when it is null or the layout has no code field. Otherwise
     * every text field, the birth date, the sex and each patient field edit are copied into it.
     */
    private fun fillPatient(newPatient: McPatient?, layout: View?) {
        if (newPatient == null) return
        if (layout?.findViewById<View>(R.id.patient_card_edittext_code) == null) return
        newPatient.setCode((layout.findViewById<View>(R.id.patient_card_edittext_code) as EditText).text.toString())
        newPatient.setLastName((layout.findViewById<View>(R.id.patient_card_edittext_lastname) as EditText).text.toString())
        newPatient.setFirstName((layout.findViewById<View>(R.id.patient_card_edittext_firstname) as EditText).text.toString())
        newPatient.setMiddleName((layout.findViewById<View>(R.id.patient_card_edittext_middlename) as EditText).text.toString())
        newPatient.setNotes((layout.findViewById<View>(R.id.patient_card_edittext_notes) as EditText).text.toString())
        var mBirthDate: Date

        // получить день рождения в виде DateTime -> разложить на составляющие -> записать в Patient
        val mBirthDateW =
            layout.findViewById<View>(R.id.patient_card_datepicker_birthdate) as DatePicker
        // The enabled check uses the current slide's picker while the date parts come from the
        // passed layout; both callers pass the current slide, so these are the same view.
        val mBirthDateS = getBirthDatePicker(getLayout())
        if (mBirthDateS != null && mBirthDateS.isEnabled) {
            if (mBirthDateS.hasFocus()) {
                mBirthDateS.clearFocus()
            }
            val c = Calendar.getInstance()
            // Only year, month and day are set, so the stored date keeps the current time of day.
            // This is why OK compares it with the default date through isSameDay.
            c[mBirthDateW.year, mBirthDateW.month] = mBirthDateW.dayOfMonth
            mBirthDate = c.time
            newPatient.setBirthDate(mBirthDate)
        } else {
            newPatient.setBirthDate(Database.getNullDate())
        }
        val sexID: Int
        sexID = when ((layout.findViewById<View>(R.id.patient_card_radio_sex) as RadioGroup).checkedRadioButtonId) {
            R.id.patient_card_radio_sex_male -> DBMetaData.SEX_MALE
            R.id.patient_card_radio_sex_female -> DBMetaData.SEX_FEMALE
            else -> DBMetaData.SEX_UNKNOWN
        }
        newPatient.setSex(sexID)

        // дополнительные поля пациента
        val fieldsCount =
            getDBFieldSettingsFor(DBFieldSettings.Type.Patient).getFieldsCount()
        // Every patient field must have an edit on the current slide, because the assertion fails
        // on a missing one.
        for (i in 0 until fieldsCount) {
            val fieldEdit = getFieldEdit(DBFieldSettings.Type.Patient, i, getLayout())
            newPatient.setFieldValue(i, fieldEdit!!.value)
        }
    }

    /**
     * Edits are looked up on the current slide; fields without an edit keep their earlier value in
     * the examination.
     */
    private fun fillExamine(newExamine: McExamine?, layout: View?) {
        if (newExamine == null) return
        val fieldsCount = getDBFieldSettingsFor(DBFieldSettings.Type.Examine).getFieldsCount()
        for (i in 0 until fieldsCount) {
            val fieldEdit = getFieldEdit(DBFieldSettings.Type.Examine, i, getLayout())
            if (fieldEdit != null) newExamine.setFieldValue(i, fieldEdit.value)
        }
    }

    fun getPatient(): McPatient? {
        return patient
    }

    fun getExam(): McExamine? {
        return exam
    }

    /**
     * Always works on a fresh McPatient, and initPatient ends up referring to that same object,
     * which the cancel check then compares against.
     */
    private fun setPatient(newPatient: McPatient?, layout: View?) {
        patient = McPatient()
        if (newPatient == null) {
            // Автоконфигурация кода номера
            val a = activity as Activity
            patient!!.code = Database.getPatientAutoCode(a)
        } else patient!!.readFrom(newPatient)
        if (initPatient !== patient) initPatient = patient
        fillControls(layout)
    }

    /**
     * Acts only on the slide that is current when called.
     */
    private fun setNoLoad() {
        val btn = getButtonLoadPrev(layout)
        btn?.visibility = View.GONE
        getButtonLoadNext(layout)?.visibility = View.GONE
        val ind = getNewPatientIndicator(layout)
        ind?.visibility = View.GONE
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Called on every dismissal path, including the Back key, but only when the host callback
        // also implements OnDismissEventListener.
        if (clickBack is OnDismissEventListener) {
            (clickBack as OnDismissEventListener).OnDismissEvent(this)
        }
    }

    private inner class OKCancelClicker(private val newECG: Boolean) : View.OnClickListener {
        override fun onClick(v: View) {
            // The form is copied into patient first, so the duplicate lookup below sees the
            // entered code.
            fillPatient(patient, layout)
            val context = activity as Activity
            // Any returned patient other than this one is treated as a code clash and reported
            // through showExistDlg.
            val patients = Database.readPatients(context, patient, null)
            // With an empty code, nothing is saved and the card stays open, with no message shown.
            if (patient!!.code!!.length == 0) {
                // пациента с пустым кодом не сохраняем
                return
            }
            val newPatient = isNewPatient
            if (newPatient) {
                // A new patient is blocked by any match at all.
                if (patients != null && patients.size > 0) {
                    showExistDlg()
                    return
                }
                Database.addPatient(context, patient)
            } else {
                // An existing patient ignores its own record. For example, a result of [self]
                // leads to the update, while [self, other] shows the clash dialog.
                if (patients != null && patients.size > 0) {
                    for (i in patients.indices) {
                        val `object` = patients[i]
                        if (patient!!.id == `object`.id) continue
                        showExistDlg()
                        return
                    }
                }
                Database.updatePatient(context, patient)
            }

            // The examination fields are saved only after the patient has been added or updated.
            saveExamFields(context)

            // для нового пациента запоминаем в настройках, показывать ли дату рождения
            val setWithoutBD =
                getIsWithoutDateCheckBox(
                    layout
                )
            // The setting is updated only for a new patient, and only when the no-date checkbox is
            // visible.
            if (newPatient && setWithoutBD != null) {
                // показываем поле ДР только если введен ДР и пометка "Нет ДР" не стоит
                val dNull = patient!!.birthDate
                // A picker left on the default birth date counts as no date. For example, saving
                // with the default day makes later new cards open with the picker hidden.
                val noBD: Boolean =
                    dNull == null || dNull.compareTo(Database.getNullDate()) == 0 || isSameDay(
                        dNull,
                        Database.getDefaultBirthDate()
                    )
                AcqSettings.setPatientCardWithBD(!setWithoutBD.isChecked && !noBD)
            }
            processCallback()
            this@PatientCard.dismiss()
        }

        /**
         * In listener mode, new-ECG calls OKOtherClicked(0, id) and OK calls
         * OKCancelClicked(false). In activity-result mode, new-ECG sends RESULT_NEW_ECG with the
         * ID in NEW_ECG, and OK sends RESULT_OK.
         */
        private fun processCallback() {
            if (clickBack != null) {
                if (newECG) clickBack!!.OKOtherClicked(0, patient!!.id) else clickBack!!.OKCancelClicked(false)
            } else if (isActivityResultMode()) {
                if (newECG) {
                    val intent = Intent()
                    intent.putExtra(NEW_ECG, patient!!.id)
                    targetFragment!!.onActivityResult(targetRequestCode, RESULT_NEW_ECG, intent)
                } else {
                    targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, requireActivity().intent)
                }
            }
        }

        /**
         * Acts only while the exam view is active. An exam with id -1 is not written to Database;
         * its values are passed to the settings through setFieldCurValue. A stored exam is
         * re-read, its fields are overwritten, and it is updated.
         */
        private fun saveExamFields(context: Activity) {
            if (examViewActive()) {
                fillExamine(initExam, layout)
                val newFieldsSettings = getDBFieldSettingsFor(DBFieldSettings.Type.Examine)
                val curExam = initExam
                if (curExam != null) {
                    if (curExam!!.getID() == -1L) {
                        val fieldsCount = newFieldsSettings.getFieldsCount()
                        for (nF in 0 until fieldsCount) {
                            // добавляем к списку значений для полей Исследования
                            newFieldsSettings.setFieldCurValue(nF, curExam!!.getFieldValue(nF))
                        }
                    } else {
                        val saved = Database.readExam(context, curExam!!.getID())
                        // переносим значения полей в сохранённое исследование
                        val fieldsCount = newFieldsSettings.getFieldsCount()
                        for (i in 0 until fieldsCount) {
                            saved.setFieldValue(i, curExam!!.getFieldValue(i))
                        }
                        Database.updateExam(context, saved)
                    }
                }
            }
        }

    }

    /**
     * next selects the direction of paging; anim1 runs on the slide that leaves and anim2 on the
     * slide that comes in.
     */
    private inner class LoadPatientClick(// Флаг направления листания
        private val next: Boolean, // Анимация для текущего слайда
        private val anim1: Int, // Анимация для слайда, на который переходим
            private val anim2: Int
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            var hId: McPatient? = patient
            // A patient that is not yet stored is passed as null to the paging read.
            if (hId != null && hId!!.id == -1L) hId = null

            val curExamPatCard = initExam
            // Without new-ECG elements, the exam key is dropped, so the next patient opens without
            // exam fields. With them, the key is pinned to initExam's ID, which keeps
            // examViewActive true.
            if (!getHasNewECGElements()) {
                if (arguments != null) {
                    arguments!!.remove(EXAM_PARAM)
                }
            } else if (curExamPatCard != null) {
                if (arguments != null) {
                    arguments!!.putLong(EXAM_PARAM, curExamPatCard.id)
                }
            }
            val newPatient = Database.readPatient(activity as Context, hId, next)
            val curLayout = getLayout()
            val nextLayout = getNextLayout()

            // The incoming slide is made visible before setPatient fills it, so both slides are on
            // screen while the animations run.
            nextLayout?.visibility = View.VISIBLE
            setPatient(newPatient, nextLayout)

            // Сделали сменившийся слайд видимым, начинаем показ анимации.
            val anim = AnimationUtils.loadAnimation(activity as Context?, anim1)
            curLayout!!.startAnimation(anim)
            val animNext = AnimationUtils.loadAnimation(activity as Context?, anim2)
            nextLayout?.startAnimation(animNext)

            // по окончании анимации делаем следующий слайд текущим
            animNext.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    // layout is still the outgoing slide at this point, so getNextLayout returns
                    // the incoming one, and setLayout hides the old slide.
                    setLayout(getNextLayout())
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            // Storing the shown patient's ID makes onAttach load this patient if the fragment is
            // attached again.
            if (arguments != null) {
                arguments!!.putLong(PATIENT_PARAM, patient!!.id)
            }
        }
    }

    /**
     * The private keys address the arguments bundle; NEW_ECG and RESULT_NEW_ECG are public because
     * the target fragment reads them.
     */
    companion object {
        private const val PATIENT_PARAM = "patID"
        private const val EXAM_PARAM = "examID"
        private const val USE_ACTIVITY_RESULT = "useActivityResult"
        private const val DIALOG_PARAM = "dialogID"
        private const val HAS_NEW_ECG_ELEMENTS = "hasNewECGElements"
        private const val SINGLE_PATIENT_MODE = "singlePatientMode"
        private const val NEXT_SLIDE_ALPHA = 0.3f
        const val NEW_ECG = "newECG"
        /**
         * Activity.RESULT_FIRST_USER is 1, so this is 2, distinct from RESULT_OK (-1) and
         * RESULT_CANCELED (0).
         */
        const val RESULT_NEW_ECG = Activity.RESULT_FIRST_USER + 1

        @JvmStatic
        fun newInstance(
            dialogID: Int,
            patID: Long?,
            examID: Long?,
            useActivityResult: Boolean,
            hasNewECGElements: Boolean,
            singlePatientMode: Boolean
        ): PatientCard {
            val b = Bundle()
            b.putInt(DIALOG_PARAM, dialogID)
            b.putBoolean(HAS_NEW_ECG_ELEMENTS, hasNewECGElements)
            // A null patient ID is stored as -1, which the card treats as a new patient.
            b.putLong(PATIENT_PARAM, patID ?: -1L)
            b.putBoolean(USE_ACTIVITY_RESULT, useActivityResult)
            b.putBoolean(SINGLE_PATIENT_MODE, singlePatientMode)
            // A null exam ID leaves the key out, which keeps the exam view inactive and hides
            // every examination row.
            if (examID != null) b.putLong(EXAM_PARAM, examID)
            val pFragment = PatientCard()
            pFragment.arguments = b
            return pFragment
        }
    }
}
