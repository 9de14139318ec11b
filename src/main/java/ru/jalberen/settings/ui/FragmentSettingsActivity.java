/*
 * Hosts the application's settings screens. A PreferenceActivity loads a header list from a
 * resource, drops the headers the current ProgramSettings modes may not show, and opens one nested
 * PreferenceFragment per header. Every fragment class here extends FragmentBase, which listens to
 * the default shared preferences and, on any change while visible, rewrites all summaries through
 * initSummary and then calls the fragment's onUpdateDependPrefs to show, hide, enable or force
 * dependent entries. FragmentProgramSettings adds the device pickers, the single-patient password
 * check and the server login dialog; that dialog's request runs in the activity through doRequest,
 * and the reply is applied in onResponse. Static fields shared by the activity and its fragments
 * carry the toolbar caption, the hidden-mode click count, the attached FragmentProgramSettings
 * instance and the registration-or-unregistration flag between these steps.
 */
package ru.jalberen.settings.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import ru.jalberen.ECG.R;
import ru.jalberen.application.ApplicationAtes;
import ru.jalberen.db.ui.OnOKCancelClick;
import ru.jalberen.db.ui.patient.PatientEditActivity;
import ru.jalberen.device.AltonBluetoothHelper;
import ru.jalberen.device.Ates2BluetoothHelper;
import ru.jalberen.device.AtesBluetoothHelper;
import ru.jalberen.device.AxionBluetoothHelper;
import ru.jalberen.device.BluetoothConnectActivity;
import ru.jalberen.device.BluetoothDevices;
import ru.jalberen.device.BluetoothHelper;
import ru.jalberen.device.KadiminBluetoothHelper;
import ru.jalberen.device.LiveECGBluetoothHelper;
import ru.jalberen.device.MictoBluetoothHelper;
import ru.jalberen.device.NeurosoftBluetoothHelper;
import ru.jalberen.device.SigDeviceHi;
import ru.jalberen.device.ThermoPrinters;
import ru.jalberen.device.USBConnectActivity;
import ru.jalberen.device.USBDevices;
import ru.jalberen.fcm.FCMTokenUpdater;
import ru.jalberen.graphics.Utils;
import ru.jalberen.http.DeviceRegisterJson;
import ru.jalberen.http.HTTPProgressActivityHelper;
import ru.jalberen.http.HTTPUtils;
import ru.jalberen.http.HttpParameters;
import ru.jalberen.http.LanParameters;
import ru.jalberen.http.MailParameters;
import ru.jalberen.http.OnHTTPResult;
import ru.jalberen.settings.ControlPanelSettings;
import ru.jalberen.settings.DBFieldSettings;
import ru.jalberen.settings.IDBFieldSettingsPrefs;
import ru.jalberen.settings.PrintSettings;
import ru.jalberen.settings.ProgramSettings;
import ru.jalberen.settings.Receiver;
import ru.jalberen.settings.Receivers;
import ru.jalberen.settings.ReceiversListSettings;
import ru.jalberen.settings.SendSettings;
import ru.jalberen.settings.VendorSettings;
import ru.jalberen.utils.Common;
import ru.jalberen.utils.Logging;
import ru.jalberen.utils.NetworkUtil;

// при запуске показывает заголовки со списками настроек и типом фрагмемта
public class FragmentSettingsActivity extends PreferenceActivity implements OnHTTPResult {
    /**
     * Key given to every Bluetooth device-selection screen that FragmentProgramSettings creates in
     * code, so ten screens share it. After onUpdateDependPrefs filters by device type, only the
     * screen matching that type is normally left in the category.
     */
    public static final String PREF_DEVICE_SELECT_BT_SCREEN = "pref_device_select_bt_screen";
    /**
     * Key shared in the same way by the three USB device-selection screens: the generic one, the
     * AtesUSB one and the Axion36_04USB one.
     */
    public static final String PREF_DEVICE_SELECT_USB_SCREEN = "pref_device_select_usb_screen";

    /**
     * FragmentSendPDF looks up this category and shows and hides its PDF entries inside it. The
     * mail-screen key below is used by FragmentSend, which enables that screen only for e-mail
     * export.
     */
    public static final String PREF_PDF_SEND_SETTINGS_CATEGORY = "pref_export_pdf";
    public static final String PREF_EXPORT_TYPE_MAIL_SCREEN = "pref_export_type_mail_screen";

    /**
     * Keys of the two entries in FragmentProgramSettings that open the server login dialog, one
     * for registration and one for unregistration.
     */
    public static final String PREF_INET_SETTINGS = "ates_inet_settings";
    public static final String PREF_INET_UNREG_SETTINGS = "ates_inet_unreg_settings";

    /**
     * Request codes answered in the activity's own onActivityResult: one for the patient card
     * editor and one for the document picker that supplies a demo file.
     */
    private static final int PATIENT_CARD_EDIT = 1;
    private static final int SELECT_DEMO_FILE_DLG = 2;

    /**
     * Request codes for the device pickers. These are started from fragments, so the results come
     * back to the fragment's onActivityResult and not to the activity's.
     */
    private final static int CHOOSE_DEVICE_BT = 101;
    private final static int CHOOSE_DEVICE_USB = 102;
    /**
     * Suffixes accepted by the single-patient mode check in DlgClick. The typed text only has to
     * end with one of these constants, so anything may come before it.
     */
    public static final String DEFAULT_SIMPLE_PASSWORD = "personalmode";
    public static final String DEFAULT_SIMPLE_PDF_PASSWORD = "pdfmode";
    private static final String TAG = "FragmentSettingsActivity";
    /**
     * Created on first use by createHelper and reused for later requests. It reports back through
     * this activity's onResponse.
     */
    private HTTPProgressActivityHelper helper = null;
    /**
     * The header list last built by onBuildHeaders, kept so that onGetInitialHeader can search it.
     * It is null until the first build.
     */
    private List<Header> headers = null;
    /**
     * Static, so the title survives fragment switches and activity recreation.
     * FragmentBase.setActivityTitle writes it and onPostCreate reads it when it builds the
     * toolbar.
     */
    private static int caption = R.string.button_title_settings;//toolbar
    /**
     * Counts clicks on the colour scheme entry in FragmentView. It is reset on each header click
     * and each FragmentView creation, and the hidden mode turns on when it reaches
     * SCROLL_SHOW_COUNT.
     */
    private static int clickedCount;
    private Toolbar bar = null;
    /**
     * Refers to the FragmentProgramSettings instance while it is attached, so that results handled
     * by the activity (the patient edit and the registration reply) can refresh its summaries. It
     * is null at all other times.
     */
    private static FragmentProgramSettings frSettings = null;//параметры артикула
    /**
     * Set by showLoginDlg before the request is sent. It is read both when doRequest builds the
     * request and when onResponse applies the reply, so opening a second dialog before the reply
     * arrives would change how that reply is treated.
     */
    private static boolean unRegActive; // true для разрегистрации, иначе регистрация

    /**
     * Walks only the top-level entries of the fragment's screen; initSummary recurses into nested
     * screens and categories. onUpdateDependPrefs runs last, so it can override the summaries and
     * visibility set by the walk. Fragments reach this from init before their own fields are
     * assigned, which is why their overrides check those fields for null.
     */
    private static void updatePreferences(FragmentBase fragment){
        for(int i = 0; i < fragment.getPreferenceScreen().getPreferenceCount(); i++){
            initSummary(fragment.getPreferenceScreen().getPreference(i));
        }
        fragment.onUpdateDependPrefs();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // toolbar настройки
        final LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        final LayoutInflater inflater = LayoutInflater.from(this);

        // The list's third ancestor is expected to be a LinearLayout, and this cast fails if the
        // layout differs. The toolbar is inserted at index 0 so that it sits above everything else
        // in that layout.
        bar = (Toolbar) inflater.inflate(R.layout.toolbar, root, false);
        root.addView(bar, 0);

        bar.setLogo(ProgramSettings.getAppIcon());
        // caption holds the title of the last fragment that set it, or the generic settings title
        // if no fragment has set one.
        bar.setTitle(caption);
        // A click anywhere on the bar closes the whole activity. The navigation arrow set below
        // goes through onBackPressed instead.
        bar.setOnClickListener(v -> finish());

        // переход назад по нажатию на стрелку
        bar.setNavigationOnClickListener(view -> onBackPressed());
    }

    /**
     * Lets the platform inflater try first and returns its view whenever it produces one.
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        final View view = super.onCreateView(name, context, attrs);
        if (view != null) {
            return view;
        }
        // Only below API 21, and only for these five widget names, are AppCompat versions built by
        // hand. Any other name, or a newer platform, returns null and leaves inflation to the
        // default path.
        if (Build.VERSION.SDK_INT < 21) {
            if (name.equalsIgnoreCase("EditText"))
                return new AppCompatEditText(context, attrs);
            if (name.equalsIgnoreCase("Spinner"))
                return new AppCompatSpinner(context, attrs);
            if (name.equalsIgnoreCase("CheckBox"))
                return new AppCompatCheckBox(context, attrs);
            if (name.equalsIgnoreCase("RadioButton"))
                return new AppCompatRadioButton(context, attrs);
            if (name.equalsIgnoreCase("CheckedTextView"))
                return new AppCompatCheckedTextView(context, attrs);
        }
        return null;
    }

    /**
     * In short mode the activity opens on the header titled pref_export_pdf instead of the
     * platform default. headers is filled by onBuildHeaders, so if it has not run yet, or the
     * header was removed, the default choice is used.
     */
    @Override
    public Header onGetInitialHeader() {
        if (headers != null && ProgramSettings.isShortMode()) {
            for (Header header : headers) {
                // инициализация начального заголовка для упрощенной версии
                if (header.titleRes == R.string.pref_export_pdf)
                    return header;
            }
        }
        return super.onGetInitialHeader();
    }

    /**
     * Loads every header from the resource and then removes the ones the current modes hide. Each
     * removal matches on the header's title resource, so a header without titleRes in the XML
     * can't be removed this way. The filtered list is kept in headers for onGetInitialHeader.
     */
    @Override
    public void onBuildHeaders(List<Header> target){
        loadHeadersFromResource(R.xml.fr_preference_headers, target);
        if (ProgramSettings.isShortMode()) { // удаляем заголовки для упрощенной версии
            removeHeader(target, R.string.pref_export); // удаляем для упрощенного режима путь отправки
            removeHeader(target, R.string.pref_response_title);
        }
        if (!ProgramSettings.billingEnabled()) {// удаление настроек
            removeHeader(target, R.string.pref_billing);
        }

        if (!ProgramSettings.isSendActivated()) { // Настройка -> Параметры выгрузки. Нет аккаунта на сервисе отправки
            removeHeader(target, R.string.pref_export_analyse);// не будет отображаться категория
        }

        // The print header stays only when USBDevices reports a thermal printer connection and the
        // app is not in short mode.
        if (!USBDevices.isThermoPrinterWasConnected() || ProgramSettings.isShortMode()) {// убираем из списка категорию печати
            removeHeader(target, R.string.pref_print);
        }
        // Without the full version, the A4 printing, XML exchange and extra patient card field
        // headers are all removed.
        if (!ProgramSettings.fullVersion()) {// короткая версия
            removeHeader(target, R.string.pref_print_a4);// настройки печати на A4
            removeHeader(target, R.string.pref_xml_mis_title);
            removeHeader(target, R.string.pref_patient_card_title);// настройка пациента дополнительные поля
        }
        // Запоминаем список всех заголовков
        headers = target;
    }

    /**
     * Any header click restarts the hidden-mode count, so the colour scheme clicks must all happen
     * within one visit to that screen. If some screen set ProgramSettings.updateNeed (FragmentView
     * does when it enables the hidden mode), the header list is rebuilt and the flag cleared.
     */
    @Override
    public void onHeaderClick(Header header, int position) {
        super.onHeaderClick(header, position);
        clickedCount = 0;

        if (ProgramSettings.updateNeed) {
            updateHeaders();
            ProgramSettings.updateNeed = false;
        }
    }

    /**
     * Performs the same rebuild when the activity returns to the foreground, so a flag set while
     * another activity was on top is still honoured. Clearing the flag afterwards stops the
     * rebuild from repeating.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ProgramSettings.updateNeed) {
            updateHeaders();
            ProgramSettings.updateNeed = false;
        }
    }

    /**
     * Removes only the first header with the given title and stops at once. Breaking right after
     * the removal is what keeps the for-each loop from throwing ConcurrentModificationException. A
     * resource ID that is not in the list leaves it unchanged.
     */
    private void removeHeader(List<Header> target, int resId) {
        for (Header header : target) {
            if (header.titleRes == resId) {
                target.remove(header);
                break;
            }
        }
    }

    /**
     * invalidateHeaders makes the activity call onBuildHeaders again, so the mode filters are
     * applied anew.
     */
    public void updateHeaders() {
        invalidateHeaders();
    }

    /**
     * The home action closes the whole settings activity rather than stepping back to the header
     * list.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * PreferenceActivity instantiates only the fragment classes accepted here. A new settings
     * fragment must be added to this list, or the header that names it can't be opened. Names are
     * compared as full class names.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        return FragmentProgramSettings.class.getName().equals(fragmentName)
                || FragmentResponse.class.getName().equals(fragmentName)
                || FragmentPrint.class.getName().equals(fragmentName)
                || FragmentPrintA4.class.getName().equals(fragmentName)
                || FragmentSendPDF.class.getName().equals(fragmentName)
                || FragmentSendAnalyse.class.getName().equals(fragmentName)
                || FragmentSend.class.getName().equals(fragmentName)
                || FragmentDevices.class.getName().equals(fragmentName)
                || FragmentView.class.getName().equals(fragmentName)
                || FragmentBase.class.getName().equals(fragmentName)
                || FragmentXmlMIS.class.getName().equals(fragmentName)
                || FragmentDBSettings.class.getName().equals(fragmentName);
    }

    // обновление настроек
    public static class FragmentBase extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Base class for every settings fragment. init loads the XML and registers the fragment on
         * the default shared preferences, and onDestroy unregisters it. titleID is the string
         * resource shown as the toolbar or activity title; it keeps the generic settings title
         * until init or a subclass replaces it.
         */
        protected int titleID = R.string.button_title_settings;

