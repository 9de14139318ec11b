/*
 * Shows the stored patients in a searchable, selectable list and hands the chosen patient's ID
 * back to the calling activity as a one- or zero-element long array under SELECTED_PATIENTS. Typed
 * search text goes through a background AsyncThread into the view model's filter, and the view
 * model's LiveData feeds a DiffUtil-updated adapter. A selection tracker drives which menu actions
 * and the floating button are enabled, through updateControls. Patient cards and the delete
 * confirmation are dialogs that report back through onActivityResult with request codes that
 * double as their fragment tags. Patients can also be imported from XML files through XMLChecker,
 * which calls processPatients and onErrorText back on this fragment.
 */
package ru.jalberen.db.ui.patient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.selection.Selection;
import androidx.recyclerview.selection.SelectionTracker;
import androidx.recyclerview.selection.StorageStrategy;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import ru.jalberen.ECG.R;
import ru.jalberen.async.AsyncThread;
import ru.jalberen.db.Database;
import ru.jalberen.db.mc_object.McPatient;
import ru.jalberen.db.repository.DBRepository;
import ru.jalberen.db.ui.recyclerview.DBObjectKeyProvider;
import ru.jalberen.db.ui.recyclerview.DBObjectLookup;
import ru.jalberen.db.ui.recyclerview.DataDiffCallback;
import ru.jalberen.db.ui.recyclerview.McRecycleAdapter;
import ru.jalberen.db.ui.viewmodel.DatabaseState;
import ru.jalberen.db.ui.viewmodel.PatientListViewModel;
import ru.jalberen.db.ui.viewmodel.PatientListViewModelFactory;
import ru.jalberen.display.ates.NativeDisplayerActivity;
import ru.jalberen.sender.NotificationViewActivity;
import ru.jalberen.settings.ControlPanelSettings;
import ru.jalberen.settings.ProgramSettings;
import ru.jalberen.settings.XmlMISSettings;
import ru.jalberen.utils.NotificationHelper;
import ru.jalberen.xml.IXMLCheckerCallback;
import ru.jalberen.xml.XMLChecker;
import ru.jalberen.xml.XMLFilesTaskCallback;
import ru.jalberen.xml.XMLReadInfo;

public class PatientListFragment extends Fragment implements View.OnClickListener, IXMLCheckerCallback {
    public static final String SELECTED_PATIENTS = "selectedPatients";
    public static final String TAG = "PatientListActivity";
    private static final String SEARCH_KEY = "SEARCH_KEY";
    /**
     * Request codes for the card and delete dialogs; the same names, as strings, are used as the
     * dialogs' fragment tags.
     */
    private static final int PATIENT_CARD_NEW = 0;
    private static final int PATIENT_CARD_EDIT = 1;
    private static final int PATIENT_CARD_DELETE = 2;
    /**
     * Arguments for updateControls: UNKNOWN derives the enabled state from the current selection,
     * ENABLED forces it on, and DISABLED forces it off.
     */
    public static final short STATE_UNKNOWN = 0;
    public static final short STATE_ENABLED = 1;
    public static final short STATE_DISABLED = 2;
    private AsyncThread searchThread = null;
    private McRecycleAdapter mRecycleAdapter = null;
    private PatientListViewModel viewModel = null;
    private SelectionTracker selectionTracker = null;
    private DBObjectKeyProvider mDBObjectKeyProvider = null;
    private Menu menu = null;
    /**
     * Whether the list shows new patients first; seeded from ControlPanelSettings in onCreate and
     * toggled by the requests menu item.
     */
    private boolean newPatientsMode = true;
    /**
     * One flag per patient in the import selection dialog; written by the single-choice listener
     * and read by RemotePatientChecks when OK is pressed.
     */
    private boolean[] cRemotePatientsIndexes = null;
    private XMLChecker xmlChecker = null;
    /**
     * When true, onStart opens a new-patient card once and then clears the flag; it is kept across
     * recreation through the saved state.
     */
    private boolean isDlgActive = true;

