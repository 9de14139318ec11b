/*
 * Screen that lists recorded examinations from a content provider, newest first, with multiple
 * selection and a search box that re-queries by patient name or code. Each row shows the patient
 * name, the date, number and duration, and an icon for the exam's latest send result. Checked
 * exams can be opened, deleted after confirmation or sent, and batch sends target exams whose
 * latest request failed or listed exams with no request at all. The send icons and the failed-send
 * action read two maps keyed by exam id, filled from stored requests in onCreate. With the
 * direct-open extra, the screen starts the displayer itself; otherwise it returns the checked ids
 * as its result.
 */
package ru.jalberen.db.ui.examine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ru.jalberen.ECG.R;
import ru.jalberen.db.DBMetaData;
import ru.jalberen.db.Database;
import ru.jalberen.db.mc_object.McExamine;
import ru.jalberen.db.mc_object.McPatient;
import ru.jalberen.db.mc_object.McRequest;
import ru.jalberen.db.ui.OnOKCancelClick;
import ru.jalberen.db.ui.adapter.ListViewAdapter;
import ru.jalberen.display.ates.NativeDisplayerActivity;
import ru.jalberen.main.EasyECGActivity;
import ru.jalberen.sender.Sender;
import ru.jalberen.settings.ControlPanelSettings;
import ru.jalberen.settings.ProgramSettings;
import ru.jalberen.settings.ReceiversListSettings;
import ru.jalberen.settings.ui.ReceiversDialog;
import ru.jalberen.utils.Common;

