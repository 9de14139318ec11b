/*
 * Writes vendor-specific default preferences once per vendor and settings version, and records in
 * the default SharedPreferences what was written. The public entry points read the program ID.
 * When that ID contains a vendor's enum name, they create that vendor's updater and call its
 * updateDefaultSettings. Each updater stores two integers under keys made of a prefix plus the
 * vendor name: the ordinal of the vendor whose defaults were written, and the version they were
 * written at. An unforced run returns early when both stored values match, and setUpdated(true)
 * runs last, so a run that throws midway is not recorded as applied.
 */
package ru.jalberen.settings

import androidx.preference.PreferenceManager

import java.util.Locale

import ru.jalberen.ECG.R
import ru.jalberen.application.ApplicationAtes

object VendorSettings {
    /**
     * Key prefixes; the vendor enum name is appended, so each vendor keeps its own version and
     * flag entries.
     */
    private const val PREF_VERSION_VENDOR = "pref_vendor_version_"
    private const val PREF_UPDATED_VENDOR = "pref_vendor_updated_"
    /**
     * Returned for the version key when nothing is stored, so the first run reads version 0.
     */
    private const val UNDEFINED_UPDATE_VERSION = 0

    /**
     * Ordinals of these constants are what gets stored under the update key, so their order is
     * part of the stored format. UNDEFINED (ordinal 0) is both the default for a missing key and
     * the value written by setUpdated(false).
     */
    private enum class Vendors {
        UNDEFINED, GEMOTEST
    }

    /**
     * Keeps the stored flag and version for one vendor. Subclasses supply currentVersion and the
     * actual preference writes.
     */
    private abstract class VendorUpdater(protected var vendor: Vendors) {

        /**
         * Проверяет установки по умолчанию обновлены или нет
         *
         * @return true - установки по умолчанию обновлены, false - нет
         */
        open val isUpdated: Boolean
            get() {
                // True only when both stored values match. For example, a matching ordinal with
                // stored version 0 against currentVersion 1 still reports not updated.
                return PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext()).getInt(updateKey, Vendors.UNDEFINED.ordinal) == vendor.ordinal &&
                        lastUpdateVersion == currentVersion
            }