    public static Fragment newInstance() {
        return new PatientListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Enables the options menu before the superclass call, so onCreateOptionsMenu will be
        // invoked for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        // A restored flag wins over settings, so a card already shown or dismissed is not reopened
        // automatically after rotation.
        if (savedInstanceState != null) {
            isDlgActive = savedInstanceState.getBoolean("isDlgActive");
        } else {
            //  Карточку нового пациента открываем сразу, только если отправка в МИС выключена
            isDlgActive = !XmlMISSettings.isSendOn();
        }
        newPatientsMode = ControlPanelSettings.isNewPatientsOrder();
        // Фабрика будет создавать наш PatientListViewModel c двумя параметрами
        PatientListViewModelFactory factory = new PatientListViewModelFactory(new DBRepository(),
                newPatientsMode);
        // Scoping the view model to this fragment lets the list data and filter survive
        // configuration changes.
        viewModel = new ViewModelProvider(this, factory).get(PatientListViewModel.class);
        // The first callback runs each queued search text as a filter update; the second clears
        // the selection and refreshes the controls, because a filtered list may no longer contain
        // the selected rows.
        searchThread = new AsyncThread(nextSearhJob -> {
            if (nextSearhJob instanceof String) {
                doSearch((String) nextSearhJob);
            }
        }, nextSearhJob -> {
            selectionTracker.clearSelection();
            updateControls(STATE_UNKNOWN);
        }, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // UI
        View rootView = inflater.inflate(R.layout.patients_list2, container, false);
        if (getActivity() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            Toolbar toolbar = rootView.findViewById(R.id.toolbar);
            if (toolbar != null) {
                activity.setSupportActionBar(toolbar);
            }
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
            activity.getSupportActionBar().setIcon(ProgramSettings.getAppIcon());
            activity.getSupportActionBar().setTitle(R.string.patient_list_caption);
        }
        final ProgressBar bar = rootView.findViewById(R.id.patient_loading_progress);
        final RecyclerView recyclerView = rootView.findViewById(R.id.item_list);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mRecycleAdapter = new McRecycleAdapter());
        // Завершить
        final FloatingActionButton startEcgFab = rootView.findViewById(R.id.buttonDBPatientList);
        startEcgFab.setOnClickListener(this);
        // While the database is processing, the progress bar is shown and the finish button is
        // hidden; any other state reverses this.
        viewModel.getMDatabaseState().observe(getViewLifecycleOwner(), dbState -> {
            bar.setVisibility(dbState instanceof DatabaseState.DBStateProcessing ? View.VISIBLE : View.GONE);
            startEcgFab.setVisibility(dbState instanceof DatabaseState.DBStateProcessing ? View.GONE : View.VISIBLE);
        });
        // Реализация механизма выборки
        mDBObjectKeyProvider = new DBObjectKeyProvider(1, null);
        selectionTracker = new SelectionTracker.Builder<>(
                "my-selection-id",
                recyclerView,
                mDBObjectKeyProvider,
                new DBObjectLookup(recyclerView),
                StorageStrategy.createLongStorage()
        ).withSelectionPredicate(new SelectionTracker.SelectionPredicate<Long>() {
            @Override
            public boolean canSetStateForKey(@NonNull Long key, boolean nextState) {
                return true;
            }

            @Override
            public boolean canSetStateAtPosition(int position, boolean nextState) {
                return true;
            }

            @Override
            public boolean canSelectMultiple() {
                return true;
            }
        }).build();
        SelectionTracker.SelectionObserver selectionObserver = new SelectionTracker.SelectionObserver() {
            @Override
            public void onSelectionChanged() {
                super.onSelectionChanged();
                // Only whether a first key exists matters here; the loop stops after one element,
                // so the button is enabled exactly when the selection is non-empty.
                Selection selection = selectionTracker.getSelection();
                Long selectedPtient = null;
                if (!selection.isEmpty()) {
                    Iterator<Long> it = selection.iterator();
                    while (it.hasNext()) {
                        selectedPtient = it.next();
                        break;
                    }
                }
                startEcgFab.setEnabled(selectedPtient != null);
                updateControls(STATE_UNKNOWN);
            }
        };
        selectionTracker.addObserver(selectionObserver);
        mRecycleAdapter.setSelectionTracker(selectionTracker);
        viewModel.getData().observe(getViewLifecycleOwner(), data -> {
            recyclerView.setVisibility(data == null || data.isEmpty() ? View.GONE : View.VISIBLE);
            //TODO Заменить diff DiffUtil.Callback.areItemsTheSame() и DiffUtil.Callback.areContentsTheSame()
            DiffUtil.DiffResult mDiffResult = DiffUtil.calculateDiff(
                    new DataDiffCallback(mRecycleAdapter.getDataset(), data), true
            );
            mRecycleAdapter.setDataset(data);
            // Re-attaching the adapter after setDataset keeps key-to-position lookups in step with
            // the new list before updates are dispatched.
            mDBObjectKeyProvider.setAdapter(mRecycleAdapter);
            mDiffResult.dispatchUpdatesTo(mRecycleAdapter);
            // Если задействован режим поиска, то могли изменится аткивность кнопок
            updateControls(STATE_UNKNOWN);
        });
        // The search thread is started only after the observers and tracker exist, since its jobs
        // touch the selection tracker and the controls.
        searchThread.startJob();
        if (savedInstanceState != null) {
            // Re-applies the saved search text so the restored view model shows the same filtered
            // list.
            viewModel.setFilter(savedInstanceState.getString(SEARCH_KEY));
        }
        return rootView;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            isDlgActive = savedInstanceState.getBoolean("isDlgActive");
            // The tracker is built in onCreateView, so selection can be restored here, after the
            // view exists.
            selectionTracker.onRestoreInstanceState(savedInstanceState);
            viewModel.setFilter(savedInstanceState.getString(SEARCH_KEY));
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isDlgActive", isDlgActive);
        //  сохраним список выбранных элементов
        selectionTracker.onSaveInstanceState(outState);
        //  Сохраним то, что вводили в фильтр
        outState.putString(SEARCH_KEY, viewModel.getFilter());
    }