        // вызов метода при изменении настроечного параметра
        // любой настроечный параметр в программе
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Fragments that are not visible skip the refresh. The key is not looked at, so any
            // change to any setting refreshes every summary on the visible screen.
            if(isVisible()){
                FragmentSettingsActivity.sharedPreferenceChanged(sharedPreferences, key, this); // вызов для присвоения текста для отображения настроечного параметра
            }
        }

        /**
         * The XML must be loaded before updatePreferences walks the screen. Subclasses assign
         * their own fields only after this returns, so the onUpdateDependPrefs call made from here
         * still sees those fields as null.
         */
        protected void init(int prefResourceID, int titleID) {
            this.titleID = titleID;
            addPreferencesFromResource(prefResourceID);
            // Этот фрагмент теперь будет слушать изменения в sharedPreferences
            PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext())
                    .registerOnSharedPreferenceChangeListener(this);
            setActivityTitle(this.getActivity());
            updatePreferences(this);
        }

        protected void setActivityTitle(Activity activity) {
            // The caption is stored even when the host is not a FragmentSettingsActivity, so the
            // next toolbar build reuses it.
            caption = titleID;
            // A different host activity gets a plain window title. This activity gets the toolbar
            // title instead, but only if onPostCreate has already added the toolbar.
            if (!(activity instanceof FragmentSettingsActivity)) {
                activity.setTitle(titleID);
            }
            else {
                FragmentSettingsActivity activity1 = (FragmentSettingsActivity) activity;

                if (activity1.bar != null) {
                    activity1.bar.setTitle(caption);
                }
            }
        }

        /**
         * Called at the end of every updatePreferences. The base version does nothing; subclasses
         * use it to show, hide, enable or force entries that depend on other settings.
         */
        public void onUpdateDependPrefs() {
            //Override to update prefs with depending on other prefs
        }

        /**
         * onAttach runs before onCreate, so a title is set even before init runs. init sets it
         * again once the final titleID is known.
         */
        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            setActivityTitle(activity); // получаем текст для toolbar в данном фрагменте и вызываем метод инициализации parent activity toolbar
        }

        /**
         * Unregistering here stops the shared-preference store from calling back into a destroyed
         * fragment.
         */
        @Override
        public void onDestroy() {
            PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext())
                    .unregisterOnSharedPreferenceChangeListener(this);
            super.onDestroy();
        }
    }

    /**
     * Устанавливает в отображении установленное значение настроечного параметра
     *
     * @param pref - созданное значение настроечного параметра
     */
    private static void initSummary(Preference pref) {
        // A PreferenceScreen first gets a computed summary if its key is one of two known keys,
        // and then its children are visited. A category only passes the walk on to its children.
        // Every other preference gets a summary from its value. The depth of recursion follows the
        // nesting in the XML.
        if (pref instanceof PreferenceScreen) { // для экранов настроек
            final PreferenceScreen preferenceScreen = (PreferenceScreen) pref;
            // установка текущего значения и настроечный параметр опредляем по ключу
            final String key = preferenceScreen.getKey();
            // pref_export_screen shows the name of the current export type, and
            // pref_remote_socket_screen shows on or off from ControlPanelSettings. Any other
            // screen keeps the summary from its XML.
            if (key != null && key.compareTo("pref_export_screen") == 0) { // тип экспорта
                preferenceScreen.setSummary(SendSettings.getExportTypeStr(SendSettings.getExportType())); // отображение типа экспорта
            } else if (key != null && key.compareTo("pref_remote_socket_screen") == 0) { // настроечный параметр управления по TCP
                preferenceScreen.setSummary(ApplicationAtes.getAppContext().getResources().getString(ControlPanelSettings.isSocketEnabled() ? R.string.on : R.string.off)); // отображение значения напротив настройки
            }
            final int cnt = preferenceScreen.getPreferenceCount();
            for (int i = 0; i < cnt; i++) {
                initSummary(preferenceScreen.getPreference(i)); // рекурсивный вызов
            }
        } else if (pref instanceof PreferenceCategory) { // для категории настроечных паметров
            final PreferenceCategory category = (PreferenceCategory) pref;
            final int cnt = category.getPreferenceCount();
            for (int i = 0; i < cnt; i++) {
                initSummary(category.getPreference(i));// рекурсивный вызов
            }
        } else {
            updatePrefSummary(pref);// если обычный настроечный параметр
        }
    }

    /**
     * устанавливает в структуры данных GUI установленное в параметре значение,
     * преобразует его в строку и устанавливает ее отображение
     *
     * @param pref
     */
    private static void updatePrefSummary(Preference pref) {
        // A ListPreference shows the label of the chosen entry rather than the stored value; when
        // the stored value matches no entry, getEntry returns null.
        if (pref instanceof ListPreference) {
            // переводит значение в строку и передает в Preference
            pref.setSummary(((ListPreference) pref).getEntry()); // отобразить значение
        }
        // SeekBarPreference formats its own display text.
        if (pref instanceof SeekBarPreference) {// для ползунков
            pref.setSummary(((SeekBarPreference) pref).getText()); // отобразить значение
        }
        if (pref instanceof EditTextPreference) {
            // Пароли не отображаем
            final EditTextPreference textPref = (EditTextPreference) pref;
            // Five password keys are named here so their text is never shown as a summary. A new
            // password field must be added to this list, or its value will appear under its title.
            // Every EditTextPreference reaching this point must have a key, since getKey is called
            // on it.
            if (!textPref.getKey().equals("pref_export_email_password")
                    && !textPref.getKey().equals("pref_export_lan_password")
                    && !textPref.getKey().equals("pref_export_http_password")
                    && !textPref.getKey().equals("pref_xml_mis_email_password")
                    && !textPref.getKey().equals("pref_xml_mis_lan_password"))
                pref.setSummary(((EditTextPreference) pref).getText()); // отобразить значение
        }
    }

    /**
     * @param sharedPreferences - выбранные значения настроечных параметров
     * @param key               -ключ настроечного параметра
     * @param fr                -фрагмент настроек
     */
    private static void sharedPreferenceChanged
    (SharedPreferences sharedPreferences, String key, PreferenceFragment fr) {
        // Its only caller, FragmentBase.onSharedPreferenceChanged, passes itself, so the cast
        // holds. The preferences and key arguments are ignored and the whole screen is refreshed.
        final FragmentBase f = (FragmentBase) fr;
        updatePreferences(f);
    }

    /**
     * показать диалоговое окно ввода/редактирования данных пациента
     */
    private void showPatientEditDialog() {
        // Opens the patient card editor for the current single patient's ID. The result comes back
        // with PATIENT_CARD_EDIT and is handled in onActivityResult below.
        PatientEditActivity.startNewInstance(this, ProgramSettings.getSinglePatient(this).getID(), PATIENT_CARD_EDIT, false, false);
    }

    /**
     * скопировать демо-данные из ресурсов
     */
    private void resetDemoFileDialog() {
        // Restores the bundled demo data: the full version copies the demo raw resource and other
        // versions copy demo_1. The toast reports whether copyDemoFile returned true.
        boolean result = SigDeviceHi.copyDemoFile(this, getResources().openRawResource(
                ProgramSettings.fullVersion() ? R.raw.demo : R.raw.demo_1));
        // вывод сообщения об удачном или неудачном копирования демо-файла
        Toast.makeText(this,
                getResources().getString(result ? R.string.demo_file_copy_ok : R.string.demo_file_copy_error),
                Toast.LENGTH_LONG).show();
    }

    /**
     * диалоговое окно выбора демо-данных
     */
    private void showDemoFileDialog() {
        // Lets the user pick any openable document of any MIME type. The chosen Uri arrives in
        // onActivityResult under SELECT_DEMO_FILE_DLG.
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, SELECT_DEMO_FILE_DLG);
    }

    /**
     * действия по результату диалогового окна
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return is handled here; a cancelled picker shows nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_DEMO_FILE_DLG) {
                final Uri uri = data.getData();
                boolean result = false;
                // If the stream can't be opened, result stays false and the error toast is shown.
                try {
                    result = SigDeviceHi.copyDemoFile(this, getContentResolver().openInputStream(uri));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // вывод сообщения об удачном или неудачном копирования демо-файла
                Toast.makeText(this,
                        getResources().getString(result ? R.string.demo_file_copy_ok : R.string.demo_file_copy_error),
                        Toast.LENGTH_LONG).show();
            }
        }

        // This check is separate from the if above, so a demo-file result also falls into the else
        // branch and reaches the base class. Only a successful patient edit is fully handled here.
        if (requestCode == PATIENT_CARD_EDIT && resultCode == RESULT_OK) { // по результату ввода данных пациента
            long[] selectedPatients = data.getLongArrayExtra("selectedPatients");
            long selectedID = ProgramSettings.getSinglePatientID();
            // The last ID in selectedPatients wins; for example, [4, 9] stores 9. With a missing
            // or empty array, the current single patient ID is stored again.
            if (selectedPatients != null && selectedPatients.length > 0) {
                selectedID = selectedPatients[selectedPatients.length - 1];
            }
            ProgramSettings.setSinglePatientID(selectedID);
            // если пользователь зашел в настройки и отредактировал данные пациента
            if (frSettings != null) {
                // frSettings is null when FragmentProgramSettings is not attached, and then
                // nothing is refreshed. In that case the fragment reads the patient name again in
                // its own onCreate.
                updatePreferences(frSettings); // отображаем изменения
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * One helper per activity instance, with this activity registered as the listener for its
     * results.
     */
    private void createHelper() {
        if (helper == null) { // http
            helper = new HTTPProgressActivityHelper(this, this);
        }
    }

    /**
     * params is the flat name/value list built by showLoginDlg. The dialog title and message are
     * chosen by unRegActive, so that flag must already be set when this runs.
     */
    public void doRequest(ArrayList<String> params) {
        createHelper();
        helper.doRequest(HTTPUtils.getDeviceRegURL(), true, params, null, unRegActive ? R.string.pref_server_unregistration_title : R.string.pref_server_registration_title, unRegActive ? R.string.pref_server_unregistration : R.string.pref_server_registration);
    }

    /**
     * Applies the server reply to a registration or an unregistration. A non-null reply is parsed,
     * and error is recomputed from whether parsing succeeded, replacing the caller's value; a null
     * reply keeps the caller's value. On success the settings for the returned protocol are
     * written, then the registration state, the program and device IDs and the vendor defaults,
     * and finally a toast shows the outcome.
     */
    @Override
    public void onResponse(String result, boolean error) { // вызов по результату запроса регистрации
        // Parsing of response = определяем параметры
        final String bodyText;    // - сообщение от сервера
        DeviceRegisterJson deviceReg = null;

        // bodyText is kept so that the server's error text can be shown in the toast when parsing
        // fails.
        if (result != null) {
            bodyText = HTTPUtils.getBodyText(result);
            deviceReg = HTTPUtils.parseDeviceRegistration(bodyText);
            if (deviceReg == null)
                error = true;
            else
                error = false;
        }
        else bodyText = null;

        // For a mail reply, receiverIndex stays -1 and receiver stays null, so only HTTP and LAN
        // replies change the receiver list at the end.
        int receiverIndex = -1;
        Receiver receiver = null;
        int updateStatus = -1; // статус обновления параметров регистрации
        String errorStatus = ""; // сообшение ошибка
        String regSerial = "";
        if (!error) {
            // Exactly one branch runs, chosen by the protocol type in the reply.
            if (deviceReg.getProtocolType() == DeviceRegisterJson.PROTOCOL_TYPE_MAIL) { // тип отправки - e-mail
                MailParameters mailParams = deviceReg.getMailParameters(); // параметры e-mail

                // If the mail parameters carry no device serial, nothing from them is stored and
                // updateStatus stays -1.
                if (mailParams.getDeviceSerial() != null) {
                    SendSettings.setExportType(SendSettings.EXPORT_TYPE_EMAIL); // тип экспорта - e-mail

                    ProgramSettings.setProgramFCMToken(mailParams.getCloudMessageInstanceId()); // вывод настроек сервиса оповещения

                    // set mail params
                    SendSettings.setEmailTo(unRegActive ? "" : mailParams.getServerMail()); // сохранение e-mail на который будут приходить данные
                    // When unregistering, the addresses, login, password and hosts are cleared to
                    // empty strings, while the ports, the IMAP flag and the subject are still
                    // copied from the reply.
                    SendSettings.setEmailFrom(unRegActive ? "" : mailParams.getClientMail()); // сохранение e-mail с которого отправляются данные

                    regSerial = mailParams.getDeviceSerial();

                    SendSettings.setLogin(unRegActive ? "" : mailParams.getIncomingUser()); // логин
                    SendSettings.setPassword(unRegActive ? "" : mailParams.getIncomingPassword()); // пароль
                    SendSettings.setPopPort(mailParams.getIncomingPort()); // порт входящей почты
                    SendSettings.setPopHost(unRegActive ? "" : mailParams.getIncomingHost()); // хост входящей почты
                    // The IMAP field arrives as text. Only a value that parses to 1 turns IMAP on,
                    // and non-numeric text throws NumberFormatException.
                    SendSettings.setImap(Integer.parseInt(mailParams.getIncomingImap()) == 1);

                    SendSettings.setPort(mailParams.getOutgoingPort()); // сохранение порта
                    SendSettings.setHost(unRegActive ? "" : mailParams.getOutgoingHost()); // имя хоста
                    SendSettings.setSubject(mailParams.getSubject()); // сохранение полученной темы сообщения

                    // updateStatus chooses the success message below: the value 1 selects the
                    // update text.
                    updateStatus = Integer.parseInt(mailParams.getUpdateStatus());
                    errorStatus = mailParams.getErrorStatus();
                }
            } else if (deviceReg.getProtocolType() == DeviceRegisterJson.PROTOCOL_TYPE_HTTP) {
                SendSettings.setExportType(SendSettings.EXPORT_TYPE_HTTP);

                HttpParameters httpParams = deviceReg.getHttpParameters();
                regSerial = httpParams.getDeviceSerial();
                // Reuses the first existing HTTP receiver, or appends a new one, through
                // getReceiverIndex.
                receiverIndex = getReceiverIndex(SendSettings.EXPORT_TYPE_HTTP);
                receiver = ReceiversListSettings.getReceiver(receiverIndex);

                receiver.setName(httpParams.getReceiver());
                String protocolType = httpParams.getServerProtocol();
                // An empty server protocol falls back to the same name that showLoginDlg sends for
                // the HTTP choice.
                if (protocolType.isEmpty())
                    protocolType = "protocolTypeHttp";
                // The URL is built from the host with its scheme and then the port. A port string
                // that is not a number becomes 0 through strToIntDef.
                receiver.setValue(HTTPUtils.getFullURL(
                        HTTPUtils.getURLWithScheme(httpParams.getServerHost(), protocolType),
                        Common.strToIntDef(httpParams.getServerPort(), 0)));
                // The receiver's value slots hold the user, the password and the recipient at the
                // fixed index constants from Receiver.
                receiver.setValue(Receiver.HTTP_VALUE_INDEX_USER, httpParams.getSender());
                receiver.setValue(Receiver.HTTP_VALUE_INDEX_PASSWORD, httpParams.getSenderPassword());
                receiver.setValue(Receiver.HTTP_VALUE_INDEX_RECIPIENT, httpParams.getReceiver());

                updateStatus = Integer.parseInt(httpParams.getUpdateStatus());
                errorStatus = httpParams.getErrorStatus();
            } else if (deviceReg.getProtocolType() == DeviceRegisterJson.PROTOCOL_TYPE_LAN){
                SendSettings.setExportType(SendSettings.EXPORT_TYPE_LAN);

                // параметры взаимодействия устройства  с сервером
                LanParameters lanParams = deviceReg.getLanParameters();
                regSerial = lanParams.getDeviceSerial();

                // Uses the same reuse-or-append rule as the HTTP branch, but for LAN receivers.
                receiverIndex = getReceiverIndex(SendSettings.EXPORT_TYPE_LAN);
                receiver = ReceiversListSettings.getReceiver(receiverIndex);

                final String serverHost = lanParams.getServerHost();

                receiver.setName(serverHost);
                // The receiver value is the host turned into a share path by getCorrectSambaPath,
                // followed by Devices/ and the sender name. For example, host H and sender S give
                // that share path followed by Devices/S.
                receiver.setValue(Receivers.getCorrectSambaPath(serverHost) + "Devices/" + lanParams.getSender());

                // correctReceiver runs after the value is set, so it works on the finished path.
                Receivers.correctReceiver(receiver);

                updateStatus = Integer.parseInt(lanParams.getUpdateStatus());
                errorStatus = lanParams.getErrorStatus();
            }

            // Stores the edited receiver back at its index and marks that index as selected in
            // ReceiversListSettings.
            if (receiver != null && receiverIndex != -1) {
                ReceiversListSettings.setReceiver(receiverIndex, receiver);
                ReceiversListSettings.setSelectedIndex(receiverIndex);
            }
        }

        String message = null;
        // At this point message holds only the server's error text, or null if there was no body.
        // It is replaced by the full toast text below.
        if (error) {
            message = HTTPUtils.getErrorStr(bodyText);
        } else {
            // After a registration, SSL and STARTTLS are switched on for both outgoing and
            // incoming mail and the registration status is set. After an unregistration, an ID
            // from generateUniqueId replaces the serial and the stored push token is cleared.
            if (!unRegActive) {
                // если регистрация прошла успешно
                SendSettings.setSSLEnabled(true);
                SendSettings.setStartTLSEnabled(true);
                SendSettings.setPopSSLEnabled(true);
                SendSettings.setPopStartTLSEnabled(true);
                ProgramSettings.setRegStatus(true); // статус регистрации - пройдена
            } else {
                regSerial = ProgramSettings.generateUniqueId();
                ProgramSettings.setRegStatus(false);
                ProgramSettings.setProgramFCMToken("");
            }

            // Sending is switched on by a registration and off by an unregistration.
            ControlPanelSettings.setSendOn(!unRegActive);
            // The program ID and the device ID are both set to the same serial.
            ProgramSettings.setProgramID(regSerial);
            ProgramSettings.setProgramDeviceID(regSerial);

            // Vendor defaults are refreshed first, then the program fragment, if it is attached,
            // redraws its summaries with the new IDs.
            VendorSettings.INSTANCE.updateVendorDefaultSettings(true);
            if (frSettings != null) {
                updatePreferences(frSettings);
            }
        }

        // The message built above is the server's error text and is used only as a suffix here.
        // Worked example: a failed unregistration with server text "X" shows the
        // unregistration-error string, then ":\n", then "X". A success with updateStatus 1 shows
        // the "update ok" string, and any other status, including the initial -1, shows the plain
        // "registration ok" string.
        message = !error ?
                getResources().getString(unRegActive ? R.string.pref_server_unregistration_ok :
                        (updateStatus == 1 ?
                                R.string.pref_server_registration_update_ok :
                                R.string.pref_server_registration_ok)) :
                getResources().getString(unRegActive ? R.string.pref_server_unregistration_error :
                        R.string.pref_server_registration_error) +
                (message != null ? ":\n" + message : "");
        Toast.makeText(
                getBaseContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * ReceiversListSettings returns -1 when no receiver of this type exists; in that case a new
     * receiver is appended and the index returned by addReceiver is used instead.
     */
    private int getReceiverIndex(int type) {
        int result = ReceiversListSettings.getFirstReceiverOfType(type);
        if (result == -1) {
            result = ReceiversListSettings.addReceiver(new Receiver(type));
        }
        return result;
    }

    //настройки программы
    public static class FragmentProgramSettings extends FragmentBase
            implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
        /**
         * Category that receives the device screens created in code, as well as the demo,
         * registration URL and system settings entries.
         */
        public static final String PREF_PROGRAM_CATEGORY = "pref_program_config";
        public final static String PREF_DEMO_FILE_SELECT = "ates_demo_file_select";
        public final static String PREF_DEMO_FILE_RESET = "ates_demo_file_reset";

        /**
         * Key of the entry that opens the single patient's card.
         */
        private final static String PREF_DEVICE_SELECT_PATIENT_SCREEN = "pref_device_select_patient_screen";
        /**
         * Password field of the most recent single-patient dialog. DlgClick reads it, so it is
         * assigned before the dialog is shown.
         */
        private EditText input = null;
        private CheckBoxPreference singlePatientMode;
        private PreferenceScreen singlePatient;

        /**
         * Null if the XML has no such category; onUpdateDependPrefs then stops before the device
         * filtering.
         */
        private PreferenceCategory deviceOptionsCat; // категория управления

        // устройться поддерживающие Bluetooth
        private PreferenceScreen DevicePrefBT, DevicePrefAltonBT, DevicePrefMictoBT;
        /**
         * Thirteen device screens are created in onCreate and all added to deviceOptionsCat.
         * onUpdateDependPrefs then keeps only the one that matches the current device type,
         * whenever that type has a screen.
         */
        private PreferenceScreen DevicePrefAtesBT, DevicePrefPS8EXBT, DevicePrefKadiminBT;
        private PreferenceScreen DevicePrefAtesBT2;
        private PreferenceScreen DevicePrefAxionBT, DevicePrefAlton_03_06_103_BT;

        private PreferenceScreen DevicePrefLiveECGBT;

        // устройства поддерживающие USB
        private PreferenceScreen DevicePrefUSB, DevicePrefAtesUSB;
        /**
         * Three of the screens launch USBConnectActivity; all the others launch
         * BluetoothConnectActivity.
         */
        private PreferenceScreen DevicePrefAxion36_04USB;
        /**
         * programSN is editable only in hidden mode. The text of deviceSerialNumber is rewritten
         * from ProgramSettings on every refresh.
         */
        private EditTextPreference programSN;
        private EditTextPreference deviceSerialNumber;

        /**
         * The two registration entries are enabled only when a program ID exists and the app is
         * not in short mode.
         */
        Preference inetSettings, inetUnregSettings;
        Preference demoFileSelect, demoFileReset;
        /**
         * While patient confidential mode is on, confSendSettings is forced on and locked.
         */
        private CheckBoxPreference confSendSettings;
        private CheckBoxPreference confPatientSettings;

        /**
         * Publishes this instance so the activity can refresh it after its own results; onDetach
         * clears the reference again.
         */
        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            frSettings = this;
        }

        @Override
        public void onDetach() {
            super.onDetach();
            frSettings = null;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // init already calls onUpdateDependPrefs once, but every field it reads is still null
            // at that point, so that first pass does nothing. The updatePreferences call at the
            // end of onCreate does the real refresh.
            init(R.xml.fr_program_preferences, R.string.pref_program_config_title);
            singlePatientMode = (CheckBoxPreference) findPreference("pref_program_single_patient_mode");
            singlePatientMode.setOnPreferenceClickListener(this);

            singlePatient = (PreferenceScreen) findPreference(PREF_DEVICE_SELECT_PATIENT_SCREEN);
            singlePatient.setOnPreferenceClickListener(this);
            // The summary shows the current single patient's full name. It is refreshed again in
            // onUpdateDependPrefs after the patient card has been edited.
            singlePatient.setSummary(ProgramSettings.getSinglePatient(getActivity()).getFullName());

            PreferenceManager prefManager = getPreferenceManager();

            deviceOptionsCat = (PreferenceCategory) prefManager.findPreference(PREF_PROGRAM_CATEGORY);

            // Every device screen follows the same steps: created in code, listened to by this
            // fragment, titled for Bluetooth or USB, given the shared key, summarised with the
            // stored address for its device type, ordered 1, and added to deviceOptionsCat.
            DevicePrefBT = prefManager.createPreferenceScreen(getActivity());
            DevicePrefBT.setOnPreferenceClickListener(this);
            DevicePrefBT.setTitle(getString(R.string.pref_device_select_bt_title));
            DevicePrefBT.setKey(PREF_DEVICE_SELECT_BT_SCREEN);
            DevicePrefBT.setSummary(SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_BLUETOOTH));
            DevicePrefBT.setOrder(1);
            deviceOptionsCat.addPreference(DevicePrefBT);


            DevicePrefAltonBT = prefManager.createPreferenceScreen(getActivity());
            DevicePrefAltonBT.setOnPreferenceClickListener(this);
            DevicePrefAltonBT.setTitle(getString(R.string.pref_device_select_bt_title));
            DevicePrefAltonBT.setKey(PREF_DEVICE_SELECT_BT_SCREEN);
            DevicePrefAltonBT.setSummary(SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_ALTON_BT));
            DevicePrefAltonBT.setOrder(1);
            deviceOptionsCat.addPreference(DevicePrefAltonBT);

            DevicePrefAlton_03_06_103_BT = prefManager.createPreferenceScreen(getActivity());
            DevicePrefAlton_03_06_103_BT.setOnPreferenceClickListener(this);
            DevicePrefAlton_03_06_103_BT.setTitle(getString(R.string.pref_device_select_bt_title));
            DevicePrefAlton_03_06_103_BT.setKey(PREF_DEVICE_SELECT_BT_SCREEN);
            DevicePrefAlton_03_06_103_BT.setSummary(SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_ALTON_03_06_106_BT));
            DevicePrefAlton_03_06_103_BT.setOrder(1);
            deviceOptionsCat.addPreference(DevicePrefAlton_03_06_103_BT);

            DevicePrefAxionBT = prefManager.createPreferenceScreen(getActivity());
            DevicePrefAxionBT.setOnPreferenceClickListener(this);
            DevicePrefAxionBT.setTitle(getString(R.string.pref_device_select_bt_title));
            DevicePrefAxionBT.setKey(PREF_DEVICE_SELECT_BT_SCREEN);
            DevicePrefAxionBT.setSummary(SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_AXION_BT));
            DevicePrefAxionBT.setOrder(1);
            deviceOptionsCat.addPreference(DevicePrefAxionBT);

            DevicePrefAxion36_04USB = prefManager.createPreferenceScreen(getActivity());
            DevicePrefAxion36_04USB.setOnPreferenceClickListener(this);
            DevicePrefAxion36_04USB.setTitle(getString(R.string.pref_device_select_usb_title));
            DevicePrefAxion36_04USB.setKey(PREF_DEVICE_SELECT_USB_SCREEN);
            DevicePrefAxion36_04USB.setSummary(SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_AXION_EKZT_3_6_04_USB));
            DevicePrefAxion36_04USB.setOrder(1);
            deviceOptionsCat.addPreference(DevicePrefAxion36_04USB);

            DevicePrefAtesBT = prefManager.createPreferenceScreen(getActivity());
            DevicePrefAtesBT.setOnPreferenceClickListener(this);
            DevicePrefAtesBT.setTitle(getString(R.string.pref_device_select_bt_title));
            DevicePrefAtesBT.setKey(PREF_DEVICE_SELECT_BT_SCREEN);
            DevicePrefAtesBT.setSummary(SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_ATES_BT));
            DevicePrefAtesBT.setOrder(1);
            deviceOptionsCat.addPreference(DevicePrefAtesBT);

            DevicePrefAtesBT2 = prefManager.createPreferenceScreen(getActivity());
            DevicePrefAtesBT2.setOnPreferenceClickListener(this);
            DevicePrefAtesBT2.setTitle(getString(R.string.pref_device_select_bt_title));
            DevicePrefAtesBT2.setKey(PREF_DEVICE_SELECT_BT_SCREEN);
            DevicePrefAtesBT2.setSummary(SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_ATES2_BT));
            DevicePrefAtesBT2.setOrder(1);
            deviceOptionsCat.addPreference(DevicePrefAtesBT2);

            DevicePrefMictoBT = prefManager.createPreferenceScreen(getActivity());
            DevicePrefMictoBT.setOnPreferenceClickListener(this);
            DevicePrefMictoBT.setTitle(getString(R.string.pref_device_select_bt_title));
            DevicePrefMictoBT.setKey(PREF_DEVICE_SELECT_BT_SCREEN);
            DevicePrefMictoBT.setSummary(SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_MICTO));
            DevicePrefMictoBT.setOrder(1);
            deviceOptionsCat.addPreference(DevicePrefMictoBT);


            DevicePrefKadiminBT = prefManager.createPreferenceScreen(getActivity());
            DevicePrefKadiminBT.setOnPreferenceClickListener(this);
            DevicePrefKadiminBT.setTitle(getString(R.string.pref_device_select_bt_title));
            DevicePrefKadiminBT.setKey(PREF_DEVICE_SELECT_BT_SCREEN);
            DevicePrefKadiminBT.setSummary(SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_KADIMIN));
            DevicePrefKadiminBT.setOrder(1);
            deviceOptionsCat.addPreference(DevicePrefKadiminBT);

            DevicePrefLiveECGBT = prefManager.createPreferenceScreen(getActivity());
            DevicePrefLiveECGBT.setOnPreferenceClickListener(this);
            DevicePrefLiveECGBT.setTitle(getString(R.string.pref_device_select_bt_title));
            DevicePrefLiveECGBT.setKey(PREF_DEVICE_SELECT_BT_SCREEN);
            DevicePrefLiveECGBT.setSummary(SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_LIVEECG));
            DevicePrefLiveECGBT.setOrder(1);
            deviceOptionsCat.addPreference(DevicePrefLiveECGBT);

            DevicePrefPS8EXBT = prefManager.createPreferenceScreen(getActivity());
            DevicePrefPS8EXBT.setOnPreferenceClickListener(this);
            DevicePrefPS8EXBT.setTitle(getString(R.string.pref_device_select_bt_title));
            DevicePrefPS8EXBT.setKey(PREF_DEVICE_SELECT_BT_SCREEN);
            DevicePrefPS8EXBT.setSummary(SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_PS8EX));
            DevicePrefPS8EXBT.setOrder(1);
            deviceOptionsCat.addPreference(DevicePrefPS8EXBT);

            DevicePrefUSB = prefManager.createPreferenceScreen(getActivity());
            DevicePrefUSB.setOnPreferenceClickListener(this);
            DevicePrefUSB.setTitle(getString(R.string.pref_device_select_usb_title));
            DevicePrefUSB.setKey(PREF_DEVICE_SELECT_USB_SCREEN);
            // Unlike the other screens, the generic USB screen shows the address of the current
            // device type, because several USB types share this screen.
            DevicePrefUSB.setSummary(SigDeviceHi.getRealDeviceAddress(SigDeviceHi.getDeviceType()));
            DevicePrefUSB.setOrder(1);
            deviceOptionsCat.addPreference(DevicePrefUSB);

            DevicePrefAtesUSB = prefManager.createPreferenceScreen(getActivity());
            DevicePrefAtesUSB.setOnPreferenceClickListener(this);
            DevicePrefAtesUSB.setTitle(getString(R.string.pref_device_select_usb_title));
            DevicePrefAtesUSB.setKey(PREF_DEVICE_SELECT_USB_SCREEN);
            DevicePrefAtesUSB.setSummary(SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_ATES_USB));
            DevicePrefAtesUSB.setOrder(1);
            deviceOptionsCat.addPreference(DevicePrefAtesUSB);

            // The device type list gets its items from SettingsUtils. Its clicks reach
            // onPreferenceClick, which matches none of its branches and reaches the final return.
            ListPreference list = (ListPreference) findPreference("pref_real_device_type");
            SettingsUtils.updateDeviceListItems(getActivity(), list);
            list.setOnPreferenceClickListener(this);

            // Of the two change listeners, programSN changes are accepted as they are, while
            // deviceSerialNumber changes are written and refreshed at once.
            programSN = (EditTextPreference) findPreference("pref_program_id");
            programSN.setOnPreferenceChangeListener(this);
            deviceSerialNumber = (EditTextPreference) findPreference("pref_program_device_serial_id");
            deviceSerialNumber.setOnPreferenceChangeListener(this);
            // Looked up only so it can be moved into or out of deviceOptionsCat, depending on
            // hidden mode, below.
            EditTextPreference pref_program_reg_url = (EditTextPreference) findPreference("pref_program_reg_url");

            demoFileSelect = findPreference(PREF_DEMO_FILE_SELECT);
            demoFileSelect.setOnPreferenceClickListener(this);
            demoFileReset = findPreference(PREF_DEMO_FILE_RESET);
            demoFileReset.setOnPreferenceClickListener(this);
            // The two demo entries stay only in hidden mode with the full version; their listeners
            // are attached either way.
            if (ProgramSettings.isSecretMode() && ProgramSettings.fullVersion()) {
                deviceOptionsCat.addPreference(demoFileSelect);
                deviceOptionsCat.addPreference(demoFileReset);
            } else {
                deviceOptionsCat.removePreference(demoFileSelect);
                deviceOptionsCat.removePreference(demoFileReset);
            }

            // Either registration entry may be missing from the XML, so the listeners are attached
            // only when the entry is found.
            inetSettings = findPreference(PREF_INET_SETTINGS);
            if (inetSettings != null)
                inetSettings.setOnPreferenceClickListener(this);
            inetUnregSettings = findPreference(PREF_INET_UNREG_SETTINGS);
            if (inetUnregSettings != null)
                inetUnregSettings.setOnPreferenceClickListener(this);

            if (deviceOptionsCat != null) {
                if (ProgramSettings.isSecretMode() && pref_program_reg_url != null) {
                    deviceOptionsCat.addPreference(pref_program_reg_url);
                } else {
                    deviceOptionsCat.removePreference(pref_program_reg_url);
                }

                // Short mode removes the single-patient mode switch and disables both registration
                // entries. onUpdateDependPrefs skips those entries in short mode, so they stay
                // disabled.
                if (ProgramSettings.isShortMode()) {
                    deviceOptionsCat.removePreference(singlePatientMode);
                    inetSettings.setEnabled(false);
                    inetUnregSettings.setEnabled(false);
                }

                // The program ID can be edited only in hidden mode.
                if (programSN != null)
                    programSN.setEnabled(ProgramSettings.isSecretMode());
            }

            PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("pref_display_system_settings");
            confPatientSettings = (CheckBoxPreference) findPreference("pref_program_patient_confidential_mode");
            confSendSettings = (CheckBoxPreference) findPreference("pref_program_confidential_send_mode");
            confPatientSettings.setOnPreferenceClickListener(this);

            // Without the full version, the system settings link and both confidential switches
            // are removed. With the full version, the link opens the platform's own settings
            // screen.
            if (!ProgramSettings.fullVersion()) {
                deviceOptionsCat.removePreference(preferenceScreen);
                deviceOptionsCat.removePreference(confPatientSettings);
                deviceOptionsCat.removePreference(confSendSettings);
            } else if (preferenceScreen != null) {
                preferenceScreen.setOnPreferenceClickListener(preference -> {
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                    return true;
                });
            }
            updatePreferences(this);
        }

        /**
         * Adds every screen in toAdd, then removes every screen in toRemove; either array may be
         * null. Adding a preference that is already in the group, or removing one that is absent,
         * changes nothing, and the callers rely on this.
         */
        void updateDeviceControls(PreferenceScreen[] toAdd, PreferenceScreen[] toRemove) {
            if (toAdd != null)
                for (PreferenceScreen pref : toAdd)
                    deviceOptionsCat.addPreference(pref);
            if (toRemove != null)
                for (PreferenceScreen pref : toRemove)
                    deviceOptionsCat.removePreference(pref);
        }

        /**
         * Refreshes the entries that depend on other settings. Each block checks its fields first,
         * so the call made from init, before onCreate has assigned those fields, does nothing.
         */
        @Override
        public void onUpdateDependPrefs() {
            if (singlePatient != null) {
                // The single patient's entry can be opened only while single-patient mode is on.
                singlePatient.setEnabled(singlePatientMode.isChecked());
                singlePatient.setSummary(ProgramSettings.getSinglePatient(getActivity()).getFullName());
            }
            // Registration and unregistration need a non-empty program ID. In short mode these
            // lines are skipped, so the disabling done in onCreate stays in force.
            if (inetSettings != null && !ProgramSettings.isShortMode())
                inetSettings.setEnabled(ProgramSettings.getProgramID() != null &&
                        !ProgramSettings.getProgramID().isEmpty());
            if (inetUnregSettings != null && !ProgramSettings.isShortMode())
                inetUnregSettings.setEnabled(ProgramSettings.getProgramID() != null &&
                        !ProgramSettings.getProgramID().isEmpty());

            if (programSN != null) // артикул
                programSN.setSummary(ProgramSettings.getProgramID());
            // The text is rewritten as well as the summary, so that the edit dialog opens with the
            // value held in ProgramSettings.
            if (deviceSerialNumber != null) { // номер регистрации
                deviceSerialNumber.setSummary(ProgramSettings.getProgramDeviceID());
                deviceSerialNumber.setText(ProgramSettings.getProgramDeviceID());
            }
            // Patient confidentiality implies send confidentiality: the send switch is checked and
            // locked while the patient switch is on, and it is unlocked but left as it was when
            // the patient switch is off.
            if (confSendSettings != null && confPatientSettings != null) {
                boolean confPatient = ProgramSettings.isConfidentialPatientMode();
                confSendSettings.setEnabled(!confPatient);
                if (confPatient)
                    confSendSettings.setChecked(true);
            }

            if (deviceOptionsCat == null)
                return;

            // The checks below are independent ifs. A one-channel or demo type removes every
            // device screen, and each listed type keeps only its own screen. A type that matches
            // none of them leaves the category as the previous call left it, which right after
            // onCreate means all thirteen screens.
            int devType = SigDeviceHi.getDeviceType();

            // для моноканальных и демо-версии убираем доп. способы подключения
            if (SigDeviceHi.isOneChannelDevice(devType) || SigDeviceHi.isDemoDevice(devType)) {
                updateDeviceControls(null, new PreferenceScreen[]{
                        DevicePrefBT, DevicePrefAtesBT, DevicePrefAtesBT2, DevicePrefMictoBT, DevicePrefKadiminBT,
                        DevicePrefAltonBT, DevicePrefAlton_03_06_103_BT, DevicePrefUSB, DevicePrefAtesUSB, DevicePrefPS8EXBT,
                        DevicePrefAxionBT, DevicePrefAxion36_04USB, DevicePrefLiveECGBT});
            }
            if (devType == SigDeviceHi.SIG_DEVICE_TYPE_BLUETOOTH) {
                updateDeviceControls(new PreferenceScreen[]{DevicePrefBT},
                        new PreferenceScreen[]{
                                DevicePrefAtesBT, DevicePrefAtesBT2, DevicePrefMictoBT, DevicePrefKadiminBT,
                                DevicePrefAltonBT, DevicePrefAlton_03_06_103_BT, DevicePrefUSB, DevicePrefAtesUSB, DevicePrefPS8EXBT,
                                DevicePrefAxionBT, DevicePrefAxion36_04USB, DevicePrefLiveECGBT});
            }
            // These four USB types share DevicePrefUSB, using the same grouping as
            // getDevicePrefScreen.
            if (devType == SigDeviceHi.SIG_DEVICE_TYPE_USB || devType == SigDeviceHi.SIG_DEVICE_TYPE_ALTON_USB ||
                    devType == SigDeviceHi.SIG_DEVICE_TYPE_AXION || devType == SigDeviceHi.SIG_DEVICE_TYPE_AXION_EKZT_3_6_04_USB ) {
                updateDeviceControls(new PreferenceScreen[]{DevicePrefUSB},
                        new PreferenceScreen[]{
                                DevicePrefBT, DevicePrefAtesBT, DevicePrefAtesBT2, DevicePrefKadiminBT, DevicePrefMictoBT,
                                DevicePrefKadiminBT, DevicePrefAltonBT, DevicePrefAlton_03_06_103_BT, DevicePrefAtesUSB, DevicePrefPS8EXBT,
                                DevicePrefAxionBT, DevicePrefAxion36_04USB, DevicePrefLiveECGBT});
            }

            if (devType == SigDeviceHi.SIG_DEVICE_TYPE_ATES_USB) {
                updateDeviceControls(new PreferenceScreen[]{DevicePrefAtesUSB},
                        new PreferenceScreen[]{
                                DevicePrefBT, DevicePrefAtesBT, DevicePrefAtesBT2, DevicePrefMictoBT, DevicePrefKadiminBT,
                                DevicePrefAltonBT, DevicePrefAlton_03_06_103_BT, DevicePrefUSB, DevicePrefPS8EXBT,
                                DevicePrefAxionBT, DevicePrefAxion36_04USB, DevicePrefLiveECGBT});
            }
            if (devType == SigDeviceHi.SIG_DEVICE_TYPE_AXION_BT) {
                updateDeviceControls(new PreferenceScreen[]{DevicePrefAxionBT},
                        new PreferenceScreen[]{
                                DevicePrefBT, DevicePrefAtesBT, DevicePrefAtesBT2, DevicePrefMictoBT, DevicePrefKadiminBT,
                                DevicePrefAltonBT, DevicePrefAlton_03_06_103_BT, DevicePrefUSB, DevicePrefAtesUSB, DevicePrefPS8EXBT,
                                DevicePrefAxion36_04USB, DevicePrefLiveECGBT});
            }
            if (devType == SigDeviceHi.SIG_DEVICE_TYPE_ALTON_BT) {
                updateDeviceControls(new PreferenceScreen[]{DevicePrefAltonBT},
                        new PreferenceScreen[]{
                                DevicePrefBT, DevicePrefAtesBT, DevicePrefAtesBT2, DevicePrefMictoBT, DevicePrefKadiminBT,
                                DevicePrefAlton_03_06_103_BT, DevicePrefUSB, DevicePrefAtesUSB, DevicePrefPS8EXBT,
                                DevicePrefAxionBT, DevicePrefAxion36_04USB, DevicePrefLiveECGBT});
            }
            if (devType == SigDeviceHi.SIG_DEVICE_TYPE_ALTON_03_06_106_BT) {
                updateDeviceControls(new PreferenceScreen[]{DevicePrefAlton_03_06_103_BT},
                        new PreferenceScreen[]{
                                DevicePrefBT, DevicePrefAtesBT, DevicePrefAtesBT2, DevicePrefMictoBT, DevicePrefKadiminBT,
                                DevicePrefAltonBT, DevicePrefUSB, DevicePrefAtesUSB, DevicePrefPS8EXBT,
                                DevicePrefAxionBT, DevicePrefAxion36_04USB, DevicePrefLiveECGBT});
            }
            if (devType == SigDeviceHi.SIG_DEVICE_TYPE_PS8EX) {
                updateDeviceControls(new PreferenceScreen[]{DevicePrefPS8EXBT},
                        new PreferenceScreen[]{
                                DevicePrefBT, DevicePrefAtesBT, DevicePrefAtesBT2, DevicePrefMictoBT, DevicePrefKadiminBT,
                                DevicePrefAltonBT, DevicePrefAlton_03_06_103_BT, DevicePrefUSB, DevicePrefAtesUSB,
                                DevicePrefAxionBT, DevicePrefAxion36_04USB, DevicePrefLiveECGBT});
            }
            if (devType == SigDeviceHi.SIG_DEVICE_TYPE_ATES_BT) {
                updateDeviceControls(new PreferenceScreen[]{DevicePrefAtesBT},
                        new PreferenceScreen[]{
                                DevicePrefBT, DevicePrefAtesBT2, DevicePrefMictoBT, DevicePrefKadiminBT,
                                DevicePrefAltonBT, DevicePrefAlton_03_06_103_BT, DevicePrefUSB, DevicePrefAtesUSB, DevicePrefPS8EXBT,
                                DevicePrefAxionBT, DevicePrefAxion36_04USB, DevicePrefLiveECGBT});
            }
            if (devType == SigDeviceHi.SIG_DEVICE_TYPE_ATES2_BT) {
                updateDeviceControls(new PreferenceScreen[]{DevicePrefAtesBT2},
                        new PreferenceScreen[]{
                                DevicePrefBT, DevicePrefAtesBT, DevicePrefMictoBT, DevicePrefKadiminBT,
                                DevicePrefAltonBT, DevicePrefAlton_03_06_103_BT, DevicePrefUSB, DevicePrefAtesUSB, DevicePrefPS8EXBT,
                                DevicePrefAxionBT, DevicePrefAxion36_04USB, DevicePrefLiveECGBT});
            }
            if (devType == SigDeviceHi.SIG_DEVICE_TYPE_MICTO) {
                updateDeviceControls(new PreferenceScreen[]{DevicePrefMictoBT},
                        new PreferenceScreen[]{
                                DevicePrefBT, DevicePrefAtesBT, DevicePrefAtesBT2, DevicePrefKadiminBT,
                                DevicePrefAltonBT, DevicePrefAlton_03_06_103_BT, DevicePrefUSB, DevicePrefAtesUSB, DevicePrefPS8EXBT,
                                DevicePrefAxionBT, DevicePrefAxion36_04USB, DevicePrefLiveECGBT});
            }
            if (devType == SigDeviceHi.SIG_DEVICE_TYPE_KADIMIN) {
                updateDeviceControls(new PreferenceScreen[]{DevicePrefKadiminBT},
                        new PreferenceScreen[]{
                                DevicePrefBT, DevicePrefAtesBT, DevicePrefAtesBT2, DevicePrefMictoBT,
                                DevicePrefAltonBT, DevicePrefAlton_03_06_103_BT, DevicePrefUSB, DevicePrefAtesUSB, DevicePrefPS8EXBT,
                                DevicePrefAxionBT, DevicePrefAxion36_04USB, DevicePrefLiveECGBT});
            }
            if (devType == SigDeviceHi.SIG_DEVICE_TYPE_LIVEECG) {
                updateDeviceControls(new PreferenceScreen[]{DevicePrefLiveECGBT},
                        new PreferenceScreen[]{
                                DevicePrefBT, DevicePrefAtesBT, DevicePrefAtesBT2, DevicePrefMictoBT,
                                DevicePrefKadiminBT,
                                DevicePrefAltonBT, DevicePrefAlton_03_06_103_BT, DevicePrefUSB, DevicePrefAtesUSB, DevicePrefPS8EXBT,
                                DevicePrefAxionBT, DevicePrefAxion36_04USB});
            }
        }

        /**
         * Maps a device type to its screen using the same grouping as onUpdateDependPrefs, so a
         * picker result is written to the screen that is on show. It returns null for types that
         * have no screen.
         */
        private PreferenceScreen getDevicePrefScreen(int devType) {
            if (devType == SigDeviceHi.SIG_DEVICE_TYPE_BLUETOOTH)
                return DevicePrefBT;
            if (devType == SigDeviceHi.SIG_DEVICE_TYPE_USB || devType == SigDeviceHi.SIG_DEVICE_TYPE_ALTON_USB ||
                    devType == SigDeviceHi.SIG_DEVICE_TYPE_AXION || devType == SigDeviceHi.SIG_DEVICE_TYPE_AXION_EKZT_3_6_04_USB )
                return DevicePrefUSB;

            if (devType == SigDeviceHi.SIG_DEVICE_TYPE_ATES_USB)
                return DevicePrefAtesUSB;

            if (devType == SigDeviceHi.SIG_DEVICE_TYPE_ALTON_BT)
                return DevicePrefAltonBT;
            if (devType == SigDeviceHi.SIG_DEVICE_TYPE_ALTON_03_06_106_BT)
                return DevicePrefAlton_03_06_103_BT;

            if (devType == SigDeviceHi.SIG_DEVICE_TYPE_PS8EX)
                return DevicePrefPS8EXBT;

            if (devType == SigDeviceHi.SIG_DEVICE_TYPE_ATES_BT)
                return DevicePrefAtesBT;

            if (devType == SigDeviceHi.SIG_DEVICE_TYPE_ATES2_BT)
                return DevicePrefAtesBT2;

            if (devType == SigDeviceHi.SIG_DEVICE_TYPE_MICTO)
                return DevicePrefMictoBT;
            if (devType == SigDeviceHi.SIG_DEVICE_TYPE_KADIMIN)
                return DevicePrefKadiminBT;

            if (devType == SigDeviceHi.SIG_DEVICE_TYPE_LIVEECG)
                return DevicePrefLiveECGBT;

            if (devType == SigDeviceHi.SIG_DEVICE_TYPE_AXION_BT)
                return DevicePrefAxionBT;
            return null;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Returning true lets the framework store the new ID; its summary is updated by the
            // shared-preference refresh that follows.
            if (preference == programSN) {
                return true;
            }
            // setText stores the new serial before the refresh, because the framework only stores
            // the value after this listener returns. onUpdateDependPrefs then rewrites the summary
            // and text from ProgramSettings.
            if (preference == deviceSerialNumber) {
                deviceSerialNumber.setText((String) newValue);
                onUpdateDependPrefs();
                return true;
            }
            // Any other preference is refused, so its new value is not stored. In onCreate only
            // programSN and deviceSerialNumber are given this listener.
            return false;
        }

        /**
         * Handles both buttons of the single-patient password dialog; bOKButton records which
         * button the instance was built for. The checkbox has already been flipped by the click
         * that opened the dialog, so each path decides whether to keep or undo that flip, then
         * refreshes the summaries and the forced defaults.
         */
        private class DlgClick implements DialogInterface.OnClickListener {
            private boolean bOKButton = true;

            DlgClick(boolean bOKButton) {
                this.bOKButton = bOKButton;
            }

            @Override
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                // Cancel undoes the flip by inverting the checkbox again.
                if (!bOKButton) {
                    singlePatientMode.setChecked(!singlePatientMode.isChecked());
                    updatePreferences(FragmentProgramSettings.this);
                    updateDefaultValues();
                    return;
                }

                String password = input.getText().toString();
                // update is true when the password check disagrees with the checkbox. For a box
                // just turned on, a matching password gives true != true = false, so the box stays
                // checked; a wrong one gives false != true = true, which unchecks it. For a box
                // just turned off, a match keeps it off and a wrong password turns it back on.
                boolean update = (password.endsWith(DEFAULT_SIMPLE_PDF_PASSWORD) || password.endsWith(DEFAULT_SIMPLE_PASSWORD))
                        != singlePatientMode.isChecked();
                singlePatientMode.setChecked(
                        !update
                );
                // updateDefaultValues runs after the refresh, so it sees the final state of the
                // checkbox.
                updatePreferences(FragmentProgramSettings.this);
                updateDefaultValues();
            }
        }

        /**
         * Dispatches by comparing the clicked object with the stored fields. The demo branches
         * fall through to the final return, while the others return at once. Returning true also
         * stops the framework from starting a preference's attached intent by itself, which the
         * device screens depend on.
         */
        @Override
        public boolean onPreferenceClick(final Preference preference) {
            if (preference == demoFileReset) {
                final Activity activity = getActivity();
                if (activity instanceof FragmentSettingsActivity) {
                    ((FragmentSettingsActivity) activity).resetDemoFileDialog();
                }
            }

            if (preference == demoFileSelect) {
                final Activity activity = getActivity();
                if (activity instanceof FragmentSettingsActivity) {
                    ((FragmentSettingsActivity) activity).showDemoFileDialog();
                }
            }

            // Opening the patient card requires the host to be a FragmentSettingsActivity; in any
            // other host the click is simply consumed.
            if (preference == singlePatient) {
                final Activity activity = getActivity();
                if (activity instanceof FragmentSettingsActivity) {
                    ((FragmentSettingsActivity) activity).showPatientEditDialog();
                }
                return true;
            }

            // The box has already been toggled when this runs, and the dialog decides whether that
            // toggle stands. setCancelable(false) means the dialog can't be closed without one of
            // its two buttons making that decision.
            if (preference == singlePatientMode) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                alert.setTitle(R.string.pref_program_single_patient_dlg_title);
                alert.setTitle(R.string.pref_program_single_patient_dlg_title);

                alert.setMessage(R.string.pref_program_single_patient_dlg_message);

                // A new password field is created for every dialog and stored in input for
                // DlgClick to read.
                input = new EditText(getActivity());
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                alert.setView(input);

                DlgClick dlgOK = new DlgClick(true);
                DlgClick dlgCancel = new DlgClick(false);

                alert.setPositiveButton(R.string.ok, dlgOK);
                alert.setNegativeButton(android.R.string.cancel, dlgCancel);
                alert.setCancelable(false);
                alert.show();
                return true;
            }

            if (preference == inetSettings || preference == inetUnregSettings) { // настройка регистрации
                // Both registration entries need a network connection before the login dialog
                // appears; without one, an alert is shown and nothing else happens.
                if (!NetworkUtil.checkInetConnection(getActivity())) {
                    Common.showAlert(getActivity(), R.string.warning_title, R.string.sender_no_connection);
                    return true;
                }
                showLoginDlg(preference == inetUnregSettings);
                return true;
            }

            // There is no return in this branch, so the click also reaches the final return true.
            if (preference == confPatientSettings && confSendSettings != null) {
                if (confPatientSettings.isChecked())
                    confSendSettings.setChecked(true);
                confSendSettings.setEnabled(!confPatientSettings.isChecked());
            }

            // Every device branch follows the same steps: call the helper's getInstance, build an
            // intent to the picker with the stored address and name for that device type,
            // select_mode on, and the name filter or major class the helper defines, then attach
            // the intent to the screen and start it for a result. Bluetooth pickers use
            // CHOOSE_DEVICE_BT and USB pickers use CHOOSE_DEVICE_USB.
            if (preference == DevicePrefBT) {
                // getInstance is called only for its effect; its result is discarded.
                BluetoothHelper.getInstance();
                Intent intent = new Intent(getActivity(), BluetoothConnectActivity.class);
                intent.putExtra("device_address", SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_BLUETOOTH));
                intent.putExtra("device_name", SigDeviceHi.getRealDeviceFullName(SigDeviceHi.SIG_DEVICE_TYPE_BLUETOOTH));
                intent.putExtra("select_mode", true);
                intent.putExtra("major_class", BluetoothHelper.getMajorClass());
                // The intent is attached to the screen; the true return stops the framework from
                // also launching it without a result on this click.
                DevicePrefBT.setIntent(intent);
                startActivityForResult(intent, CHOOSE_DEVICE_BT);
                return true;
            }

            if (preference == DevicePrefAtesBT) {
                AtesBluetoothHelper.getInstance();
                Intent intent = new Intent(getActivity(), BluetoothConnectActivity.class);
                intent.putExtra("device_address", SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_ATES_BT));
                intent.putExtra("device_name", SigDeviceHi.getRealDeviceFullName(SigDeviceHi.SIG_DEVICE_TYPE_ATES_BT));
                intent.putExtra("select_mode", true);
                intent.putExtra("device_select_names", AtesBluetoothHelper.BT_DEVICE_NAMES);

                DevicePrefAtesBT.setIntent(intent);
                startActivityForResult(intent, CHOOSE_DEVICE_BT);
                return true;
            }

            if (preference == DevicePrefAtesBT2) {
                Ates2BluetoothHelper.getInstance();
                Intent intent = new Intent(getActivity(), BluetoothConnectActivity.class);
                intent.putExtra("device_address", SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_ATES2_BT));
                intent.putExtra("device_name", SigDeviceHi.getRealDeviceFullName(SigDeviceHi.SIG_DEVICE_TYPE_ATES2_BT));
                intent.putExtra("select_mode", true);
                intent.putExtra("device_select_names", Ates2BluetoothHelper.BT_DEVICE_NAMES);

                DevicePrefAtesBT2.setIntent(intent);
                startActivityForResult(intent, CHOOSE_DEVICE_BT);
                return true;
            }

            if (preference == DevicePrefMictoBT) {
                MictoBluetoothHelper.getInstance();
                Intent intent = new Intent(getActivity(), BluetoothConnectActivity.class);
                intent.putExtra("device_address", SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_MICTO));
                intent.putExtra("device_name", SigDeviceHi.getRealDeviceFullName(SigDeviceHi.SIG_DEVICE_TYPE_MICTO));
                intent.putExtra("select_mode", true);
                intent.putExtra("device_select_names", MictoBluetoothHelper.BT_DEVICE_NAMES);

                DevicePrefMictoBT.setIntent(intent);
                startActivityForResult(intent, CHOOSE_DEVICE_BT);
                return true;
            }

            if (preference == DevicePrefKadiminBT) {
                KadiminBluetoothHelper.getInstance();
                Intent intent = new Intent(getActivity(), BluetoothConnectActivity.class);
                intent.putExtra("device_address", SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_KADIMIN));
                intent.putExtra("device_name", SigDeviceHi.getRealDeviceFullName(SigDeviceHi.SIG_DEVICE_TYPE_KADIMIN));
                intent.putExtra("select_mode", true);
                intent.putExtra("device_select_names", KadiminBluetoothHelper.BT_DEVICE_NAMES);

                DevicePrefKadiminBT.setIntent(intent);
                startActivityForResult(intent, CHOOSE_DEVICE_BT);
                return true;
            }

            if (preference == DevicePrefLiveECGBT) {
                LiveECGBluetoothHelper.getInstance();
                Intent intent = new Intent(getActivity(), BluetoothConnectActivity.class);
                intent.putExtra("device_address", SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_LIVEECG));
                intent.putExtra("device_name", SigDeviceHi.getRealDeviceFullName(SigDeviceHi.SIG_DEVICE_TYPE_LIVEECG));
                intent.putExtra("select_mode", true);
                intent.putExtra("device_select_names", LiveECGBluetoothHelper.BT_DEVICE_NAMES);

                DevicePrefLiveECGBT.setIntent(intent);
                startActivityForResult(intent, CHOOSE_DEVICE_BT);
                return true;
            }

            // This screen passes both the major class and a name filter, while
            // DevicePrefAlton_03_06_103_BT below passes only the name filter.
            if (preference == DevicePrefAltonBT) {
                AltonBluetoothHelper.getInstance();
                Intent intent = new Intent(getActivity(), BluetoothConnectActivity.class);
                intent.putExtra("device_address", SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_ALTON_BT));
                intent.putExtra("device_name", SigDeviceHi.getRealDeviceFullName(SigDeviceHi.SIG_DEVICE_TYPE_ALTON_BT));
                intent.putExtra("select_mode", true);
                intent.putExtra("major_class", AltonBluetoothHelper.getMajorClass());
                intent.putExtra("device_select_names", AltonBluetoothHelper.BT_DEVICE_NAMES);

                DevicePrefAltonBT.setIntent(intent);
                startActivityForResult(intent, CHOOSE_DEVICE_BT);
                return true;
            }

            if (preference == DevicePrefAlton_03_06_103_BT) {
                AltonBluetoothHelper.getInstance();
                Intent intent = new Intent(getActivity(), BluetoothConnectActivity.class);
                intent.putExtra("device_address", SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_ALTON_03_06_106_BT));
                intent.putExtra("device_name", SigDeviceHi.getRealDeviceFullName(SigDeviceHi.SIG_DEVICE_TYPE_ALTON_03_06_106_BT));
                intent.putExtra("select_mode", true);
                intent.putExtra("device_select_names", AltonBluetoothHelper.BT_DEVICE_NAMES);

                DevicePrefAlton_03_06_103_BT.setIntent(intent);
                startActivityForResult(intent, CHOOSE_DEVICE_BT);
                return true;
            }

            if (preference == DevicePrefAxionBT) {
                AxionBluetoothHelper.getInstance();
                Intent intent = new Intent(getActivity(), BluetoothConnectActivity.class);
                intent.putExtra("device_address", SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_AXION_BT));
                intent.putExtra("device_name", SigDeviceHi.getRealDeviceFullName(SigDeviceHi.SIG_DEVICE_TYPE_AXION_BT));
                intent.putExtra("select_mode", true);
                intent.putExtra("major_class", AxionBluetoothHelper.getMajorClass());

                DevicePrefAxionBT.setIntent(intent);
                startActivityForResult(intent, CHOOSE_DEVICE_BT);
                return true;
            }

            // USB pickers start without any helper call and return under CHOOSE_DEVICE_USB.
            if (preference == DevicePrefAxion36_04USB) {
                Intent intent = new Intent(getActivity(), USBConnectActivity.class);
                intent.putExtra("device_address", SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_AXION_EKZT_3_6_04_USB));
                intent.putExtra("device_name", SigDeviceHi.getRealDeviceFullName(SigDeviceHi.SIG_DEVICE_TYPE_AXION_EKZT_3_6_04_USB));
                intent.putExtra("select_mode", true);

                DevicePrefAxion36_04USB.setIntent(intent);
                startActivityForResult(intent, CHOOSE_DEVICE_USB);
                return true;
            }

            if (preference == DevicePrefPS8EXBT) {
                NeurosoftBluetoothHelper.getInstance();
                Intent intent = new Intent(getActivity(), BluetoothConnectActivity.class);
                intent.putExtra("device_address", SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_PS8EX));
                intent.putExtra("device_name", SigDeviceHi.getRealDeviceFullName(SigDeviceHi.SIG_DEVICE_TYPE_PS8EX));
                intent.putExtra("select_mode", true);
                intent.putExtra("device_select_names", NeurosoftBluetoothHelper.BT_DEVICE_NAMES);

                DevicePrefPS8EXBT.setIntent(intent);
                startActivityForResult(intent, CHOOSE_DEVICE_BT);
                return true;
            }

            if (preference == DevicePrefUSB) {
                Intent intent = new Intent(getActivity(), USBConnectActivity.class);
                // The generic USB screen opens the picker for the current device type, matching
                // its summary.
                intent.putExtra("device_address", SigDeviceHi.getRealDeviceAddress(SigDeviceHi.getDeviceType()));
                intent.putExtra("device_name", SigDeviceHi.getRealDeviceFullName(SigDeviceHi.getDeviceType()));
                intent.putExtra("select_mode", true);

                DevicePrefUSB.setIntent(intent);
                startActivityForResult(intent, CHOOSE_DEVICE_USB);
                return true;
            }

            if (preference == DevicePrefAtesUSB) {
                Intent intent = new Intent(getActivity(), USBConnectActivity.class);
                intent.putExtra("device_address", SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_ATES_USB));
                intent.putExtra("device_name", SigDeviceHi.getRealDeviceFullName(SigDeviceHi.SIG_DEVICE_TYPE_ATES_USB));
                intent.putExtra("select_mode", true);

                DevicePrefAtesUSB.setIntent(intent);
                startActivityForResult(intent, CHOOSE_DEVICE_USB);
                return true;
            }
            // Clicks that match no branch are consumed as well.
            return true;
        }

        /**
         * Shows the server login dialog for registration or, when unRegDialog is true, for
         * unregistration. The flag is copied to the static unRegActive first, because the activity
         * reads it later in doRequest and onResponse. On Login the dialog checks connectivity and
         * a non-blank server name, builds the request as name/value pairs and passes them to the
         * activity.
         */
        private void showLoginDlg(boolean unRegDialog) {
            unRegActive = unRegDialog;

            final Dialog dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.login_dialog);
            dialog.setTitle(R.string.pref_server_login_registration_title);

            Button btnLogin = (Button) dialog.findViewById(R.id.btnLogin);
            Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
            EditText txtUsername = (EditText) dialog.findViewById(R.id.txtUsername);
            EditText txtPassword = (EditText) dialog.findViewById(R.id.txtPassword);
            EditText txtSerialHint = (EditText) dialog.findViewById(R.id.txtSerialHint);
            RadioGroup protTypes = (RadioGroup) dialog.findViewById(R.id.pref_server_protocol_types);
            // For unregistration the serial hint field and its label are hidden, and the protocol
            // buttons below are disabled.
            if (unRegDialog) {
                dialog.findViewById(R.id.txtSerialHintText).setVisibility(View.GONE);
                dialog.findViewById(R.id.txtSerialHint).setVisibility(View.GONE);
            }

            // The preselected protocol follows the current export type: HTTP and LAN select their
            // own buttons, and every other type selects mail.
            int exportType = SendSettings.getExportType();
            int defCheckedBtnId = R.id.pref_server_protocol_type_mail;
            if (exportType == SendSettings.EXPORT_TYPE_HTTP)
                defCheckedBtnId = R.id.pref_server_protocol_type_http;
            else if (exportType == SendSettings.EXPORT_TYPE_LAN)
                defCheckedBtnId = R.id.pref_server_protocol_type_lan;
            protTypes.check(defCheckedBtnId);

            for (int i = 0; i < protTypes.getChildCount(); i++) {
                View radioBtn = protTypes.getChildAt(i);
                radioBtn.setEnabled(!unRegDialog);
            }

            // getRegServerName must not return null, since isEmpty is called on it. When a name is
            // already stored, focus starts in the password field.
            String regServerName = ProgramSettings.getRegServerName();
            txtUsername.setText(regServerName);
            if (!regServerName.isEmpty())
                txtPassword.requestFocus();
            btnLogin.setOnClickListener(v -> {
                if (!NetworkUtil.checkInetConnection(getActivity())) {
                    Common.showAlert(getActivity(), R.string.warning_title, R.string.sender_no_connection);
                    return;
                }

                String regServerName1 = txtUsername.getText().toString();
                // A name made only of spaces counts as empty and shows a toast instead of sending;
                // the dialog stays open.
                if (regServerName1.trim().length() > 0) {
                    // Parameters are always appended in pairs, name first and then value, so the
                    // list has an even length.
                    ArrayList<String> params = new ArrayList<>();
                    params.add("login");
                    params.add("REG_LOGIN_PLACEHOLDER");
                    params.add("password");
                    params.add("REG_PASSWORD_PLACEHOLDER");
                    // серийный номер программы
                    params.add("serial");
                    // The current program ID is sent as serial in both directions; an
                    // unregistration also repeats it under unreg.
                    params.add(ProgramSettings.getProgramID());
                    // The hint is lowercased and trimmed, and it is sent only for a registration
                    // and only when it is not empty.
                    if (!unRegDialog) {
                        String serialHint = txtSerialHint.getText().toString().toLowerCase().trim();
                        if(!serialHint.isEmpty()) {
                            params.add("hintserial");
                            params.add(serialHint);
                        }
                    }

                    if (unRegDialog) {
                        params.add("unreg");
                        params.add(ProgramSettings.getProgramID());
                    }

                    // An unregistration sends empty values for the push token and the package ID.
                    params.add("cloudmessageinstanceid");
                    params.add(unRegDialog ? "" : SendSettings.getFCMForServerUpdate());

                    params.add("packageid");
                    params.add(!unRegDialog ? ApplicationAtes.getAppContext().getPackageName() : "");

                    // The server name is lowercased before it is sent and saved, so the next
                    // dialog shows the lowercase form. The earlier copy was read only for the
                    // blank check.
                    regServerName1 = txtUsername.getText().toString().toLowerCase(); // логин
                    params.add("regserver");
                    params.add(regServerName1);
                    ProgramSettings.setRegServerName(regServerName1);

                    params.add("regpassword");
                    params.add(txtPassword.getText().toString());

                    // The checked protocol adds one flag with the value 1; if no known button is
                    // checked, the mail flag is sent.
                    int checkedBtnId = protTypes.getCheckedRadioButtonId();
                    if (checkedBtnId == R.id.pref_server_protocol_type_http) {
                        params.add("protocolTypeHttp");
                        params.add("1");
                    } else if (checkedBtnId == R.id.pref_server_protocol_type_lan) {
                        params.add("protocolTypeLan");
                        params.add("1");
                    } else {
                        params.add("protocolTypeMail");
                        params.add("1");
                    }

                    // The dialog is dismissed before the request is started.
                    dialog.dismiss();

                    // Only a FragmentSettingsActivity can run the request; in any other host,
                    // pressing Login just closes the dialog.
                    final Activity activity = getActivity();
                    if (activity instanceof FragmentSettingsActivity) {
                        ((FragmentSettingsActivity) activity).doRequest(params); // запрос на регистрацию
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.pref_server_registration_srvname_empty, Toast.LENGTH_LONG).show();
                }
            });
            btnCancel.setOnClickListener(v -> dialog.dismiss());
            dialog.show();
        }

        /**
         * Handles results from pickers this fragment started. The target type is SigDeviceHi's
         * current device type, not the screen that was clicked; because onUpdateDependPrefs leaves
         * only that type's screen visible when it has one, the two agree.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            switch (requestCode) {
                case CHOOSE_DEVICE_BT : {
                    // A cancelled picker or a missing result intent changes nothing.
                    if (data != null && resultCode == Activity.RESULT_OK) {
                        Bundle bundle = data.getExtras();
                        PreferenceScreen pref = getDevicePrefScreen(SigDeviceHi.getDeviceType());// получаем по типу текущего подключенного устройства вызывающего фрагмента
                        if (pref != null)
                            pref.setSummary((String) bundle.get("device_address"));
                        // The picker returns the device_address and device_name extras, and both
                        // are stored under the current type.
                        SigDeviceHi.setRealDeviceAddress(SigDeviceHi.getDeviceType(), (String) bundle.get("device_address"));
                        SigDeviceHi.setRealDeviceFullName(SigDeviceHi.getDeviceType(), (String) bundle.get("device_name"));
                        // Refreshing the whole screen also runs the device filter again.
                        updatePreferences(FragmentProgramSettings.this);
                    }
                }
                break;
                // After the new address is stored, the summaries of all three USB screens are
                // re-read from types 9, the current type and 12.
                case CHOOSE_DEVICE_USB : {
                    // Uses the same guard as the Bluetooth case. The generic USB summary is first
                    // set from the picker's extra and then overwritten with the value read back
                    // below.
                    if (data != null && resultCode == Activity.RESULT_OK) {
                        Bundle bundle = data.getExtras();
                        DevicePrefUSB.setSummary((String) bundle.get("device_address"));
                        SigDeviceHi.setRealDeviceAddress(SigDeviceHi.getDeviceType(), (String) bundle.get("device_address"));
                        SigDeviceHi.setRealDeviceFullName(SigDeviceHi.getDeviceType(), (String) bundle.get("device_name"));
                        if (DevicePrefAtesUSB != null) {
                            DevicePrefAtesUSB.setSummary(SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_ATES_USB));
                        }
                        if (DevicePrefUSB != null) {
                            DevicePrefUSB.setSummary(SigDeviceHi.getRealDeviceAddress(SigDeviceHi.getDeviceType()));
                        }
                        if (DevicePrefAxion36_04USB != null) {
                            DevicePrefAxion36_04USB.setSummary(SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_AXION_EKZT_3_6_04_USB));
                        }
                        updatePreferences(FragmentProgramSettings.this);
                    }
                }
                break;
            }
        }

        /**
         * Single-patient mode forces auto start and auto send on; turning the mode off leaves both
         * as they are. The summaries are refreshed only when something actually changed.
         */
        private void updateDefaultValues() {
            if (singlePatientMode.isChecked()) {
                boolean update = false;
                // Either switch may be missing from this fragment's XML, and a missing one is
                // skipped.
                final CheckBoxPreference autoStartOn = (CheckBoxPreference)findPreference("pref_display_auto_start_enabled");
                if (autoStartOn != null) {
                    if (!autoStartOn.isChecked()) {
                        autoStartOn.setChecked(true);
                        update = true;
                    }
                }

                final CheckBoxPreference autoSendOn = (CheckBoxPreference)findPreference("pref_display_auto_send");
                if (autoSendOn != null) {
                    if (!autoSendOn.isChecked()) {
                        autoSendOn.setChecked(true);
                        update = true;
                    }
                }

                if (update)
                    updatePreferences(this);
            }
        }
    }

    /**
     * Display settings: picks the full or reduced XML and keeps the speed and sensitivity lists in
     * step with the device's channel layout. It also keeps the heart rate options in step with
     * their switches, and turns on the hidden mode after SCROLL_SHOW_COUNT clicks on the colour
     * scheme entry.
     */
    public static class FragmentView extends FragmentBase implements Preference.OnPreferenceClickListener {
        /**
         * With this set to 3, it is the third click on the colour scheme that turns on the hidden
         * mode.
         */
        private static final int SCROLL_SHOW_COUNT = 3;

        private CheckBoxPreference autoSpeedSensOn;
        private CheckBoxPreference hrOn;
        /**
         * The All lists use the keys ending in 1, the 6 lists use 2 and the 1 lists use 3, so
         * field names and key suffixes do not run in the same order.
         */
        private ListPreference sens1List, sens6List, sensAllList;
        private ListPreference speed1List, speed6List, speedAllList;
        private PreferenceCategory analyseCategory;
        private PreferenceGroup speedSensCat;
        private PreferenceGroup rootCat;
        // RR, heart rate
        private CheckBoxPreference acqHrOn;
        private ListPreference hrInterval;

        private ListPreference colorScheme;
        private CheckBoxPreference scrollingMode;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            init(ProgramSettings.fullVersion() ?
                            R.xml.fr_view_preferences : R.xml.fr_view1_preferences,
                    R.string.pref_common_view_title);
            final PreferenceScreen filters = (PreferenceScreen) findPreference("pref_filters_screen");
            // The speed and sensitivity entries live in their own category in the full layout, but
            // directly in pref_view_config in the reduced one.
            speedSensCat = (PreferenceGroup) findPreference(ProgramSettings.fullVersion() ?
                    "pref_display_auto_filters_category" : "pref_view_config");
            autoSpeedSensOn = (CheckBoxPreference) findPreference("pref_display_auto_filter");
            speedAllList = (ListPreference) findPreference("pref_display_speed1");
            sensAllList = (ListPreference) findPreference("pref_display_sens1");
            speed6List = (ListPreference) findPreference("pref_display_speed2");
            sens6List = (ListPreference) findPreference("pref_display_sens2");
            speed1List = (ListPreference) findPreference("pref_display_speed3");
            sens1List = (ListPreference) findPreference("pref_display_sens3");

            analyseCategory = (PreferenceCategory) getPreferenceManager().findPreference("pref_analyse");
            hrOn = (CheckBoxPreference) findPreference("pref_hr_on");
            hrInterval = (ListPreference) findPreference("pref_hr_interval");
            acqHrOn = (CheckBoxPreference) findPreference("pref_acq_hr_on");

            rootCat = (PreferenceGroup) getPreferenceManager().findPreference("pref_view_config");
            // Short mode removes the filters screen.
            if (rootCat != null && filters != null && ProgramSettings.isShortMode()) {
                rootCat.removePreference(filters);
            }
            // Every creation of this screen restarts the hidden-mode count.
            clickedCount = 0;
            colorScheme = (ListPreference) findPreference("pref_display_color_schema");
            scrollingMode = (CheckBoxPreference) findPreference("pref_display_monitoring_mode");
            colorScheme.setOnPreferenceClickListener(this);
            // Outside hidden mode the scrolling mode switch is removed; onPreferenceClick adds it
            // back once the count is reached.
            if (rootCat != null && !ProgramSettings.isSecretMode()) {
                if (scrollingMode != null) {
                    rootCat.removePreference(scrollingMode);
                }
            }
            updatePreferences(this);
        }

        @Override
        public void onUpdateDependPrefs() {
            // Null during the call made from init, before onCreate has looked up the fields.
            if (speedSensCat == null)
                return;
            int devType = SigDeviceHi.getDeviceType();

            final boolean oneChannel = SigDeviceHi.isOneChannelDevice(devType);

            // For one-channel devices, the full layout clears the whole category and adds back
            // only the two combined lists, while the reduced layout drops only the auto switch.
            // The auto switch is forced on, and the combined lists get single-channel titles.
            if (oneChannel) {
                if (ProgramSettings.fullVersion())
                    speedSensCat.removeAll();
                else
                    speedSensCat.removePreference(autoSpeedSensOn);
                autoSpeedSensOn.setChecked(true);
                speedAllList.setTitle(R.string.pref_display_auto_speed_title_1ch);
                speedAllList.setDialogTitle(R.string.pref_display_auto_speed_title_1ch);
                sensAllList.setTitle(R.string.pref_display_auto_sens_title_1ch);
                sensAllList.setDialogTitle(R.string.pref_display_auto_sens_title_1ch);
                speedSensCat.addPreference(speedAllList);// добавить в список размер скорости
                speedSensCat.addPreference(sensAllList);// добавить в список набор чувствительности
            } else {
                // Multi-channel devices get the 12-lead titles, the auto switch, and the 6 and 1
                // lists. The combined lists are hidden for standard-channel devices and shown for
                // all others.
                speedAllList.setTitle(R.string.pref_display_auto_speed_title_12);
                speedAllList.setDialogTitle(R.string.pref_display_auto_speed_title_12);
                sensAllList.setTitle(R.string.pref_display_auto_sens_title_12);
                sensAllList.setDialogTitle(R.string.pref_display_auto_sens_title_12);
                speedSensCat.addPreference(autoSpeedSensOn);
                if (SigDeviceHi.isStdChannelDevice(devType)) {
                    speedSensCat.removePreference(speedAllList);// убрать настройку скорости
                    speedSensCat.removePreference(sensAllList);// убрать настройку чувствительности
                } else {
                    speedSensCat.addPreference(speedAllList);// добавить
                    speedSensCat.addPreference(sensAllList);// добавить
                }
                speedSensCat.addPreference(speed6List);// добавить
                speedSensCat.addPreference(sens6List); // добавить
                speedSensCat.addPreference(speed1List); // добавить
                speedSensCat.addPreference(sens1List);// добавить
            }

            // analyseCategory is null in a layout without pref_analyse, and then the heart rate
            // controls are left alone.
            if (analyseCategory == null)
                return;

            // The category is cleared and rebuilt on every refresh. With hrOn off, acqHrOn is
            // unchecked and only hrOn remains; with hrOn on, acqHrOn and hrInterval are added. The
            // later add of hrInterval for multi-channel devices finds it already present.
            boolean show = hrOn.isChecked();
            boolean isHrOn = show && !SigDeviceHi.isOneChannelDevice(devType);
            analyseCategory.removeAll();
            analyseCategory.addPreference(hrOn);
            if (!show) {
                acqHrOn.setChecked(false);
            } else {
                analyseCategory.addPreference(acqHrOn);
                analyseCategory.addPreference(hrInterval);
            }
            if (isHrOn) {
                analyseCategory.addPreference(hrInterval);
            }
            // hrInterval stays enabled while either switch is on. With hrOn off, acqHrOn has just
            // been unchecked, so both end up disabled.
            acqHrOn.setEnabled(hrOn.isChecked());
            boolean hrIntervalEnable = hrOn.isChecked() || acqHrOn.isChecked();
            hrInterval.setEnabled(hrIntervalEnable);
        }

        /**
         * The count is static and shared. The hidden mode turns on exactly when the count reaches
         * SCROLL_SHOW_COUNT, and later clicks pass that value without further effect. The switch
         * only happens when rootCat exists. Returning false leaves the rest of the click handling
         * to the framework.
         */
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // после нескольких нажатий на цветовую схему включается скрытый режим
            if (++clickedCount == SCROLL_SHOW_COUNT) {
                if (rootCat != null) {
                    if (scrollingMode != null)
                        rootCat.addPreference(scrollingMode);
                    // updateNeed makes the activity rebuild its header list on the next header
                    // click or the next resume.
                    ProgramSettings.setSecretMode(true);
                    ProgramSettings.updateNeed = true;
                }
            }
            return false;
        }
    }

    /**
     * Acquisition settings: reduced duration choices for the reduced version, noise thresholds
     * that follow the noise switch, the lead mask with its six chest checkboxes, and the on/off
     * summary of the socket control screen.
     */
    public static class FragmentDevices extends FragmentBase implements Preference.OnPreferenceChangeListener {
        private CheckBoxPreference audioOn;
        private PreferenceCategory acqCat;
        private MultiLineListPreference mask = null;

        private Preference maskChestScreen = null;
        private PreferenceScreen maskMainScreen = null;
        /**
         * Six chest lead checkboxes. They are filled from SigDeviceHi.chestKeys only for devices
         * that use a mask, and stay null otherwise.
         */
        private CheckBoxPreference[] maskChests = new CheckBoxPreference[6];
        private CheckBoxPreference noise = null;
        private SeekBarPreference noiseMaxAbsValue = null;
        private SeekBarPreference noiseMaxDevValue = null;
        private SeekBarPreference noisePWStrongValue = null, noisePWLightValue = null;
        private PreferenceScreen socketScreen = null;
        private CheckBoxPreference socketCheckbox = null;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            init(R.xml.fr_devices_preferences, R.string.pref_common_acq_title);
            acqCat = (PreferenceCategory) findPreference("pref_common_acq_devices");
            audioOn = (CheckBoxPreference) findPreference("pref_export_audio");
            PreferenceScreen noiseScreen = (PreferenceScreen) findPreference("pref_display_noise_screen");
            noiseMaxAbsValue = (SeekBarPreference) findPreference("pref_noise_max_abs_value");
            noiseMaxDevValue = (SeekBarPreference) findPreference("pref_noise_max_dev_value");
            noisePWStrongValue = (SeekBarPreference) findPreference("pref_noise_powerline_strong");
            noisePWLightValue = (SeekBarPreference) findPreference("pref_noise_powerline_light");
            noise = (CheckBoxPreference) findPreference("pref_device_software_noise_measurer_enabled");

            // The reduced version swaps in the one-channel duration lists and removes the noise
            // screen.
            if (!ProgramSettings.fullVersion()) {
                final ListPreference acqDuration = (ListPreference) findPreference("pref_acq_duration");
                if (acqDuration != null) {
                    acqDuration.setEntries(R.array.pref_display_acq_duration_entries_1ch);
                    acqDuration.setEntryValues(R.array.pref_display_acq_duration_values_1ch);
                }
                acqCat.removePreference(noiseScreen);
            }
            // noise must exist in the XML. Its listener switches the threshold sliders at once.
            noise.setOnPreferenceChangeListener(this);

            socketCheckbox = (CheckBoxPreference) findPreference("pref_remote_socket_enabled");
            socketScreen = (PreferenceScreen) findPreference("pref_remote_socket_screen");
            mask = (MultiLineListPreference) findPreference("pref_device_mask");
            maskChestScreen = findPreference("pref_display_mask_cat");
            maskMainScreen = (PreferenceScreen) findPreference("pref_display_mask_main_screen");
            for (int i = 0; i < maskChests.length; i++)
                maskChests[i] = null;
            if (mask != null) {
                int devType = SigDeviceHi.getDeviceType();
                // One-channel and standard-channel devices have no mask: the mask list and both
                // mask screens are removed and their references dropped, so updateChestMask and
                // updateVDerivations return early for these devices.
                if (SigDeviceHi.isOneChannelDevice(devType) || SigDeviceHi.isStdChannelDevice(devType)) {
                    acqCat.removePreference(mask);
                    acqCat.removePreference(maskChestScreen);
                    acqCat.removePreference(maskMainScreen);
                    mask = null;
                    maskChestScreen = null;
                } else {
                    mask.setOnPreferenceChangeListener(this);
                    if (maskChestScreen != null)
                        maskChestScreen.setOnPreferenceChangeListener(this);
                    for (int i = 0; i < maskChests.length; i++) {
                        maskChests[i] = (CheckBoxPreference) findPreference(SigDeviceHi.chestKeys[i]);
                    }
                    // The checkboxes are set from the stored mask index before the summaries are
                    // built.
                    updateVDerivations(SigDeviceHi.getDeviceMaskIndex());
                    updateChestMask();
                }
            }
            // Short mode removes audio export; onUpdateDependPrefs repeats this on every refresh.
            if (acqCat != null && audioOn != null && ProgramSettings.isShortMode()) {
                acqCat.removePreference(audioOn);
            }
            // The socket control screen is shown only in hidden mode.
            if (socketScreen != null && !ProgramSettings.isSecretMode()) {
                acqCat.removePreference(socketScreen);
            }
            updatePreferences(this);
        }

        @Override
        public void onUpdateDependPrefs() {
            if (acqCat == null)
                return;
            if (audioOn != null && ProgramSettings.isShortMode())
                acqCat.removePreference(audioOn);
            // The four thresholds are enabled only while the noise switch is on.
            // onPreferenceChange uses the new value directly, because isChecked still returns the
            // old state during that call.
            if (noise != null) {
                if (noiseMaxAbsValue != null)
                    noiseMaxAbsValue.setEnabled(noise.isChecked());
                if (noiseMaxDevValue != null)
                    noiseMaxDevValue.setEnabled(noise.isChecked());
                if (noisePWStrongValue != null)
                    noisePWStrongValue.setEnabled(noise.isChecked());
                if (noisePWLightValue != null)
                    noisePWLightValue.setEnabled(noise.isChecked());
            }
            updateChestMask();

            // The socket screen's summary is rewritten, and the root adapter is notified so that
            // the list showing the entry redraws it.
            if (socketScreen != null && socketCheckbox != null) {
                socketScreen.setSummary(ApplicationAtes.getAppContext().getResources().getString(socketCheckbox.isChecked() ? R.string.on : R.string.off));
                ((BaseAdapter) socketScreen.getRootAdapter()).notifyDataSetChanged();
            }
        }

        /**
         * Builds the mask summaries. The chest screen is enabled only for
         * DEV_MASK_STD_AND_CHEST_PART, and then shows the selected chest leads. The main screen
         * shows the mask summary, followed by the chest summary in brackets in that mode: a mask
         * summary M and chest summary C give "M (C)", while any other mask gives just "M". Null
         * summaries count as empty.
         */
        private void updateChestMask() {
            if (maskChestScreen == null)
                return;
            int maskIndex = SigDeviceHi.getDeviceMaskIndex();
            boolean b = maskIndex == SigDeviceHi.DEV_MASK_STD_AND_CHEST_PART;
            maskChestScreen.setEnabled(b);
            if (b)
                maskChestScreen.setSummary(SigDeviceHi.getSelectedChestMaskStr());
            if (maskMainScreen != null) {
                CharSequence mainTitle = mask.getSummary();
                CharSequence chestTitle = maskChestScreen.getSummary();
                if (mainTitle == null)
                    mainTitle = "";
                if (chestTitle == null)
                    chestTitle = "";
                maskMainScreen.setSummary(mainTitle +
                        (b ? " (" + chestTitle + ")" : ""));
                ((BaseAdapter) maskMainScreen.getRootAdapter()).notifyDataSetChanged();
            }
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // A change on the chest screen only updates the summaries.
            if (maskChestScreen != null && maskChestScreen == preference) {
                updateChestMask();
            } else if (mask != null && mask == preference) {
                // The new mask arrives as the list's string value and is parsed to an index; a
                // non-numeric value throws NumberFormatException.
                int maskIndex = Integer.valueOf((String)newValue);
                updateVDerivations(maskIndex);
                updateChestMask();
            } else if (noise != null && noise == preference) {
                boolean checked = (boolean) newValue;
                if (noiseMaxAbsValue != null)
                    noiseMaxAbsValue.setEnabled(checked);
                if (noiseMaxDevValue != null)
                    noiseMaxDevValue.setEnabled(checked);
                if (noisePWStrongValue != null)
                    noisePWStrongValue.setEnabled(checked);
                if (noisePWLightValue != null)
                    noisePWLightValue.setEnabled(checked);
            } else {
                // Unknown preferences are refused, so their new values are not stored.
                return false;
            }
            return true;
        }

        /**
         * Points the chest checkboxes at either real or throwaway keys. In chest mode each box
         * uses its real key and shows the stored selection. In any other mode "_other" is appended
         * to the key (K becomes K_other), so toggling the boxes leaves the real chest settings
         * alone; they then show as checked only for DEV_MASK_ALL. mask being non-null means
         * onCreate has filled maskChests.
         */
        protected void updateVDerivations(int maskIndex) {
            if (mask == null)
                return;
            boolean multiCh = maskIndex == SigDeviceHi.DEV_MASK_STD_AND_CHEST_PART;
            for (int i = 0; i < maskChests.length; i++) {
                maskChests[i].setKey(SigDeviceHi.chestKeys[i] + (multiCh ? "" : "_other"));
                // The checked state is set after the key change, so it is written under the new
                // key.
                if (multiCh)
                    maskChests[i].setChecked(SigDeviceHi.isChestSelected(i));
                else {
                    maskChests[i].setChecked(maskIndex == SigDeviceHi.DEV_MASK_ALL);
                }
            }
        }
    }

    /**
     * Data sending settings. The communication, response and receivers screens, detail errors,
     * auto send and push switches are shown only while sending is on, and the mail screen is
     * enabled only for e-mail export. The receivers dialog edits the receiver list, and the push
     * switch registers or clears this device's token with the server, with the result reported to
     * onResponse.
     */
    public static class FragmentSend extends FragmentBase
            implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, OnOKCancelClick, OnHTTPResult {
        private CheckBoxPreference sendOn, autoSendOn, detailInfoOn, fcmPushOn;

        private ListPreference exportTypeList, serviceTypeList;
        private PreferenceScreen mailPref, communicationScreen, responseScreen;
        private PreferenceScreen receivers_screen;
        private PreferenceCategory sendCat;
        /**
         * The receivers dialog currently open. OKCancelClicked reads it, so it is assigned before
         * the dialog is shown.
         */
        private ReceiversDialog receiversCfg = null;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The refresh that init runs returns at once, because exportTypeList is still null;
            // onUpdateDependPrefs is called again explicitly at the end of onCreate.
            init(R.xml.fr_send_preferences, R.string.pref_export_analyse);

            // attach listener
            exportTypeList = (ListPreference) findPreference("pref_export_type");
            exportTypeList.setOnPreferenceChangeListener(this);

            serviceTypeList = (ListPreference) findPreference("pref_send_service_version");
            mailPref = (PreferenceScreen) findPreference(PREF_EXPORT_TYPE_MAIL_SCREEN);

            sendCat = (PreferenceCategory) findPreference("pref_send_config");
            sendOn = (CheckBoxPreference) findPreference("pref_display_send_on");
            autoSendOn = (CheckBoxPreference) findPreference("pref_display_auto_send");
            fcmPushOn = (CheckBoxPreference) findPreference("pref_response_push_enabled");
            fcmPushOn.setOnPreferenceClickListener(this);

            // Without an account on the sending service, the main send switch is locked in its
            // stored state.
            if (!ProgramSettings.isSendActivated()) { // если нет аккаунта на сервисе отпраки
                sendOn.setEnabled(false); // запретить настройку отправки
            }
            sendOn.setOnPreferenceChangeListener(this);
            communicationScreen = (PreferenceScreen) findPreference("pref_export_screen");
            responseScreen = (PreferenceScreen) findPreference("pref_response_screen");
            receivers_screen = (PreferenceScreen) findPreference("pref_receivers_screen");
            detailInfoOn = (CheckBoxPreference) findPreference("pref_send_show_detail_error");
            // Each optional entry is removed and then added back only when sending is on, so the
            // first view matches the stored switch.
            if (sendCat != null && sendOn != null) {
                if (communicationScreen != null) {
                    sendCat.removePreference(communicationScreen);
                    if (sendOn.isChecked())
                        sendCat.addPreference(communicationScreen);
                }

                if (responseScreen != null) {
                    sendCat.removePreference(responseScreen);
                    if (sendOn.isChecked())
                        sendCat.addPreference(responseScreen);
                }

                if (detailInfoOn != null) {
                    sendCat.removePreference(detailInfoOn);
                    if (sendOn.isChecked())
                        sendCat.addPreference(detailInfoOn);
                }

                if (receivers_screen != null) {
                    receivers_screen.setOnPreferenceClickListener(this);
                    sendCat.removePreference(receivers_screen);
                    if (sendOn.isChecked())
                        sendCat.addPreference(receivers_screen);
                }

                // The service version list is visible only in hidden mode.
                if (ProgramSettings.isSecretMode())
                    sendCat.addPreference(serviceTypeList);
                else
                    sendCat.removePreference(serviceTypeList);
            }
            onUpdateDependPrefs();
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (preference == exportTypeList) {
                onUpdateDependPrefs();
                return true;
            } else if (preference == sendOn) {
                // setChecked stores the new value first, because the framework stores it only
                // after this listener returns and onUpdateDependPrefs reads isChecked.
                sendOn.setChecked((boolean) newValue); // отправка ECG
                onUpdateDependPrefs();
                return true;
            } else {
                return false;
            }
        }

        /**
         * The export type value must be a numeric string; Integer.valueOf throws
         * NumberFormatException on anything else, including a missing value.
         */
        @Override
        public void onUpdateDependPrefs() {
            if (exportTypeList == null)
                return;
            int exportType = Integer.valueOf(exportTypeList.getValue()); // тип передачи данных
            mailPref.setEnabled(exportType == SendSettings.EXPORT_TYPE_EMAIL);// для отправки по e-mail
            if (sendOn == null)
                return;

            // Turning sending off also unchecks auto send, push and detail errors, so none of them
            // stays active while hidden.
            if (sendOn.isChecked()) {
                sendCat.addPreference(autoSendOn); // автоматическая отправка
                sendCat.addPreference(fcmPushOn); // в переключателе push-сообщений
            } else {
                sendCat.removePreference(autoSendOn);
                autoSendOn.setChecked(false);
                sendCat.removePreference(fcmPushOn);
                fcmPushOn.setChecked(false);
            }

            if (sendCat != null && communicationScreen != null && sendOn != null) {
                sendCat.removePreference(communicationScreen);
                if (sendOn.isChecked())
                    sendCat.addPreference(communicationScreen);
            }

            if (sendOn.isChecked()) {
                sendCat.addPreference(detailInfoOn);
            } else {
                sendCat.removePreference(detailInfoOn);
                detailInfoOn.setChecked(false);
            }

            if (sendCat != null && responseScreen != null && sendOn != null) {
                sendCat.removePreference(responseScreen);
                if (sendOn.isChecked())
                    sendCat.addPreference(responseScreen);
            }

            if (sendCat != null && receivers_screen != null && sendOn != null) {
                sendCat.removePreference(receivers_screen);
                if (sendOn.isChecked())
                    sendCat.addPreference(receivers_screen);
            }
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // A new dialog is built on every click, with the option to show the dialog before
            // sending made visible and the CITO option hidden.
            if (preference == receivers_screen) {
                receiversCfg = new ReceiversDialog(getActivity());
                receiversCfg.setOnClickListener(this);
                receiversCfg.setSendDialogVisible(true);
                receiversCfg.setSendCITOVisible(false);
                receiversCfg.show();
                return true;
            }

            // When the switch is checked, the token from ProgramSettings.getFCMInstanceIdFromAPI
            // is sent; when unchecked, an empty token is sent. The reply goes to this fragment's
            // onResponse.
            if (preference == fcmPushOn) {
                FCMTokenUpdater.sendRegistrationToServer(fcmPushOn.isChecked() ?
                        ProgramSettings.getFCMInstanceIdFromAPI() : "", this);
            }
            return false;
        }

        /**
         * OK saves the edited receivers and the show-before-send choice; Cancel discards the
         * edits.
         */
        @Override
        public void OKCancelClicked(boolean isCancelClicked) {
            if (!isCancelClicked) {
                ReceiversListSettings.setReceivers(receiversCfg.getReceivers());
                ReceiversListSettings.setShowReceiversBeforeSend(receiversCfg.isSendDialogChecked());
            }
        }

        /**
         * No other dialog buttons need handling on this screen.
         */
        @Override
        public void OKOtherClicked(int id, Object obj) {

        }

        /**
         * Only a failed push registration is reported, and that failure also unchecks the push
         * switch; a success shows nothing.
         */
        @Override
        public void onResponse(String result, boolean error) {
            if (error) {
                Toast.makeText(
                        getActivity(),
                        getResources().getString(!error ?
                                R.string.pref_push_registration_ok : R.string.pref_push_registration_error),
                        Toast.LENGTH_LONG).show();
            }

            if (error)
                fcmPushOn.setChecked(false);
        }
    }

    /**
     * Analysis sending screen: auto send is shown only while sending is on, and is unchecked when
     * sending is turned off. In short mode the send switch is locked.
     */
    public static class FragmentSendAnalyse extends FragmentBase implements Preference.OnPreferenceChangeListener {
        private CheckBoxPreference sendOn;
        private CheckBoxPreference autoSendOn;
        private PreferenceCategory sendCat;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            init(R.xml.fr_send_analyse_preferences, R.string.pref_export_analyse);
            sendCat = (PreferenceCategory) findPreference("pref_send_analyse");
            sendOn = (CheckBoxPreference) findPreference("pref_display_send_on");
            autoSendOn = (CheckBoxPreference) findPreference("pref_display_auto_send");
            if (ProgramSettings.isShortMode()) {
                sendOn.setEnabled(false);
            }
            sendOn.setOnPreferenceChangeListener(this);
            updatePreferences(this);
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (preference == sendOn) {
                // Stores the value early, as FragmentSend does, so onUpdateDependPrefs sees the
                // new state.
                sendOn.setChecked((boolean) newValue);
                onUpdateDependPrefs();
                return true;
            } else {
                return false;
            }
        }

        /**
         * sendOn is null during the call made from init.
         */
        @Override
        public void onUpdateDependPrefs() {
            if (sendOn == null) return;
            if (sendOn.isChecked()) {
                sendCat.addPreference(autoSendOn);
            } else {
                sendCat.removePreference(autoSendOn);
                autoSendOn.setChecked(false);
            }
        }
    }

    /**
     * PDF e-mail settings. On every refresh the optional entries are all removed and added back in
     * one fixed order, depending on the PDF switch, short mode and hidden mode. The server print
     * options depend on their own switch, and the print types entry opens ServerPrintTypesDialog
     * and lists the chosen types as its summary.
     */
    public static class FragmentSendPDF extends FragmentBase
            implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
        private CheckBoxPreference sendPDFOn, sendPDFAutoSendOn;
        private EditTextPreference exportPDFEmail1, exportPDFEmail2, exportPDFServerEmail;
        private ListPreference bodyFormat;
        private CheckBoxPreference sendECGURL;

        //настройки для методов печати
        private CheckBoxPreference sendSrvPrintCfgOn; // использовать для отправки настройки для метода печати
        private CheckBoxPreference sendSrvPrintBLOn; // отображать уровень изолинии печатаемой трассы
        private PreferenceScreen sendSrvPrintCfgTypes; // список методов печати
        private PreferenceCategory sendPDFCat;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            init(R.xml.fr_send_pdf_preferences, R.string.pref_export_pdf);
            // Looked up by PREF_PDF_SEND_SETTINGS_CATEGORY; onUpdateDependPrefs expects this
            // category to exist.
            sendPDFCat = (PreferenceCategory) getPreferenceManager().findPreference(PREF_PDF_SEND_SETTINGS_CATEGORY);
            // attach listener
            sendPDFOn = (CheckBoxPreference) findPreference("pref_export_pdf_on");
            sendPDFOn.setOnPreferenceChangeListener(this);
            sendPDFAutoSendOn = (CheckBoxPreference) findPreference("pref_display_auto_send_pdf");
            exportPDFEmail1 = (EditTextPreference) findPreference("pref_export_pdf_to1");
            exportPDFEmail2 = (EditTextPreference) findPreference("pref_export_pdf_to2");
            exportPDFServerEmail = (EditTextPreference) findPreference("pref_export_pdf_server_email");
            bodyFormat = (ListPreference) findPreference("pref_export_pdf_body_format");
            sendECGURL = (CheckBoxPreference) findPreference("pref_export_pdf_send_url");

            sendSrvPrintCfgOn = (CheckBoxPreference) findPreference("pref_export_pdf_server_print_params_on");
            sendSrvPrintBLOn = (CheckBoxPreference) findPreference("pref_export_pdf_server_print_params_baseline_on");
            sendSrvPrintCfgOn.setOnPreferenceChangeListener(this);
            sendSrvPrintCfgTypes = (PreferenceScreen) findPreference("pref_export_pdf_server_print_types");
            sendSrvPrintCfgTypes.setOnPreferenceClickListener(this);
            // The summary is set before the visibility filter runs; the filter sets it again at
            // its end.
            setPrintTypeSummary();
            if (sendPDFCat != null) {
                sendPDFCat.removePreference(exportPDFServerEmail);
                // Hidden mode adds the server e-mail and URL options here. The refresh at the end
                // then applies the rule again and keeps them only while the PDF switch is on.
                if (ProgramSettings.isSecretMode()) {
                    sendPDFCat.addPreference(exportPDFServerEmail);
                    sendPDFCat.addPreference(sendECGURL);
                }
                // Short mode removes the three server print options once, here.
                // onUpdateDependPrefs leaves them alone in short mode, so they stay removed.
                if (ProgramSettings.isShortMode()) {
                    if (sendSrvPrintCfgOn != null) {
                        sendPDFCat.removePreference(sendSrvPrintCfgOn);
                    }
                    if (sendSrvPrintBLOn != null) {
                        sendPDFCat.removePreference(sendSrvPrintBLOn);
                    }
                    if (sendSrvPrintCfgTypes != null) {
                        sendPDFCat.removePreference(sendSrvPrintCfgTypes);
                    }
                }
            }
            updatePreferences(this);
        }

        /**
         * Joins the print type names with "; " and no separator at the end: ["A", "B", "C"] gives
         * "A; B; C", and an empty list gives an empty summary.
         */
        private void setPrintTypeSummary() {
            ArrayList<String> printTypes = PrintSettings.getPrintTypesStrs();
            StringBuilder sumStr = new StringBuilder();
            for (int i = 0; i < printTypes.size(); i++) {
                sumStr.append(printTypes.get(i));
                if (i != printTypes.size()-1)
                    sumStr.append("; ");
            }
            sendSrvPrintCfgTypes.setSummary(sumStr.toString());
        }

        @Override
        public void onUpdateDependPrefs() {
            if (sendPDFOn == null) return;
            boolean sendOn = sendPDFOn.isChecked();
            boolean secretMode = ProgramSettings.isSecretMode();

            // The baseline and types options are enabled according to the server print switch.
            sendSrvPrintBLOn.setEnabled(sendSrvPrintCfgOn.isChecked());
            sendSrvPrintCfgTypes.setEnabled(sendSrvPrintCfgOn.isChecked());

            // With PDF sending off, auto send is unchecked. With PDF sending off or the server
            // print switch off, the baseline option is forced on.
            if (!sendOn)
                sendPDFAutoSendOn.setChecked(false);
            if (!sendOn || !sendSrvPrintCfgOn.isChecked())
                sendSrvPrintBLOn.setChecked(true);

            // Removing every optional entry first and then adding them back in a fixed order keeps
            // their order the same, whatever was shown before.
            sendPDFCat.removePreference(exportPDFEmail1);
            sendPDFCat.removePreference(exportPDFEmail2);
            sendPDFCat.removePreference(sendPDFAutoSendOn);
            sendPDFCat.removePreference(exportPDFServerEmail);
            sendPDFCat.removePreference(sendECGURL);
            sendPDFCat.removePreference(bodyFormat);
            // In short mode these three options are neither removed nor added here, so the state
            // left by onCreate stands.
            if (!ProgramSettings.isShortMode()) {
                sendPDFCat.removePreference(sendSrvPrintCfgOn);
                sendPDFCat.removePreference(sendSrvPrintBLOn);
                sendPDFCat.removePreference(sendSrvPrintCfgTypes);
            }

            // Added only while PDF sending is on: both addresses, auto send and body format; the
            // three server print options outside short mode; and the server e-mail and URL options
            // in hidden mode.
            if (sendOn) {
                sendPDFCat.addPreference(exportPDFEmail1);
                sendPDFCat.addPreference(exportPDFEmail2);
                sendPDFCat.addPreference(sendPDFAutoSendOn);
                sendPDFCat.addPreference(bodyFormat);
                if (!ProgramSettings.isShortMode()) {
                    sendPDFCat.addPreference(sendSrvPrintCfgOn);
                    sendPDFCat.addPreference(sendSrvPrintBLOn);
                    sendPDFCat.addPreference(sendSrvPrintCfgTypes);
                }
                if (secretMode) {
                    sendPDFCat.addPreference(exportPDFServerEmail);
                    sendPDFCat.addPreference(sendECGURL);
                }
            }
            setPrintTypeSummary();
        }

        /**
         * Every click is reported as handled, whether or not it opened the dialog.
         */
        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (preference == sendSrvPrintCfgTypes) {
                new ServerPrintTypesDialog(this.getActivity(), PrintSettings.getPrintTypesMask())
                        .show();
            }
            return true;
        }

        /**
         * Only the PDF switch and the server print switch are handled; both lead to a full
         * dependent refresh and return true so the value is stored.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object o) {
            if (preference != sendPDFOn && preference != sendSrvPrintCfgOn)
                return false;

            if (preference == sendPDFOn) {
                sendPDFOn.setChecked((boolean) o);
            } else {
                sendSrvPrintBLOn.setEnabled((boolean)o);
                sendSrvPrintCfgTypes.setEnabled((boolean)o);
            }
            onUpdateDependPrefs();
            return true;
        }
    }

    /**
     * Thermal printer settings. Each print length label gets its duration in seconds at the
     * current print speed. The print options list and the signal, complexes and interpretation
     * switches are kept in step through ControlPanelSettings' print schema. A Bluetooth printer
     * can be chosen through the picker when that feature is enabled.
     */
    public static class FragmentPrint extends FragmentBase
            implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
        private ListPreference printSensList, printSpeedList;
        private ListPreference printLenList;
        private ListPreference printOptions;
        private CheckBoxPreference autoPrintOn, autoScreenFiltersOn;
        private CheckBoxPreference printSignal;
        private CheckBoxPreference printComplexes;
        private CheckBoxPreference printInterpretation, printAutoInterpretation;
        /**
         * Created in code only when Bluetooth thermal printers are enabled, and null otherwise; in
         * that case picker results still store the address.
         */
        private PreferenceScreen thermoPrefBT; // для конфигурирования bluetooth принтеров
        /**
         * Flush size and timeout entries, shown only in hidden mode with the full version.
         */
        private EditTextPreference thermoPrefBTFlush = null, thermoPrefBTTimeout = null; // размер блока печати, таймаут соединения
        private PreferenceCategory printCat;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            init(R.xml.fr_print_preferences, R.string.pref_print);
            printCat = (PreferenceCategory) findPreference("pref_print");
            autoPrintOn = (CheckBoxPreference) findPreference("pref_display_auto_print");
            autoScreenFiltersOn = (CheckBoxPreference) findPreference("pref_print_screen_filter");
            printSensList = (ListPreference) findPreference("pref_print_sens");
            printSpeedList = (ListPreference) findPreference("pref_print_speed");
            printLenList = (ListPreference) findPreference("pref_print_length");
            printOptions = (ListPreference) findPreference("pref_print_options");
            printSignal = (CheckBoxPreference) findPreference("pref_print_signal");
            printComplexes = (CheckBoxPreference) findPreference("pref_print_complexes");
            printInterpretation = (CheckBoxPreference) findPreference("pref_print_interpretation");
            printAutoInterpretation = (CheckBoxPreference) findPreference("pref_print_auto_interpretation_ifno_doctor");

            if (printOptions != null)
                printOptions.setOnPreferenceChangeListener(this);
            if (printInterpretation != null)
                printInterpretation.setOnPreferenceChangeListener(this);
            if (printComplexes != null)
                printComplexes.setOnPreferenceChangeListener(this);
            if (printSignal != null)
                printSignal.setOnPreferenceChangeListener(this);

            // Bluetooth
            if (ProgramSettings.BTThermoEnabled()) {
                thermoPrefBT = getPreferenceManager().createPreferenceScreen(getActivity());
                thermoPrefBT.setOnPreferenceClickListener(this);
                thermoPrefBT.setTitle(getString(R.string.pref_device_select_bt_printer_title));
                thermoPrefBT.setKey("pref_device_select_bt_thermo_screen");
                // The summary shows the stored printer's name, then a newline, then its address.
                thermoPrefBT.setSummary(BluetoothDevices.getName(ThermoPrinters.getBTPrinterAddress()) +
                        "\n" + ThermoPrinters.getBTPrinterAddress());
                printCat.addPreference(thermoPrefBT);
            }

            // updateFlushControl runs again inside updateEntries; this first call sets the
            // visibility even when printLenList is missing.
            updateFlushControl();
            updateEntries();
            updatePreferences(this);
        }

        /**
         * Rebuilds the print length labels with their durations, puts the current one in the
         * summary and, if the options list exists, applies its schema to the three print switches.
         * The entries and values arrays are expected to have the same length.
         */
        private void updateEntries() {
            if(printLenList == null)
                return;

            final String[] entries = getResources().getStringArray(R.array.pref_print_length_entries);
            final String[] values = getResources().getStringArray(R.array.pref_print_length_values);

            String[] desc = entries.clone();
            for (int i = 0; i < desc.length; i++) {
                int length = Integer.parseInt(values[i]);
                // The duration is length divided by print speed, truncated to whole seconds. For
                // example, a value of 250 at speed 25 appends " (10 " plus the seconds string plus
                // ")" to the label.
                int duration = (int) (length/ControlPanelSettings.getPrintSpeed());
                desc[i] += " (" + duration + " " + getResources().getString(R.string.second) + ")";
            }
            printLenList.setEntries(desc);

            // The summary changes only when the current value equals one of the values; otherwise
            // it keeps its previous text.
            String currentValue = printLenList.getValue();
            for (int i = 0; i < entries.length; i++) {
                if (currentValue.equals(values[i]))
                    printLenList.setSummary(desc[i]);
            }

            // The chosen schema is applied, then interpretation is forced on and locked. Complexes
            // and signal are checked only when every bit of their mask is set in the printer
            // selections.
            if (printOptions != null) {
                ControlPanelSettings.setPrintSchema(Integer.parseInt(printOptions.getValue()));
                printInterpretation.setChecked(true);
                printInterpretation.setEnabled(false);
                printComplexes.setChecked((ControlPanelSettings.getPrinterSelections() & ControlPanelSettings.PRN_PART_COMPLEXES) == ControlPanelSettings.PRN_PART_COMPLEXES);
                printSignal.setChecked((ControlPanelSettings.getPrinterSelections() & ControlPanelSettings.PRINT_SIGNAL_ALL) == ControlPanelSettings.PRINT_SIGNAL_ALL);
            }
            // Called last, so the flush and timeout entries follow the hidden mode after every
            // refresh.
            updateFlushControl();
        }

        private void updateFlushControl() {
            thermoPrefBTFlush = (EditTextPreference) findPreference("pref_print_flush_size");
            thermoPrefBTTimeout = (EditTextPreference) findPreference("pref_print_timeout");
            if (ProgramSettings.isSecretMode() && ProgramSettings.fullVersion()) {
                if (thermoPrefBTFlush != null)
                    printCat.addPreference(thermoPrefBTFlush);
                if (thermoPrefBTTimeout != null)
                    printCat.addPreference(thermoPrefBTTimeout);
            } else {
                if (printCat != null) {
                    if (thermoPrefBTFlush != null)
                        printCat.removePreference(thermoPrefBTFlush);
                    if (thermoPrefBTTimeout != null)
                        printCat.removePreference(thermoPrefBTTimeout);
                }
            }
        }

        @Override
        public void onUpdateDependPrefs() {
            if (printCat == null)
                return;

            // Auto print is shown only when USBDevices reports a thermal printer connection.
            // Without one it is also unchecked and the flush and timeout entries are removed,
            // although updateEntries below adds them back in hidden mode with the full version.
            if (USBDevices.isThermoPrinterWasConnected())
                printCat.addPreference(autoPrintOn);
            else {
                printCat.removePreference(autoPrintOn);
                if (thermoPrefBTFlush != null)
                    printCat.removePreference(thermoPrefBTFlush);
                if (thermoPrefBTTimeout != null)
                    printCat.removePreference(thermoPrefBTTimeout);
                autoPrintOn.setChecked(false);
            }

            // Sensitivity and speed lists can be used only while the signal is printed and the
            // screen filter switch is off. The length list and the screen filter switch need only
            // the signal.
            boolean printSignalOn = printSignal.isChecked();
            boolean autoScreenFiltersOn0 = autoScreenFiltersOn.isChecked();
            printSensList.setEnabled(!autoScreenFiltersOn0 && printSignalOn);
            printSpeedList.setEnabled(!autoScreenFiltersOn0 && printSignalOn);
            autoScreenFiltersOn.setEnabled(printSignalOn);
            printLenList.setEnabled(printSignalOn);
            // Auto interpretation follows the interpretation switch, which updateEntries locks on
            // whenever the options list exists.
            printAutoInterpretation.setEnabled(printInterpretation.isChecked());
            updateEntries();
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Every change except one to the options list runs updateEntries first, before the
            // changed value is stored.
            if (preference != printOptions) {
                updateEntries();
            }

            if (preference == autoScreenFiltersOn) {
                autoScreenFiltersOn.setChecked((boolean) newValue);
                onUpdateDependPrefs();
                return true;
            } else if (preference == printOptions) {
                // The value is stored before the refresh so that updateEntries applies the new
                // schema.
                printOptions.setValue((String)newValue);
                onUpdateDependPrefs();
                return true;
            } else if (preference == printSignal
                    || preference == printInterpretation
                    || preference == printComplexes) {
                boolean boolValue = (boolean) newValue;
                // Each flag takes the new value for the switch that changed and the stored state
                // for the other two, because isChecked still returns the old value here.
                boolean isPrintSignal = preference == printSignal ? boolValue : printSignal.isChecked();
                boolean isPrintComplexes = preference == printComplexes ? boolValue : printComplexes.isChecked();

                boolean isInterp = preference == printInterpretation ? boolValue : printInterpretation.isChecked();
                // The schema number is written back to the options list, and the refresh that
                // follows applies it to all three switches.
                int printSelections = ControlPanelSettings.getPrintSelectionsSchema(isPrintSignal, isPrintComplexes, isInterp);
                // The schema number is used directly as the entry index. Only
                // PRINT_SCHEMA_CUSTOM is looked up by its value string instead.
                if (printSelections != ControlPanelSettings.PRINT_SCHEMA_CUSTOM)
                    printOptions.setValueIndex(printSelections);
                else
                    printOptions.setValue(String.valueOf(ControlPanelSettings.PRINT_SCHEMA_CUSTOM));
                onUpdateDependPrefs();
                return true;
            } else {
                return false;
            }
        }

        /**
         * Stores the chosen printer address and registers it with its name; the device_name_only
         * extra is used here rather than device_name.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            switch (requestCode) {
                case CHOOSE_DEVICE_BT : {
                    if (data != null && resultCode == Activity.RESULT_OK) {
                        Bundle bundle = data.getExtras();
                        PreferenceScreen pref = thermoPrefBT;
                        ThermoPrinters.setBTPrinterAddress((String)bundle.get("device_address"));
                        BluetoothDevices.add((String)bundle.get("device_address"),
                                (String)bundle.get("device_name_only"));
                        if (pref != null)
                            pref.setSummary(BluetoothDevices.getName(ThermoPrinters.getBTPrinterAddress()) +
                                    "\n" + ThermoPrinters.getBTPrinterAddress());
                        updatePreferences(this);
                    }
                }
                break;
            }
        }

        /**
         * Opens the picker in printer mode with the printer name filter and major class; the
         * result comes back to this fragment's onActivityResult.
         */
        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (preference == thermoPrefBT) {
                BluetoothHelper.getInstance();
                Intent intent = new Intent(getActivity(), BluetoothConnectActivity.class);
                String devAddress = ThermoPrinters.getBTPrinterAddress();
                intent.putExtra("device_address", devAddress);
                intent.putExtra("device_name", BluetoothDevices.getName(devAddress));
                intent.putExtra("select_mode", true);
                intent.putExtra("select_printer_mode", true);
                intent.putExtra("device_select_names", ThermoPrinters.BT_DEVICE_NAMES);
                intent.putExtra("device_select_major", ThermoPrinters.BT_MAJOR_CLASS);

                thermoPrefBT.setIntent(intent);
                startActivityForResult(intent, CHOOSE_DEVICE_BT);
                return true;
            }
            return false;
        }
    }

    /**
     * Response settings, loaded from XML with no dependent logic.
     */
    public static class FragmentResponse extends FragmentBase {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            init(R.xml.fr_response_preferences, R.string.pref_response_title);
        }
    }

    /**
     * A4 print settings: the print type list exists only in the full version, and one grid
     * brightness slider is shown according to the printer colour count.
     */
    public static class FragmentPrintA4 extends FragmentBase
            implements Preference.OnPreferenceChangeListener {
        private PreferenceCategory printA4Cat = null;
        private ListPreference printType;
        private SeekBarPreference gridBrightnessColPref, gridBrightnessBWPref;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Repeats init's steps by hand with the title set first; the dependent refresh runs
            // only at the end, once the fields have been found.
            titleID = R.string.pref_print_a4;

            addPreferencesFromResource(R.xml.fr_print_a4_preferences);

            PreferenceManager
                    .getDefaultSharedPreferences(ApplicationAtes.getAppContext())
                    .registerOnSharedPreferenceChangeListener(this);
            setActivityTitle(getActivity());

            printA4Cat = (PreferenceCategory) getPreferenceManager().findPreference("pref_print_a4_cat");
            printType = (ListPreference) findPreference("pref_print_a4_colors");
            gridBrightnessColPref = (SeekBarPreference) findPreference("pref_print_grid_col_brightness");
            gridBrightnessBWPref = (SeekBarPreference) findPreference("pref_print_grid_bw_brightness");

            printType.setOnPreferenceChangeListener(this);

            if (!ProgramSettings.fullVersion()) {
                printA4Cat.removePreference(printType);
            }

            // A getPrinterColors value of exactly 256 shows the black-and-white grid slider, a
            // value above 256 shows the colour slider, and a value below 256 shows neither.
            boolean isBWGridEnabled = PrintSettings.getPrinterColors() == 256;
            boolean isColorGridEnabled = PrintSettings.getPrinterColors() > 256;

            if (printA4Cat != null) {
                if (gridBrightnessColPref != null) {
                    // Each slider's progress comes from getGridHighlight with its own arguments.
                    // The summary is the progress followed by the unit, if one is set: progress 5
                    // with unit "%" gives "5 %", and without a unit just "5".
                    gridBrightnessColPref.setProgress(PrintSettings.getGridHighlight(0, 10));
                    String unit = gridBrightnessColPref.getUnit();
                    gridBrightnessColPref.setSummary(gridBrightnessColPref.getProgress() + (unit != null ? " " + unit : ""));
                    if (!isColorGridEnabled)
                        printA4Cat.removePreference(gridBrightnessColPref);
                }

                if (gridBrightnessBWPref != null) {
                    gridBrightnessBWPref.setProgress(PrintSettings.getGridHighlight(2, 20));
                    String unit = gridBrightnessBWPref.getUnit();
                    gridBrightnessBWPref.setSummary(gridBrightnessBWPref.getProgress() + (unit != null ? " " + unit : ""));
                    if (!isBWGridEnabled)
                        printA4Cat.removePreference(gridBrightnessBWPref);
                }

            }
            updatePreferences(this);
        }

        /**
         * Applies the same colour count rule as onCreate on every refresh: sliders that should not
         * show are removed first, then the wanted one is added back.
         */
        @Override
        public void onUpdateDependPrefs() {
            if (printA4Cat == null)
                return;
            boolean isBWGridEnabled = PrintSettings.getPrinterColors() == 256;
            boolean isColorGridEnabled = PrintSettings.getPrinterColors() > 256;

            if (!isColorGridEnabled && gridBrightnessColPref != null)
                printA4Cat.removePreference(gridBrightnessColPref);
            if (!isBWGridEnabled && gridBrightnessBWPref != null)
                printA4Cat.removePreference(gridBrightnessBWPref);

            if (isColorGridEnabled && gridBrightnessColPref != null)
                printA4Cat.addPreference(gridBrightnessColPref);
            if (isBWGridEnabled && gridBrightnessBWPref != null)
                printA4Cat.addPreference(gridBrightnessBWPref);
        }

        /**
         * A change of print type refreshes the whole screen; changes to anything else are refused.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (preference == printType) {
                updatePreferences(this);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * XML exchange settings. The mail and LAN screens are enabled according to the exchange type,
     * and the communication screen and the import delete and list switches are shown only while
     * exchange is on.
     */
    public static class FragmentXmlMIS extends FragmentBase
            implements Preference.OnPreferenceChangeListener {
        private ListPreference exportTypeList;
        private PreferenceScreen mailPref, communicationScreen;
        private PreferenceScreen LANPref;
        private CheckBoxPreference deleteOn, sendOn, listOn;
        private PreferenceCategory sendCat;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            init(R.xml.fr_xml_mis, R.string.pref_xml_mis_title);

            // attach listener
            exportTypeList = (ListPreference) findPreference("pref_xml_mis_type");
            exportTypeList.setOnPreferenceChangeListener(this);
            mailPref = (PreferenceScreen) findPreference("pref_xml_mis_type_mail_screen");
            LANPref = (PreferenceScreen) findPreference("pref_xml_mis_lan_screen");

            deleteOn = (CheckBoxPreference) findPreference("pref_xml_mis_xml_import_delete_file");
            listOn = (CheckBoxPreference) findPreference("pref_xml_mis_xml_import_show_list");
            sendCat = (PreferenceCategory) findPreference("pref_xml_mis_send_config");
            sendOn = (CheckBoxPreference) findPreference("pref_xml_mis_on");
            // Without a sending account, the exchange switch is locked in its stored state.
            if (!ProgramSettings.isSendActivated())
                sendOn.setEnabled(false);
            sendOn.setOnPreferenceChangeListener(this);
            communicationScreen = (PreferenceScreen) findPreference("pref_xml_mis_screen");
            // Uses the same initial filter as FragmentSend, so the first view matches the stored
            // switch.
            if (sendCat != null && sendOn != null) {
                if (communicationScreen != null) {
                    sendCat.removePreference(communicationScreen);
                    if (sendOn.isChecked())
                        sendCat.addPreference(communicationScreen);
                }
                if (deleteOn != null) {
                    sendCat.removePreference(deleteOn);
                    if (sendOn.isChecked())
                        sendCat.addPreference(deleteOn);
                }
                if (listOn != null) {
                    sendCat.removePreference(listOn);
                    if (sendOn.isChecked())
                        sendCat.addPreference(listOn);
                }
            }

            // The refresh run from init returned early because exportTypeList was still null then.
            onUpdateDependPrefs();
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (preference == exportTypeList) {
                onUpdateDependPrefs();
                return true;
            } else if (preference == sendOn) {
                // The value is stored before the refresh, as in FragmentSend.
                sendOn.setChecked((boolean) newValue);
                onUpdateDependPrefs();
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onUpdateDependPrefs() {
            if (exportTypeList == null) return;
            int exportType = Integer.valueOf(exportTypeList.getValue());
            // Each transport screen is enabled only for its own export type; any type other than
            // e-mail or LAN disables both.
            mailPref.setEnabled(exportType == SendSettings.EXPORT_TYPE_EMAIL);
            LANPref.setEnabled(exportType == SendSettings.EXPORT_TYPE_LAN);
            if (sendOn == null) return;

            if (sendCat != null && communicationScreen != null && sendOn != null) {
                sendCat.removePreference(communicationScreen);
                if (sendOn.isChecked())
                    sendCat.addPreference(communicationScreen);
            }
            // Turning exchange off also unchecks import file deletion and the import list.
            if (sendOn.isChecked()) {
                sendCat.addPreference(deleteOn);
            } else {
                sendCat.removePreference(deleteOn);
                deleteOn.setChecked(false);
            }
            if (sendOn.isChecked()) {
                sendCat.addPreference(listOn);
            } else {
                sendCat.removePreference(listOn);
                listOn.setChecked(false);
            }
        }
    }

    /**
     * Patient card field settings, with one DBFieldsHolder for patient fields and one for exam
     * fields. For each field index a holder keeps the title, visibility, values, default and
     * movable entries. Visibility enables the others, only one movable box per holder is turned on
     * at a time, the default list is rebuilt from the stored values, and a dialog edits the value
     * list.
     */
    public static class FragmentDBSettings extends FragmentBase implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
        /**
         * Filled in onCreate after init has run, so during init's refresh this list is empty and
         * nothing happens.
         */
        private final List<DBFieldsHolder> dbFieldsHolders = new ArrayList<>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            init(R.xml.fr_db_preferences, R.string.pref_patient_card_title);

            dbFieldsHolders.add(new DBFieldsHolder(DBFieldSettings.Type.Patient));
            dbFieldsHolders.add(new DBFieldsHolder(DBFieldSettings.Type.Examine));

            // Every index of each holder is looked up by key. The title, visibility, values and
            // default entries must exist for every index; only the movable entry may be missing.
            for (int i = 0; i < dbFieldsHolders.size(); i++) {
                onCreateDBFieldsInit(getDBFieldsHolder(i));
            }
            // Exam fields from index 2 up to the one before the last are removed from view. With 6
            // exam fields, indices 2, 3 and 4 are removed and 0, 1 and 5 stay.
            final PreferenceCategory examCat = (PreferenceCategory) findPreference("pref_db_exam_cat");
            DBFieldsHolder examFieldsHolder = getDBFieldsHolder(DBFieldSettings.Type.Examine);
            for (int i = 2; i < examFieldsHolder.getLength() - 1; i++) {
                examCat.removePreference(examFieldsHolder.fieldTitles[i]);
                examCat.removePreference(examFieldsHolder.fieldVisibilities[i]);
                examCat.removePreference(examFieldsHolder.fieldsSettings[i]);
                examCat.removePreference(examFieldsHolder.fieldDefValues[i]);
                if (examFieldsHolder.fieldMovables[i] != null)
                    examCat.removePreference(examFieldsHolder.fieldMovables[i]);
            }

            onUpdateDependPrefs();
        }

        private void onCreateDBFieldsInit(DBFieldsHolder holder) {
            final DBFieldSettings dbFieldSettings = holder.getDbFieldSettings();
            for (int i = 0; i < holder.getLength(); i++) {
                // Keys come from the DBFieldSettings arrays at the same index, so all five key
                // arrays must line up.
                holder.fieldTitles[i] = (EditTextPreference) findPreference(dbFieldSettings.getFieldTitlePrefs()[i]);
                holder.fieldVisibilities[i] = (CheckBoxPreference) findPreference(dbFieldSettings.getFieldVisiblePrefs()[i]); //настраеваемый параметр отображения данных в заголовке
                holder.fieldVisibilities[i].setOnPreferenceChangeListener(this);
                holder.fieldsSettings[i] = findPreference(dbFieldSettings.getFieldValuesPrefs()[i]);
                holder.fieldsSettings[i].setOnPreferenceClickListener(this);
                holder.fieldDefValues[i] = (ListPreference) findPreference(dbFieldSettings.getFieldDefValuesPrefs()[i]);
                holder.fieldDefValues[i].setOnPreferenceClickListener(this);
                holder.fieldMovables[i] = ((CheckBoxPreference) findPreference(dbFieldSettings.getFieldMovablePrefs()[i]));
                if (holder.fieldMovables[i] != null)
                    holder.fieldMovables[i].setOnPreferenceChangeListener(this);
                setDefValuesEntries(holder, i);
            }
        }

        /**
         * The lookup by index returns null past the end of the list; callers skip null holders.
         */
        private DBFieldsHolder getDBFieldsHolder(int index) {
            return dbFieldsHolders.size() > index ? dbFieldsHolders.get(index) : null;
        }

        /**
         * Returns the first holder whose settings report this type, or null if none does.
         */
        private DBFieldsHolder getDBFieldsHolder(DBFieldSettings.Type type) {
            for (DBFieldsHolder holder : dbFieldsHolders) {
                if (holder.getObjectType() == type)
                    return holder;
            }
            return null;
        }

        private void setDefValuesEntries(DBFieldsHolder holder, int index ) {
            DBFieldSettings dbFieldSettings = holder.getDbFieldSettings();
            // Set default field values
            Set<String> fieldValues = dbFieldSettings.getFieldValues(index);
            // The default list holds one empty-marker entry followed by the stored values in set
            // order, and the labels equal the values. Values {a, b} give [marker, a, b]; with no
            // values, only the marker remains.
            String[] defValues = new String[(fieldValues != null ? fieldValues.size() : 0) + 1];
            defValues[0] = IDBFieldSettingsPrefs.StringUtils.INSTANCE.getFieldDefValueEmpty();
            if (fieldValues != null) {
                int j = 1;
                for (String value : fieldValues) {
                    defValues[j++] = value;
                }
            }
            holder.fieldDefValues[index].setEntryValues(defValues);
            holder.fieldDefValues[index].setEntries(defValues);
            // The stored default is set directly as both the value and the summary.
            String fieldDefValue = dbFieldSettings.getFieldDefValue(index);
            holder.fieldDefValues[index].setValue(fieldDefValue);
            holder.fieldDefValues[index].setSummary(fieldDefValue);
            holder.fieldDefValues[index].setTitle(getActivity().getString(R.string.patient_card_edit_def_value_field_template_title, dbFieldSettings.getFieldTitle(index)));
            holder.fieldDefValues[index].setDialogTitle(getActivity().getString(R.string.patient_card_edit_def_value_field_template_summary, dbFieldSettings.getFieldTitle(index)));
        }

        /**
         * The first holder that recognises the preference handles it; returning true lets the new
         * value be stored.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            for (int i = 0; i < dbFieldsHolders.size(); i++) {
                if (onDBFiledPreferenceChanged(preference, getDBFieldsHolder(i)))
                    return true;
            }
            return false;
        }

        private boolean onDBFiledPreferenceChanged(Preference preference, DBFieldsHolder holder) {
            if (holder != null) {
                for (int i = 0; i < holder.getLength(); i++) {
                    // A visibility change triggers a refresh that still reads the old checked
                    // state, because the new state is stored only after this returns; the
                    // shared-preference refresh that follows then applies the new state.
                    if (holder.fieldVisibilities[i] == preference) {
                        onUpdateDependPrefs();
                        return true;
                    } else if (holder.fieldMovables[i] == preference) {
                        // isChecked still returns the state before the click, so an unchecked box
                        // here is being turned on. Every other movable box in the same holder is
                        // then unchecked, leaving at most one checked.
                        if (!holder.fieldMovables[i].isChecked()) {
                            for (int j = 0; j < holder.getLength(); j++) {
                                if (j != i && holder.fieldMovables[j] != null) {
                                    holder.fieldMovables[j].setChecked(false);
                                }
                            }
                        }
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Refreshes both holders in list order.
         */
        @Override
        public void onUpdateDependPrefs() {
            for (int i = 0; i < dbFieldsHolders.size(); i++) {
                onUpdateDBFieldsPrefs(getDBFieldsHolder(i));
            }
        }

        private void onUpdateDBFieldsPrefs(DBFieldsHolder holder) {
            // Skips holders whose first visibility entry was not found.
            if (holder == null || holder.fieldVisibilities == null || holder.fieldVisibilities[0] == null)
                return;

            DBFieldSettings dbFieldSettings = holder.getDbFieldSettings();
            for (int i = 0; i < holder.getLength(); i++) {
                // The title, values and default entries can be used only while the field is
                // visible; a hidden field's movable box is also disabled and unchecked.
                holder.fieldTitles[i].setEnabled(holder.fieldVisibilities[i].isChecked());
                holder.fieldsSettings[i].setEnabled(holder.fieldVisibilities[i].isChecked());
                holder.fieldDefValues[i].setEnabled(holder.fieldVisibilities[i].isChecked());
                if (holder.fieldMovables[i] != null) {
                    boolean isEnabled = holder.fieldVisibilities[i].isChecked();
                    holder.fieldMovables[i].setEnabled(isEnabled);
                    if (!isEnabled)
                        holder.fieldMovables[i].setChecked(false);
                }

                // Titles and summaries are built from templates using the field's current title,
                // so a renamed field shows its new name after the refresh.
                final String fieldTitle = dbFieldSettings.getFieldTitle(i);
                holder.fieldVisibilities[i].setTitle(getActivity().getString(R.string.patient_card_visible_field_template_title, fieldTitle));
                holder.fieldVisibilities[i].setSummary(getActivity().getString(R.string.patient_card_visible_field_template_summary, fieldTitle));
                holder.fieldTitles[i].setTitle(getActivity().getString(R.string.patient_card_edit_field_template_title, fieldTitle));
                holder.fieldsSettings[i].setTitle(getActivity().getString(R.string.patient_card_edit_values_field_template_title, fieldTitle));
                holder.fieldsSettings[i].setSummary(getActivity().getString(R.string.patient_card_edit_values_field_template_summary, fieldTitle));

                if (holder.fieldMovables[i] != null) {
                    holder.fieldMovables[i].setTitle(getActivity().getString(R.string.patient_card_movable_field_template_title, fieldTitle));
                    holder.fieldMovables[i].setSummary(getActivity().getString(R.string.patient_card_movable_field_template_summary, fieldTitle));
                }
                // Set default field values
                setDefValuesEntries(holder, i);
            }
        }

        /**
         * Only clicks on a values entry open a dialog. Every click is reported as handled,
         * including clicks on the default lists, whose own dialog the framework has already
         * opened.
         */
        @Override
        public boolean onPreferenceClick(Preference preference) {
            for (int i = 0; i < dbFieldsHolders.size(); i++) {
                if (onDBFieldClick(preference, getDBFieldsHolder(i)))
                    break;
            }
            return true;
        }

        private boolean onDBFieldClick(Preference preference, DBFieldsHolder holder) {
            if (holder == null)
                return false;
            for (int i = 0; i < holder.getLength(); i++) {
                if (holder.fieldsSettings[i] == preference) {
                    showDBFieldValuesDlg(holder.getObjectType(), i);
                    return true;
                }
            }
            return false;
        }

        /**
         * Edits a field's values as text. The current set is shown through Utils.listToStr; OK
         * parses the text with Utils.strToList and stores it as a TreeSet, which drops duplicates
         * and sorts the values. If the field had no values before, the first parsed value becomes
         * the default: entering b then a stores a, b with default b.
         */
        private void showDBFieldValuesDlg(final DBFieldSettings.Type dbObjectType, final int fieldIndex) {
            final Activity activity = getActivity();
            LayoutInflater layoutInflaterAndroid = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, because the dialog supplies its own container.
            final View valuesView = layoutInflaterAndroid.inflate(R.layout.db_field_values, null);
            final DBFieldSettings dbFieldSettings = getDBFieldsHolder(dbObjectType).getDbFieldSettings();
            final EditText valueEdit = (EditText) valuesView.findViewById(R.id.values_edittext);

            final Set<String> fieldValues = dbFieldSettings.getFieldValues(fieldIndex);
            if (fieldValues != null) {
                valueEdit.setText(Utils.listToStr(fieldValues.toArray(new String[fieldValues.size()])));
            }
            AlertDialog.Builder alertBuilderItem = new AlertDialog.Builder(activity);
            alertBuilderItem.setView(valuesView);
            alertBuilderItem.setTitle(getActivity().getString(R.string.patient_card_edit_field_values_dlg_title,
                    dbFieldSettings.getFieldTitle(fieldIndex)));
            alertBuilderItem.setPositiveButton(R.string.ok, (dialog, which) -> {
                dialog.dismiss();
                // needSetDef is based on the set that was read when the dialog opened.
                boolean needSetDef = fieldValues == null || fieldValues.isEmpty();
                String[] values = Utils.strToList(valueEdit.getText().toString());
                List<String> listVal = Arrays.asList(values);
                dbFieldSettings.setFieldValues(fieldIndex, new TreeSet<String>(listVal));
                // If the parse gives no values, the default is left untouched.
                if (needSetDef && !listVal.isEmpty())
                    dbFieldSettings.setFieldDefValue(fieldIndex, listVal.get(0));
            });
            alertBuilderItem.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                dialog.dismiss();
            });
            AlertDialog alertDialogItemAttach = alertBuilderItem.create();
            alertDialogItemAttach.show();
        }
    }

    /**
     * Parallel arrays, indexed by field number, for one DBFieldSettings type. They all share the
     * length of the title key array, and onCreateDBFieldsInit fills their entries.
     */
    private static class DBFieldsHolder {
        private final DBFieldSettings dbFieldSettings;
        private EditTextPreference[] fieldTitles;
        private CheckBoxPreference[] fieldVisibilities;
        private Preference[] fieldsSettings;
        private ListPreference[] fieldDefValues;
        private CheckBoxPreference[] fieldMovables;

        public DBFieldsHolder(DBFieldSettings.Type type) {
            dbFieldSettings = DBFieldSettings.Builder.create(type);
            // The title key array decides how many fields the holder has; the other key arrays are
            // read with the same indices.
            setLength(dbFieldSettings.getFieldTitlePrefs().length);
        }

        private void setLength(int length) {
            fieldTitles = new EditTextPreference[length];
            fieldVisibilities = new CheckBoxPreference[length];
            fieldsSettings = new Preference[length];
            fieldDefValues = new ListPreference[length];
            fieldMovables = new CheckBoxPreference[length];
        }

        /**
         * Returns 0 only if the arrays were never allocated, but the constructor allocates them
         * through setLength.
         */
        public int getLength() {
            return fieldTitles == null ? 0 : fieldTitles.length;
        }

        public DBFieldSettings.Type getObjectType() {
            return dbFieldSettings.getFieldObjectType();
        }

        public DBFieldSettings getDbFieldSettings() {
            return dbFieldSettings;
        }
    }
}