        /**
         * Устанавливает признак что установки по умолчанию обновлены
         * @param value - значение признака
         */
        open fun setUpdated(value: Boolean) {
            // apply() changes the in-memory preferences at once and writes to disk in the
            // background, so later reads in the same run see the new flag.
            PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext()).edit().apply {
                putInt(updateKey, if (value) vendor.ordinal else Vendors.UNDEFINED.ordinal)
                apply()
            }
            // The version is stamped even when value is false, so clearing the flag still records
            // the current version.
            lastUpdateVersion = currentVersion
        }

        /**
         * Получает версии последнего обновления
         *
         * @return версии последнего обновления
         */
        open var lastUpdateVersion: Int
            get() = PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext()).getInt(versionKey, UNDEFINED_UPDATE_VERSION)
            set(value) {
                PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext()).edit().apply {
                    putInt(versionKey, value)
                    apply()
                }
            }

        /**
         * Возвращает текущую версию установок по умолчанию от производителя
         *
         * @return текущая версия
         */
        abstract val currentVersion: Int

        /**
         * Возвращает ключ для версии настроек по умолчанию
         *
         * @return ключ версии
         */
        protected val versionKey: String
            get() = PREF_VERSION_VENDOR + vendor.name

        /**
         * Возвращает ключ для признака обновления версии настроек по умолчанию
         *
         * @return ключ признак обновления
         */
        protected val updateKey: String
            get() = PREF_UPDATED_VENDOR + vendor.name

        /**
         * Обновляет установки приложения согласно настройкам по умолчанию для конкретного производителя
         *
         * @param needForced - признак необходимости принудительного обновления установок приложения
         */
        abstract fun updateDefaultSettings(needForced: Boolean)

    }

    /**
     * Updater with currentVersion 1. It makes three examination fields visible with vendor titles
     * and adds a fixed email receiver.
     */
    private class Gemotest : VendorUpdater(Vendors.GEMOTEST) {

        companion object {
            const val FIELDS_COUNT = 3
            const val GEMOTEST_CARDIO_CENTER_NAME = "Кардиоцентр"
            const val GEMOTEST_CARDIO_CENTER_ADDRESS = "cardio-center@lab-vendor.example"
            const val GEMOTEST_VERSION_CARDIO_CENTER = 1
            const val GEMOTEST_VERSION_CARDIO_CENTER_DIALOG = 2
        }

        /**
         * Snapshot of whether each of the three managed fields is already visible. It is filled by
         * isUpdated and read by updateV1.
         */
        private val updatedFields: BooleanArray by lazy {
            BooleanArray(FIELDS_COUNT)
        }
        /**
         * Settings for the Examine field type. Its preference-key arrays are indexed 0, 1 and
         * EXAM_ORDER_FIELD_INDEX below.
         */
        private val dbFieldSettings = DBFieldSettings.Builder.create(DBFieldSettings.Type.Examine)
        /**
         * Raising this makes every lower stored version count as not updated on the next unforced
         * run.
         */
        override val currentVersion = 1

        override val isUpdated: Boolean
            get() {
                val sPref = PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext())
                updatedFields[0] = sPref.getBoolean(dbFieldSettings.getFieldVisiblePrefs()[0], false)
                updatedFields[1] = sPref.getBoolean(dbFieldSettings.getFieldVisiblePrefs()[1], false)

                // Slot 2 of the snapshot holds the field at EXAM_ORDER_FIELD_INDEX, not field 2.
                updatedFields[2] = sPref.getBoolean(dbFieldSettings.getFieldVisiblePrefs()[DBFieldSettings.EXAM_ORDER_FIELD_INDEX], false)


                // The snapshot is refreshed before the base check, so it is current even when this
                // returns true.
                return super.isUpdated
            }

        public override fun setUpdated(value: Boolean) {
            super.setUpdated(value)
        }

        override fun updateDefaultSettings(needForced: Boolean) {

            // With needForced true, the short-circuit skips isUpdated, so the snapshot stays all
            // false. That has no effect, because every branch in updateV1 is forced.
            if (!needForced && this.isUpdated)
                return

            // These run before setUpdated, so updateV2 still sees the version stored by the
            // previous run.
            updateV1(needForced)
            updateV2(needForced)
            updateV3(needForced)

            setUpdated(true)
        }

        @Suppress("SimplifyBooleanWithConstants")
        private fun updateV1(needForced: Boolean) {
            val context = ApplicationAtes.getAppContext()

            PreferenceManager.getDefaultSharedPreferences(context).edit().apply {
                // Each block sets one field's title, makes it visible and not movable. A field
                // that is already visible keeps its user settings unless the run is forced.
                if (needForced || !updatedFields[0]) {
                    putString(dbFieldSettings.getFieldTitlePrefs()[0], context.getString(R.string.vendor_legal_entity))
                    putBoolean(dbFieldSettings.getFieldVisiblePrefs()[0], true)
                    putBoolean(dbFieldSettings.getFieldMovablePrefs()[0], false)
                }

                if (needForced || !updatedFields[1]) {
                    putString(dbFieldSettings.getFieldTitlePrefs()[1], context.getString(R.string.vendor_counterparty))
                    putBoolean(dbFieldSettings.getFieldVisiblePrefs()[1], true)
                    putBoolean(dbFieldSettings.getFieldMovablePrefs()[1], false)
                }

                if (needForced || !updatedFields[2]) {
                    putString(dbFieldSettings.getFieldTitlePrefs()[DBFieldSettings.EXAM_ORDER_FIELD_INDEX], context.getString(R.string.vendor_order_code))
                    putBoolean(dbFieldSettings.getFieldVisiblePrefs()[DBFieldSettings.EXAM_ORDER_FIELD_INDEX], true)

                    // Only EXAM_ORDER_FIELD_INDEX becomes movable. Every other field of the type,
                    // including fields beyond the three managed here, is set to not movable.
                    for (i in 0 until dbFieldSettings.getFieldsCount()) {
                        putBoolean(dbFieldSettings.getFieldMovablePrefs()[i], i == DBFieldSettings.EXAM_ORDER_FIELD_INDEX)
                    }
                }

                // All puts from the three blocks are committed together.
                apply()
            }


        }

        private fun updateV2(needForced: Boolean) {
            // lastUpdateVersion is the previously stored value. The step runs for stored versions
            // 0 and 1, and that covers every unforced run that gets past the isUpdated check.
            if (needForced || lastUpdateVersion <= GEMOTEST_VERSION_CARDIO_CENTER) {
                // A result of -1 means the address is not in the list yet, so repeated runs do not
                // add a duplicate receiver.
                if (ReceiversListSettings.hasAddress(GEMOTEST_CARDIO_CENTER_ADDRESS) == -1) {
                    ReceiversListSettings.addReceiver(Receiver(SendSettings.EXPORT_TYPE_EMAIL,
                            GEMOTEST_CARDIO_CENTER_NAME,
                            GEMOTEST_CARDIO_CENTER_ADDRESS,
                            false))
                }
            }
        }

        @Suppress("UNUSED_PARAMETER")
        private fun updateV3(needForced: Boolean) {
        }
    }

    /**
     * Обновляет установки приложения согласно настройкам по умолчанию для конкретного производителя
     * @param vendor - производитель оборудования, для которого обновляются настройки
     * @param needForced - признак необходимости принудительного обновления установок приложения
     */
    private fun updateVendorDefaultSettings(vendor: Vendors, needForced: Boolean) {
        // Only one vendor has an updater; UNDEFINED does nothing.
        when (vendor) {
            Vendors.GEMOTEST -> Gemotest().updateDefaultSettings(needForced)
            else -> {
            }
        }
    }

    /**
     * Обновляет установки приложения согласно настройкам по умолчанию для конкретного производителя
     * @param needForced - признак необходимости принудительного обновления установок приложения
     */
    fun updateVendorDefaultSettings(needForced: Boolean) {
        val programID = ProgramSettings.getProgramID()
        when {
            // Case-insensitive substring match against the enum name. A program ID without it
            // leaves all settings untouched.
            programID.lowercase(Locale.getDefault()).contains(Vendors.GEMOTEST.name.lowercase(Locale.getDefault())) -> updateVendorDefaultSettings(Vendors.GEMOTEST, needForced)
        }
    }


    /**
     * Обновляет установки приложения согласно настройкам по умолчанию для конкретного производителя
     */
    fun updateVendorDefaultSettings() {
        // Unforced, so nothing is rewritten once the current version has been applied.
        updateVendorDefaultSettings(false)
    }
}