    /**
     * Returns the first ID in the selection's iteration order, or null when nothing is selected;
     * edit, finish and updateControls all rely on this single-ID view.
     */
    private Long getSelectedPatientID() {
        Selection<Long> selection = selectionTracker.getSelection();
        if (!selection.isEmpty()) {
            for (Long n : selection) {
                return n;
            }
        }
        return null;
    }

    /**
     * Copies every selected ID into a new list; an empty selection gives an empty list, never
     * null.
     */
    private List<Long> getSelectedPatientsIDs() {
        Selection<Long> selection = selectionTracker.getSelection();
        List<Long> rc = new ArrayList<>();
        if (!selection.isEmpty()) {
            for (Long n : selection) {
                rc.add(n);
            }
        }
        return rc;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the background search and any running XML jobs so they do not call back into a
        // destroyed fragment.
        searchThread.stopJob();
        if (xmlChecker != null) {
            xmlChecker.stopJobs();
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.patient_list_menu, menu);
        // Keeping the menu lets updateControls change items later; until this runs, updateControls
        // does nothing.
        this.menu = menu;
        updateControls(STATE_UNKNOWN);
        final MenuItem searchItem = menu.findItem(R.id.menu_item_search);
        SearchView mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Both submit and each keystroke queue the text on the search thread, so filtering
                // never runs on the UI thread.
                searchThread.sendNextBackgroundJob(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchThread.sendNextBackgroundJob(newText);
                return true;
            }
        });
        String filter = viewModel.getFilter();
        //  Развернем Action View и вставим туда то, что там было ранее
        if (filter != null && !filter.isEmpty()) {
            searchItem.expandActionView();
            mSearchView.setQuery(filter, false);
            mSearchView.setIconified(false);
            mSearchView.clearFocus();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        // Each handled item returns true; unknown IDs return false so the host can still handle
        // them.
        if (itemId == R.id.menu_patient_list_new) {
            onPatientNew();
            return true;
        }
        if (itemId == R.id.menu_patient_list_delete) {
            onPatientDelete();
            return true;
        }
        if (itemId == R.id.menu_patient_list_edit) {
            onPatientEdit();
            return true;
        }
        if (itemId == R.id.menu_patient_list_remote) {
            onRemotePatient();
            return true;
        }
        if (itemId == R.id.menu_patient_list_requests) {
            onNewPatients(item);
            return true;
        }
        if (itemId == android.R.id.home) {
            // Home leaves with RESULT_CANCELED and no patient IDs.
            getActivity().setResult(Activity.RESULT_CANCELED);
            finish();
            return true;
        }
        return false;
    }

    /**
     * Pops the activity's back stack and then finishes the activity, so whatever result was set
     * just before is delivered to the caller.
     */
    private void finish() {
        getActivity().getFragmentManager().popBackStack();
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code tells which dialog answered: the new or edit card, or the delete
        // confirmation; other codes go to the superclass.
        switch (requestCode) {
            case PATIENT_CARD_NEW:
                // RESULT_NEW_ECG from the card ends this screen and returns the single ID read
                // from the NEW_ECG extra.
                if (resultCode == PatientCard.RESULT_NEW_ECG) {
                    processNewExam(data);
                } else {
                    if (resultCode == Activity.RESULT_OK) {
                        processPatientEditOK("PATIENT_CARD_NEW");
                    }
                }
                // Clears the auto-open flag so the card is not shown again when the screen is
                // recreated.
                isDlgActive = false;
                break;
            case PATIENT_CARD_EDIT:
                if (resultCode == PatientCard.RESULT_NEW_ECG) {
                    processNewExam(data);
                } else {
                    if (resultCode == Activity.RESULT_OK) {
                        processPatientEditOK("PATIENT_CARD_EDIT");
                    }
                }
                //  Отменяем показ диалога карточки пациента при повороте
                isDlgActive = false;
                break;
            case PATIENT_CARD_DELETE:
                if (resultCode == Activity.RESULT_OK) {
                    // Deletes every selected patient, not just the first, then clears the
                    // selection and disables edit and delete, since nothing remains selected.
                    if (selectionTracker.hasSelection()) {
                        List<Long> ids = getSelectedPatientsIDs();
                        for (Long id : ids) {
                            viewModel.deletePatient(id);
                        }
                        selectionTracker.clearSelection();
                        updateControls(STATE_DISABLED);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Finds the card by the same tag it was shown with and reloads the list, reselecting the
     * patient it returns.
     */
    private void processPatientEditOK(String tag) {
        FragmentManager fragmentManager = getParentFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment instanceof PatientCard) {
            refresh(((PatientCard) fragment).getPatient());
        }
    }

    /**
     * The ID defaults to 0 when the NEW_ECG extra is missing; the array always has one element.
     */
    private void processNewExam(Intent data) {
        Intent intent = new Intent();
        long[] patients = new long[1];
        patients[0] = data.getLongExtra(PatientCard.NEW_ECG, 0L);
        intent.putExtra(SELECTED_PATIENTS, patients);
        getActivity().setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void onPatientNew() {
        FragmentManager fragmentManager = getParentFragmentManager();
        // The selection is cleared first so edit and delete are not left active while a new
        // patient is entered.
        selectionTracker.clearSelection();
        PatientCard patientCard = PatientCard.newInstance(PATIENT_CARD_NEW, null, -1L,
                true, true, false);
        patientCard.setTargetFragment(this, PATIENT_CARD_NEW);
        patientCard.show(fragmentManager, "PATIENT_CARD_NEW");
    }

    private void onPatientEdit() {
        // Passes the first selected ID, which is null when nothing is selected.
        Long patientID = getSelectedPatientID();
        FragmentManager fragmentManager = getParentFragmentManager();
        PatientCard patientCard = PatientCard.newInstance(PATIENT_CARD_EDIT, patientID, -1L,
                true, true, false);
        patientCard.setTargetFragment(this, PATIENT_CARD_EDIT);
        patientCard.show(fragmentManager, "PATIENT_CARD_EDIT");
    }

    /*
        В соответствии с настройками происходит считывание пациентов из XML файлов.
        Файлы удаляются при чтении, только если удаление включено и диалог выбора не показывается.
        Пациенты добавляются асинхронно при получении списка
     */
    private void onRemotePatient() {
        // A previous checker's jobs are stopped before a new read, so only one import runs at a
        // time.
        if (xmlChecker != null) {
            xmlChecker.stopJobs();
        }
        xmlChecker = new XMLChecker(getActivity());
        // Files are deleted while reading only when deletion is on and no selection list is shown;
        // otherwise addRemotePatients decides about deletion after the patients are stored.
        xmlChecker.readPatientXMLs(this, XmlMISSettings.isXmlImportDeleteFile() &&
                !XmlMISSettings.isXmlImportShowList());
    }

    /*
       Меняем порядок
    */
    private void onNewPatients(MenuItem item) {
        newPatientsMode = !newPatientsMode;
        // Сохраняем порядок
        ControlPanelSettings.setNewPatientsOrder(newPatientsMode);
        item.setChecked(newPatientsMode);
        viewModel.setNewPatientsFirstMode(newPatientsMode);
    }

    /*
        Возвраащаем, если удалось добавить
     */
    private boolean addRemotePatient2DB(Activity activity, McPatient patient) {
        // Контроль на наличие добавляемого пациента в БД
        List<McPatient> patientsList = Database.readPatients(activity, patient, null);
        if (patient.getCode().length() > 0) {
            if (patientsList != null && patientsList.size() > 0) {
                //  Пациент уже есть
                patient.setID(patientsList.get(0).getID());
                return Database.updatePatient(activity, patient);
            } else {
                Database.addPatient(activity, patient);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean processPatients(List<XMLReadInfo> patients) {
        if (patients != null && !patients.isEmpty()) {
            if (XmlMISSettings.isXmlImportShowList()) {
                //  Будем показывать диалог выбора пациента, которого добавить в список.
                int itemCount = patients.size();
                String[] items = new String[itemCount];
                // The flags array is replaced on each call, so a new dialog never sees choices
                // left from an earlier one.
                cRemotePatientsIndexes = new boolean[itemCount];
                for (int n = 0; n < patients.size(); n++) {
                    items[n] = patients.get(n).getPatient().getFullName();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.import_patient_select_title);
                builder.setPositiveButton(R.string.ok,
                        new RemotePatientChecks(patients));
                builder.setNegativeButton(android.R.string.cancel, null);
                // Marks the first entry as chosen to match the preselected row, so pressing OK
                // without tapping imports patient 0.
                cRemotePatientsIndexes[0] = true;
                builder.setSingleChoiceItems(items, 0, (dialog, which) -> {
                    // Keeps exactly one flag set; with three patients, tapping the third gives
                    // false, false, true.
                    Arrays.fill(cRemotePatientsIndexes, false);
                    cRemotePatientsIndexes[which] = true;
                });
                builder.show();
            } else {
                //  Добавляем всех найденных XML-пациентов в список.
                boolean[] cFlags = new boolean[patients.size()];
                Arrays.fill(cFlags, true);
                addRemotePatients(patients, cFlags);
            }
        }
        return true;
    }

    /*
        Добавляем выбранных пациентов в БД и отображаем
     */
    private void addRemotePatients(List<XMLReadInfo> patients, boolean[] indexes) {
        boolean isXmlImportDeleteFile = XmlMISSettings.isXmlImportDeleteFile();
        boolean isXmlImportShowList = XmlMISSettings.isXmlImportShowList();
        //  Файлы удаляем здесь, только если их не удалил XMLChecker при чтении
        boolean isDeleteSucceed = !(isXmlImportDeleteFile && !isXmlImportShowList);
        McPatient firstPatient = null;
        List<XMLReadInfo> xmlFiles2Delete = new LinkedList<>();
        for (int n = 0; n < indexes.length; n++) {
            if (indexes[n]) {
                McPatient selectedPatient = patients.get(n).getPatient();
                // The ID is reset to -1 before storing; addRemotePatient2DB replaces it with the
                // existing ID when a match is found.
                selectedPatient.setID(-1L);
                // Patients that fail to store are skipped, so their files are not deleted and they
                // cannot become the first patient.
                if (!addRemotePatient2DB(getActivity(), selectedPatient)) {
                    continue;
                }
                if (xmlChecker != null && isXmlImportDeleteFile && isDeleteSucceed) {
                    xmlFiles2Delete.add(patients.get(n));
                }
                // Remembers the first patient that was stored successfully, which may be returned
                // to the caller.
                if (firstPatient == null) {
                    firstPatient = selectedPatient;
                }
            }
        }

        if (!xmlFiles2Delete.isEmpty()) {
            McPatient finalFirstPatient = firstPatient;
            // The import continues only when the deletion reports true; a null or false result
            // leaves the screen as it is.
            XMLFilesTaskCallback xmlFilesTaskCallback = result -> {
                if (result != null) {
                    if ((boolean) result) {
                        continueAddRemotePatients(finalFirstPatient, isXmlImportShowList);
                    }
                }
            };
            xmlChecker.delete(xmlFiles2Delete, xmlFilesTaskCallback);
        } else {
            // With nothing to delete, the import continues at once on the current thread.
            continueAddRemotePatients(firstPatient, isXmlImportShowList);
        }
    }

    /**
     * Does nothing if no patient was stored; without the list it just reloads the list, while with
     * the list it returns the first stored patient's ID and closes the screen.
     */
    private void continueAddRemotePatients(McPatient firstPatient, boolean isXmlImportShowList) {
        if (firstPatient != null) {
            if (!isXmlImportShowList) {
                viewModel.refresh();
            } else {
                Intent intent = new Intent();
                long[] patients = new long[1];
                patients[0] = firstPatient.getID();
                intent.putExtra(SELECTED_PATIENTS, patients);
                getActivity().setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onErrorText(String text, String error) {
        // Shows the import error as a notification whose intent is empty apart from
        // FLAG_ACTIVITY_CLEAR_TOP.
        Context context = getActivity();
        Intent notificationIntent = new Intent();
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationHelper.showNotification(0L, "AtesImport", context,
                context.getString(R.string.import_patient_error_title), text, R.drawable.attention,
                error, notificationIntent, null,
                0, new NotificationHelper.ChannelInfo("ATES Send/Receiver",
                        "ATES Send/Receiver", "10001",
                        NotificationManager.IMPORTANCE_DEFAULT, false,
                        NativeDisplayerActivity.class, NotificationViewActivity.class));
    }

    private void refresh(McPatient patient) {
        // Reloads the list and then selects the given patient's ID, so the patient just saved is
        // highlighted.
        viewModel.refresh();
        if (patient != null) {
            selectionTracker.select(patient.getID());
        }
    }

    private void onPatientDelete() {
        // The confirmation reports back through onActivityResult with PATIENT_CARD_DELETE, and the
        // deletion itself happens there.
        OKCancelDialog d = OKCancelDialog.newInstance(PATIENT_CARD_DELETE, true);
        d.setTargetFragment(this, PATIENT_CARD_DELETE);
        d.show(getParentFragmentManager(), "PATIENT_CARD_DELETE");
    }

    private void doSearch(@NonNull CharSequence query) {
        // Surrounding whitespace is trimmed, so "  Ivan " and "Ivan" set the same filter.
        String s = query.toString().trim();
        viewModel.setFilter(s);
    }

    @Override
    public void onStart() {
        super.onStart();
        //  Чтобы не показывалась клавиатура
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Opens the new-patient card at most once per flag value, here in onStart so that the
        // fragment manager can show the dialog.
        if (isDlgActive) {
            onPatientNew();
            isDlgActive = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Возвращаем список выделенных пациентов
        Intent intent = new Intent();
        Long id = getSelectedPatientID();
        // The result array has one element when a patient is selected and none otherwise, and
        // RESULT_OK is set either way.
        long[] patients = new long[(id != null) ? 1 : 0];
        if (id != null) {
            patients[0] = id;
        }
        intent.putExtra(SELECTED_PATIENTS, patients);
        getActivity().setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void updateControls(short state) {
        // Nothing is updated until the options menu exists; afterwards any state other than
        // UNKNOWN or ENABLED disables the actions.
        if (menu != null) {
            boolean enabled = false;
            if (state == STATE_UNKNOWN) {
                enabled = getSelectedPatientID() != null;
            } else {
                if (state == STATE_ENABLED) {
                    enabled = true;
                }
            }
            MenuItem menuItem = menu.findItem(R.id.menu_patient_list_edit);
            if (menuItem != null) {
                menuItem.setEnabled(enabled);
            }
            menuItem = menu.findItem(R.id.menu_patient_list_delete);
            if (menuItem != null) {
                menuItem.setEnabled(enabled);
            }
            // Besides the menu items, the delete view and the finish button in this fragment's
            // layout are set to the same enabled state.
            View vw = getView();
            View v = Objects.requireNonNull(vw).findViewById(R.id.menu_patient_list_delete);
            if (v != null) {
                v.setEnabled(enabled);
            }
            v = vw.findViewById(R.id.buttonDBPatientList);
            if (v != null) {
                v.setEnabled(enabled);
            }
            menuItem = menu.findItem(R.id.menu_patient_list_requests);
            if (menuItem != null) {
                // The requests item is shown as a check box that reflects the current new-first
                // order.
                menuItem.setCheckable(true);
                menuItem.setChecked(newPatientsMode);
            }
            menuItem = menu.findItem(R.id.menu_patient_list_remote);
            if (menuItem != null) {
                // The remote-import item is visible only when sending to MIS is on and the export
                // type is 0 or 1.
                menuItem.setVisible(XmlMISSettings.isSendOn() &&
                        (XmlMISSettings.getExportType() == 1 ||
                        XmlMISSettings.getExportType() == 0));
            }
        }
    }

    /**
     * Handles OK in the import dialog by reading cRemotePatientsIndexes at click time, so it
     * imports whichever row was last chosen.
     */
    private class RemotePatientChecks implements DialogInterface.OnClickListener {
        private final List<XMLReadInfo> patients;

        private RemotePatientChecks(List<XMLReadInfo> patients) {
            this.patients = patients;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            addRemotePatients(patients, cRemotePatientsIndexes);
        }
    }
}