public class ExamListActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Dialog id passed to showDialog and matched in onCreateDialog.
     */
    private static final int EXAM_LIST_DELETE = 1;
    /**
     * Result extra key under which the checked exam ids are returned as a long array.
     */
    public static final String SELECTED_EXAMS = "selectedExams";
    /**
     * Boolean intent extra; when true, opening starts the displayer here instead of returning a
     * result, and leaving calls EasyECGActivity.doOpen.
     */
    public static final String DIRECT_OPEN_EXAM = "DirectOpenExam";

    private SimpleCursorAdapter adapter = null;
    private ListView lv = null;
    private FloatingActionButton fabActionButton = null;
    private EditText searchBox = null;

    /**
     * Current list cursor; the search watcher replaces it, and the delete handler requeries it.
     */
    Cursor cursor = null;
    /**
     * Kept so that every search query asks for the same columns, which keeps the column indexes
     * below valid.
     */
    String[] projection = null;

    /**
     * Column positions looked up once from the first cursor and used by the binder for all later
     * cursors too.
     */
    private int colDateIndex;
    private int colIDIndex;
    private int colNumberIndex;
    private int colDurationIndex;

    private Menu menu = null;

    /**
     * Newest successful request per exam id, minus exams whose newest request failed.
     */
    private Map<Long, McRequest> requestsDone  = new TreeMap<Long, McRequest>();
    /**
     * Newest failed request per exam id, kept only when newer than any successful one for that
     * exam.
     */
    private Map<Long, McRequest> requestsError = new TreeMap<Long, McRequest>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exams_list2);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setIcon(ProgramSettings.getAppIcon());
            getSupportActionBar().setTitle(R.string.exam_list_caption);
        }

        lv = findViewById(android.R.id.list);

        // The patient id is aliased so that _id in the result refers to the exam, which the
        // adapter uses as the row id and the binder reads.
        projection = new String[] { "patients._id as n_p_id", "exams._id", "d_datetime", "n_number", "n_exam_type", "n_patient", "n_dur_sec", "s_lname", "s_fname", "s_mname", "s_code", "n_sex" };
        cursor = getContentResolver().query(DBMetaData.ExamProviderMetaData.CONTENT_LIST_URI, projection, null, null, "d_datetime DESC");
        String[] columns = new String[] { "d_datetime", "n_number", "n_exam_type" };
        // Each mapped column only makes the binder run for its view; the binder ignores the column
        // index and builds the text from the whole row.
        int[] fields = new int[] {R.id.list_checkBox, R.id.pat_list_name, R.id.pat_list_code };
        // The content observer makes the list follow provider changes.
        adapter = new ListViewAdapter(lv, this, R.layout.exams_list_items2, cursor, columns, fields, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        colNumberIndex = cursor.getColumnIndex("n_number");
        colDateIndex = cursor.getColumnIndex("d_datetime");
        colIDIndex = cursor.getColumnIndex("_id");
        colDurationIndex = cursor.getColumnIndex("n_dur_sec");


        adapter.setViewBinder(new ExamListBinder());
        lv.setAdapter(adapter);
        // Multiple choice lets the checked item ids drive open, delete and send.
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ExamListItemClick item_click = new ExamListItemClick();
        lv.setOnItemClickListener(item_click);
        // One listener object handles both short clicks, which toggle a row, and long clicks,
        // which open.
        lv.setOnItemLongClickListener(item_click);

        lv = findViewById(android.R.id.list);

        fabActionButton = findViewById(R.id.fabDBExamList);
        // The floating button opens the checked exams, like the Open menu item.
        fabActionButton.setOnClickListener(view -> onExamOpen());

        searchBox = findViewById(R.id.searchBox);
        ExamSearchWatcher fltr = new ExamSearchWatcher(searchBox);
        searchBox.addTextChangedListener(fltr);

        // Fills the send-status maps that the binder's icons and the failed-send item depend on.
        updateRequestsList();
    }

    /**
     * Rebuilds both maps. Done requests are read first, keeping the newest per exam; a failed
     * request then wins only if it is newer than both the failure kept so far and the done one,
     * and the done entry is dropped. Example: exam 5 done at 10:00 and failed at 11:00 ends in the
     * error map only; failed at 9:00 instead, it stays done.
     */
    private void updateRequestsList(){
        requestsDone.clear();
        List<McRequest> requestsList = Database.readRequestsByStatus(this, McRequest.STATUS_DONE);
        if (requestsList != null) {
            for (McRequest request : requestsList) {
                McRequest req = requestsDone.get(request.getExamID());
                // Strict comparison: among requests with equal dates, the first one read stays.
                if ((req == null) || (req.getRequestDate().compareTo(request.getRequestDate()) < 0))
                    requestsDone.put(request.getExamID(), request);
            }
        }

        requestsError.clear();
        requestsList = Database.readRequestsByStatus(this, McRequest.STATUS_ERROR);
        if (requestsList != null) {
            for (McRequest request : requestsList) {
                McRequest req = requestsError.get(request.getExamID());
                McRequest reqDone = requestsDone.get(request.getExamID());
                if (((req == null) || (req.getRequestDate().compareTo(request.getRequestDate()) < 0)) && ((reqDone == null) || (reqDone.getRequestDate().compareTo(request.getRequestDate()) < 0))) {
                    requestsError.put(request.getExamID(), request);
                    // Removing the older success means an exam never sits in both maps.
                    if (reqDone != null)
                        requestsDone.remove(reqDone.getExamID());
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Keeps the keyboard hidden for the search box when the screen starts.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void onDestroy() {
        // Detaching the cursor lets the adapter close it and drop its content observer.
        if (adapter != null)
            adapter.changeCursor(null);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        MenuInflater inf = getMenuInflater();
        inf.inflate(R.menu.exam_list_menu, menu);
        this.menu = menu;
        // With sending turned off in settings, all three send items are hidden; each lookup is
        // null-checked.
        if (!ControlPanelSettings.isSendOn()){
            MenuItem itm = menu.findItem(R.id.menu_exam_list_send);
            if (itm != null)
                itm.setVisible(false);

            itm = menu.findItem(R.id.menu_exam_list_send_not_sent);
            if (itm != null)
                itm.setVisible(false);

            itm = menu.findItem(R.id.menu_exam_list_send_error_sent);
            if (itm != null)
                itm.setVisible(false);
        }

        // Sets the enabled states now that the menu exists; updateControls does nothing before
        // this point.
        updateControls();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_exam_list_open:
                onExamOpen();
                return true;

            case R.id.menu_exam_list_delete:
                onExamDelete();
                return true;

            case R.id.menu_exam_list_send:
                onExamSend();
                return true;

            case R.id.menu_exam_list_send_not_sent:
                onExamSendNotSent();
                return true;

            case R.id.menu_exam_list_send_error_sent:
                onExamSendErrorSent();
                return true;

            // Up behaves like back with an empty search: direct-open launches call
            // EasyECGActivity.doOpen, others end with a cancelled result.
            case android.R.id.home:
                if (isDirectOpen())
                    EasyECGActivity.doOpen(this);
                else
                    setResult(RESULT_CANCELED);
                finish();

                return true;

            default:
                return false;
        }
    }

    @Override
    public void onBackPressed(){
        // Back first clears a non-blank search; whitespace-only text counts as empty and leaves
        // the screen.
        String s = searchBox.getText().toString().trim();
        if (s.length() > 0)
            searchBox.setText("");
        else{
            if (isDirectOpen())
                EasyECGActivity.doOpen(this);
            else
                setResult(RESULT_CANCELED);

            finish();
        }
    }

    /**
     * Runs one send action, optionally after the receivers dialog; id is the menu item that
     * started it and chooses in sendExams which exams go out.
     */
    private class SendExamineHelper implements OnOKCancelClick{
        private ReceiversDialog receiversCfg = null;
        private int id = 0;

        SendExamineHelper(int _id){
            id = _id;
        }

        public void send(){
            // If the setting asks for it, the user confirms receivers and may tick CITO first;
            // otherwise sending starts at once without CITO.
            if (ReceiversListSettings.isShowReceiversBeforeSend()) {
                receiversCfg = new ReceiversDialog(ExamListActivity.this);
                receiversCfg.setSendDialogVisible(false);
                receiversCfg.setSendCITOVisible(true);
                receiversCfg.setListModifiersVisible(false);
                receiversCfg.show();
                // The dialog's answer arrives later through OKCancelClicked.
                receiversCfg.setOnClickListener(this);
            }
            else sendExams(id, false);
        }

        public void OKCancelClicked(boolean canceled) {
            if (canceled)
                return;

            // Stores the chosen receivers in settings, then sends with the dialog's CITO choice.
            ReceiversListSettings.setReceivers(receiversCfg.getReceivers());
            sendExams(id, receiversCfg.isSendCITOChecked());
        }

        public void OKOtherClicked(int actionCode, Object param){

        }
    }

    private void onExamSend() {
        new SendExamineHelper(R.id.menu_exam_list_send).send();
    }

    /**
     * Not-sent and failed ids start batch sends; any other id sends the checked rows.
     */
    private void sendExams(int id, boolean sendCITOChecked) {
        if (id == R.id.menu_exam_list_send_not_sent)
            sendExamNotSent(sendCITOChecked);
        else if (id == R.id.menu_exam_list_send_error_sent)
            sendExamsErrorSent(sendCITOChecked);
        else {
            // Each exam is read from the database, optionally given the CITO property, and passed
            // to a new Sender.
            long[] ids = Common.getCheckedItemIds(lv);
            for (long l : ids) {
                McExamine e = Database.readExam(this, l);
                Sender s = new Sender(this);
                if (sendCITOChecked)
                    e.setProperty(McExamine.PROP_CITO, 1);
                s.sendExamine(e, this, false, null);
            }
        }
    }

    private void onExamSendErrorSent() {
        new SendExamineHelper(R.id.menu_exam_list_send_error_sent).send();
    }

    private void sendExamsErrorSent(boolean sendCITOChecked){
        // Resends every exam whose newest request failed, in ascending id order as the map is a
        // TreeMap; the map is not rebuilt after sending.
        for (Long l : requestsError.keySet()){
            McExamine e = Database.readExam(this, l);
            Sender s = new Sender(this);
            if (sendCITOChecked)
                e.setProperty(McExamine.PROP_CITO, 1);
            s.sendExamine(e, this, false, null);
        }
    }



    private void onExamSendNotSent() {
        new SendExamineHelper(R.id.menu_exam_list_send_not_sent).send();
    }

    /**
     * Collects the ids of all rows in the current list, which may be search-filtered, that have
     * neither a done nor a failed request, and then sends each.
     */
    private void sendExamNotSent(boolean sendCITOChecked) {
        ListAdapter adapter = lv.getAdapter();
        ArrayList<Long> ids = new ArrayList<>();

        for (int i = 0; i < adapter.getCount(); i++) {
            long l = adapter.getItemId(i);
            if (!requestsError.containsKey(l) && !requestsDone.containsKey(l))
                ids.add(l);
        }

        for (long l : ids) {
            McExamine e = Database.readExam(this, l);
            Sender s = new Sender(this);
            if (sendCITOChecked)
                e.setProperty(McExamine.PROP_CITO, 1);
            s.sendExamine(e, this, false, null);
        }
    }

    /**
     * Direct mode opens only the last checked id, while result mode returns every checked id;
     * nothing happens when no row is checked.
     */
    private void onExamOpen() {
        long[] ids = Common.getCheckedItemIds(lv);
        // Zero or a non-positive last id means there is nothing to open.
        long lastID = 0;
        if (ids.length > 0)
            lastID = ids[ids.length - 1];
        if (lastID > 0) {
            if (isDirectOpen()){
                Intent intent = new Intent(this, NativeDisplayerActivity.class);
                intent.putExtra(NativeDisplayerActivity.RUN_MODE, NativeDisplayerActivity.RUN_MODE_OPEN_EXAM);
                intent.putExtra(NativeDisplayerActivity.RUN_MODE_EXAMINE_ID, lastID);
                startActivity(intent);
            }
            else {
                Intent returnIntent = new Intent();
                returnIntent.putExtra(SELECTED_EXAMS, ids);
                setResult(RESULT_OK, returnIntent);
            }
            finish();
        }
    }

    /**
     * A missing intent or extra counts as result mode.
     */
    private boolean isDirectOpen(){
        Intent intent = this.getIntent();
        return (intent != null) && intent.getBooleanExtra(DIRECT_OPEN_EXAM, false);

    }

    /**
     * The activity's managed dialog builds the confirmation once in onCreateDialog and then reuses
     * it.
     */
    private void onExamDelete() {
        showDialog(EXAM_LIST_DELETE);
    }

    protected Dialog onCreateDialog(int id) {
        AlertDialog dlgView = null;
        switch (id) {
            case EXAM_LIST_DELETE:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.sure_delete);

                builder.setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss());

                builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    // Checked ids are read when Yes is pressed, so the reused dialog acts on the
                    // current selection.
                    long[] ids = Common.getCheckedItemIds(lv);
                    for (long l : ids) {
                        Common.deleteExam(ExamListActivity.this, l);
                    }
                    dialog.dismiss();
                    // Requery reloads the list without the deleted rows.
                    cursor.requery();
                });

                dlgView = builder.create();
                break;
        }

        // Any other id returns null.
        return (dlgView);
    }

    /**
     * Open, delete, send and the floating button need at least one checked row; the failed-send
     * item needs at least one failed exam.
     */
    private void updateControls() {
        if (menu != null) {
            long[] ids = Common.getCheckedItemIds(lv);
            boolean isPatSelected = false;
            if ((ids != null) && (ids.length > 0))
                isPatSelected = true;
            menu.findItem(R.id.menu_exam_list_open).setEnabled(isPatSelected);
            fabActionButton.setEnabled(isPatSelected);

            // Send stays hidden while sending is off, matching onCreateOptionsMenu.
            if (!ControlPanelSettings.isSendOn())
                menu.findItem(R.id.menu_exam_list_send).setVisible(false);
            else
                menu.findItem(R.id.menu_exam_list_send).setEnabled(isPatSelected);

            menu.findItem(R.id.menu_exam_list_delete).setEnabled(isPatSelected);
            menu.findItem(R.id.menu_exam_list_send_error_sent).setEnabled(requestsError.size() > 0);
        }
    }

    @Override
    public void onClick(View view) {
        onExamOpen();
    }

    private class ExamListItemClick implements android.widget.AdapterView.OnItemClickListener, android.widget.AdapterView.OnItemLongClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // the list has already toggled the item, keep the checkbox in sync with it
            boolean isSel = lv.isItemChecked(position);
            lv.setItemChecked(position, isSel);
            CheckedTextView cb = view
                    .findViewById(R.id.list_checkBox);
            updateControls();
            cb.setChecked(isSel);
        }

        @Override
        public boolean onItemLongClick(android.widget.AdapterView<?> parent, View v, int position, long id) {
            onExamOpen();
            return true;
        }
    }

    /**
     * Fills each row's views from the current cursor row; it returns false for views it does not
     * handle, which leaves them to the default binding.
     */
    private class ExamListBinder implements SimpleCursorAdapter.ViewBinder {
        @Override
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
            int viewId = view.getId();
            if (viewId == R.id.list_checkBox) {
                CheckedTextView tv = (CheckedTextView) view;
                // Tapping the checkbox toggles the row through the list, using the position in the
                // tag because the view may have been reused for another row.
                tv.setOnClickListener(v -> {
                    int pos = (int) v.getTag();

                    boolean isSel = !lv.isItemChecked(pos);
                    lv.setItemChecked(pos, isSel);
                    updateControls();
                });
                // The tag is reset on every bind so that a reused view points at its new position.
                tv.setTag(cursor.getPosition());
                tv.setChecked(lv.isItemChecked(cursor.getPosition()));
                long examID = cursor.getLong(colIDIndex);
                // Icon shows the exam's latest send result: failed, sent, or none.
                if (requestsError.containsKey(examID))
                    tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.send_error, 0, 0, 0);
                else if (requestsDone.containsKey(examID))
                    tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sent, 0, 0, 0);
                else
                    tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                return true;
            }

            if (view.getId() == R.id.pat_list_name) {
                McPatient p = new McPatient();
                // The patient name is read from the joined patient columns of the same row.
                Database.readPatientFromCursor(getApplicationContext(), cursor, p);
                ((TextView)view).setText(p.getFullName());
                return true;
            }

            if (view.getId() == R.id.pat_list_code) {
                McExamine e = new McExamine();
                Long d = cursor.getLong(colDateIndex);
                e.setID(cursor.getLong(colIDIndex));
                McPatient p = new McPatient();
                Database.readPatientFromCursor(getApplicationContext(), cursor, p);
                String dur = getDurationStr(ExamListActivity.this, cursor.getInt(colDurationIndex));
                // Example: code A1, number 3 and 75 seconds give "A1, N3, " plus the one-minute
                // and fifteen-second parts, and the recorded date is put in front.
                String tvDateCaption = p.getCode() + ", " + "N" + cursor.getInt(colNumberIndex) + (dur.length() == 0 ? "" : ", " + dur);
                e.setRecordedDateAsMS(d);
                tvDateCaption = e.getRecordedDateAsString() + ", " + tvDateCaption;
                ((TextView)view).setText(tvDateCaption);
                long[] ids = Common.getCheckedItemIds(lv);
                for (long l : ids) {
                    if (l == e.getID()) {
                        updateControls();
                        return true;
                    }
                }
                // Runs on every bind, so the menu state follows reloads and searches.
                updateControls();
                return true;
            }
            return false;
        }

        /**
         * Splits seconds into hours, minutes and seconds, drops the zero parts and joins the rest
         * with single spaces, each number followed by its unit string; 3725 gives 1 hour, 2
         * minutes, 5 seconds, 3600 gives hours only, and 0 gives an empty string, which the
         * caption then leaves out.
         */
        private String getDurationStr(Context context, int seconds){
            int hour = seconds / 3600;
            int min = (seconds % 3600) / 60;
            int sec = seconds % 60;
            String hours = null;
            String minutes = null;
            String secondes = null;
            if (hour > 0)
                hours = hour + context.getResources().getString(ru.jalberen.ECG.R.string.hour);
            if (min > 0)
                minutes = min + context.getResources().getString(ru.jalberen.ECG.R.string.minute);
            if (sec > 0)
                secondes = sec + context.getResources().getString(ru.jalberen.ECG.R.string.second);

            String res = "";
            res += hours != null ? hours : "";
            // A separator is added only after an earlier part, so 65 seconds yields minutes and
            // seconds with no leading space.
            String sep = hours != null ? " " : "";
            if (minutes != null) {
                res += sep + minutes;
                sep = " ";
            }
            if (secondes != null)
                res += sep + secondes;

            return res;
        }
    }

    /**
     * Re-queries the provider on each text change, so the list shows only exams whose patient
     * matches the typed prefix.
     */
    private final class ExamSearchWatcher implements TextWatcher{
        private final EditText searchBox;
        private ExamSearchWatcher(EditText _searchBox){
            searchBox = _searchBox;
        }

        /**
         * Builds three prefix patterns (as typed, lower case and first letter upper case), so
         * "ivan" gives "ivan%", "ivan%" and "Ivan%"; the twelve arguments repeat these in groups
         * of three for last, first and middle name and code, in the order the four conditions are
         * joined.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String searchText = searchBox.getText().toString().trim();
            String searchTextLC = searchText.toLowerCase();
            int len = searchText.length();
            String searchTextCap = searchText;
            if (len > 0){
                searchTextCap = searchText.substring(0, 1).toUpperCase() + (len > 1 ? searchText.substring(1, len) : "");
            }
            // Closes the old cursor before the new query replaces it.
            cursor.close();
            // Empty text queries with no filter, which brings back the full list.
            cursor = getContentResolver().query(DBMetaData.ExamProviderMetaData.CONTENT_LIST_URI, projection, len > 0 ? Database.getWhere4Field("s_lname") + " or " + Database.getWhere4Field("s_fname") + " or " + Database.getWhere4Field("s_mname") + " or " + Database.getWhere4Field("s_code") : null, len > 0 ? new String[] {searchText + "%", searchTextLC + "%", searchTextCap + "%", searchText + "%", searchTextLC + "%", searchTextCap + "%", searchText + "%", searchTextLC + "%", searchTextCap + "%", searchText + "%", searchTextLC + "%", searchTextCap + "%" } : null, "d_datetime DESC");
            // The adapter and the cursor field now hold the same cursor, so the delete handler's
            // requery refreshes the list on screen.
            adapter.changeCursor(cursor);
            updateControls();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void afterTextChanged(Editable s) {

        }
    }
}
