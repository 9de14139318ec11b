/*
 * Builds the dialog for managing receivers: the list from ReceiversListSettings, wrapped in
 * Receivers, is shown in a single-choice ListView through ReceiverAdapter, and the insert, edit
 * and delete buttons change that in-memory list. Selection lives in two places, the Receivers
 * selected flag and the ListView checked row, so each change updates both and then calls
 * notifyDataSetChanged. Insert and edit open an Inputbox2 through EditInput, whose OK handler
 * writes the fields back into a Receiver. The dialog's own OK and Cancel only notify the
 * OnOKCancelClick listener; reading the result through getReceivers is left to the caller.
 */
package ru.jalberen.settings.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import ru.jalberen.ECG.R;
import ru.jalberen.db.ui.OnOKCancelClick;
import ru.jalberen.settings.Receiver;
import ru.jalberen.settings.Receivers;
import ru.jalberen.settings.ReceiversListSettings;
import ru.jalberen.settings.SendSettings;
import ru.jalberen.ui.Inputbox2;

public class ReceiversDialog extends AlertDialog.Builder
        implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener, View.OnClickListener {

    private final Activity context;
    private OnOKCancelClick onClickListener = null;
    private CheckBox sendDialog;
    private CheckBox sendCITO;
    private Button edit_btn, insert_btn, delete_btn;
    private ListView lv;
    private ReceiverAdapter mAdapter;
    private Receivers receivers;
    private View view;

    public ReceiversDialog(Context context) {
        super(context);

        // The cast is unchecked, so any Context that is not an Activity throws ClassCastException
        // here.
        this.context = (Activity) context;
        receivers = new Receivers(ReceiversListSettings.getReceivers());
        mAdapter = new ReceiverAdapter();

        LayoutInflater li = this.context.getLayoutInflater();
        view = li.inflate(R.layout.receivers_layout, null);

        edit_btn = view.findViewById(R.id.receivers_edit);
        edit_btn.setOnClickListener(this);
        insert_btn = view.findViewById(R.id.receivers_insert);
        insert_btn.setOnClickListener(this);
        delete_btn = view.findViewById(R.id.receivers_delete);
        delete_btn.setOnClickListener(this);
        sendDialog = view.findViewById(R.id.receivers_send_dialog);
        sendDialog.setChecked(ReceiversListSettings.isShowReceiversBeforeSend());
        sendCITO = view.findViewById(R.id.receivers_send_cito);
        // CITO always starts unchecked, unlike the send-dialog box, which is read from settings.
        sendCITO.setChecked(false);
        lv = view.findViewById(android.R.id.list);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setAdapter(mAdapter);
        // With a negative index no row is checked at start.
        int idx = receivers.getSelectedIndex();
        if (idx >= 0) {
            lv.setItemChecked(idx, true);
            lv.smoothScrollToPosition(idx);    // установить на активный
        }
        lv.setOnItemClickListener(this);

        setView(view);
        setNegativeButton(android.R.string.cancel, this);
        setPositiveButton(R.string.ok, this);
        setTitle(R.string.pref_receivers_screen_title);
    }
    /**
     * The listener gets OKCancelClicked(false) on OK and OKCancelClicked(true) on cancel.
     */
    public void setOnClickListener(OnOKCancelClick onOKOtherClickListener) {
        onClickListener = onOKOtherClickListener;
    }
    public boolean isSendDialogChecked() {
        return sendDialog.isChecked();
    }
    public void setSendDialogChecked(boolean checked) {
        sendDialog.setChecked(checked);
    }
    public boolean isSendDialogVisible() {
        return sendDialog.getVisibility() == View.VISIBLE;
    }
    public void setSendDialogVisible(boolean visible) {
        sendDialog.setVisibility(visible? View.VISIBLE : View.GONE);
    }
    public boolean isSendCITOChecked() {
        return sendCITO.isChecked();
    }
    public void setSendCITOChecked(boolean checked) {
        sendCITO.setChecked(checked);
    }
    public boolean isSendCITOVisible() {
        return sendCITO.getVisibility() == View.VISIBLE;
    }
    public void setSendCITOVisible(boolean visible) {
        sendCITO.setVisibility(visible? View.VISIBLE : View.GONE);
    }
    public Receivers getReceivers() {
        return receivers;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // OK dismisses only when onOkClicked returns true; any value that is neither positive nor
        // neutral, including the negative button, counts as cancel.
        if(which == DialogInterface.BUTTON_POSITIVE) {
            if(onOkClicked(dialog)) {
                if (onClickListener != null)
                    onClickListener.OKCancelClicked(false);
                dialog.dismiss();
            }
        } else if(which == DialogInterface.BUTTON_NEUTRAL) {
            onNeutralClicked(dialog);
        } else {
            onCancelClicked(dialog);
        }
    }

    public void onCancelClicked(DialogInterface dialog) {
        if(onClickListener != null)
            onClickListener.OKCancelClicked(true);
        dialog.dismiss();
    }
    public void onNeutralClicked(DialogInterface dialog) {
        if(onClickListener != null)
            onClickListener.OKOtherClicked(DialogInterface.BUTTON_NEUTRAL, this);
        dialog.dismiss();
    }
    /**
     * Hook deciding whether OK may close the dialog; here it always allows it.
     */
    public boolean onOkClicked(DialogInterface dialog) {
        return true;
    }
    @Override
    public void onClick(View v) {
        // Edit and delete act on the first checked position and do nothing when no row is checked.
        if (v == edit_btn) {
            if (lv.getCheckedItemPositions().size() > 0) {  // выбрана хотя бы одна строка
                new EditInput(false).show();
            }
        } else if (v == delete_btn) {
            SparseBooleanArray items = lv.getCheckedItemPositions();
            if (items.size() <= 0)
                return;
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setMessage(R.string.sure_delete);
            alert.setNegativeButton(android.R.string.no, (dialog1, which) ->
                    dialog1.dismiss());
            alert.setPositiveButton(android.R.string.yes,  (dialog1, which) -> {
                        // After the first checked row is removed, selection stays at the same
                        // index, or moves to the new last row when the last one was removed:
                        // deleting index 2 of 3 rows selects index 1. When the list becomes empty,
                        // choices are cleared and the handler returns before the explicit dismiss.
                        if (items.size() > 0) {
                            int sel_pos = items.keyAt(0);
                            receivers.remove(sel_pos);
                            mAdapter.notifyDataSetChanged();
                            if (receivers.size() == 0) {
                                lv.clearChoices();
                                return;
                            } else {
                                if (sel_pos >= receivers.size())
                                    sel_pos = receivers.size() - 1;
                                receivers.select(sel_pos);
                                lv.setItemChecked(sel_pos, true);
                                lv.smoothScrollToPosition(sel_pos);
                            }
                        }
                        dialog1.dismiss();
                    });
            alert.show();
        } else if (v == insert_btn) {
            new EditInput(true).show();
        }
    }
    public void setListModifiersVisible(boolean visible) {
        // A layout without receivers_tbl is ignored.
        View tbl = view.findViewById(R.id.receivers_tbl);
        if (tbl != null)
            tbl.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In single-choice mode the ListView has already updated the check before this runs; only
        // a checked row becomes the selected receiver.
        boolean isChecked = lv.isItemChecked(position);
        lv.setItemChecked(position, isChecked);
        if (isChecked) {
            receivers.select(position);
            mAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Rows come straight from receivers by position, and the position is also the item id, so ids
     * shift after a delete.
     */
    private class ReceiverAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return receivers.size();
        }
        @Override
        public Object getItem(int position) {
            return receivers.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // A new row view is inflated only when no recycled one is offered.
                LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.receivers_item, null);
            }
            Receiver rcv = receivers.get(position);
            TextView tv = view.findViewById(R.id.rcv_text1);
            tv.setText(rcv.getName());

            RadioButton rb = view.findViewById(R.id.rcv_checkbox);
            rb.setChecked(rcv.isSelected());
            // The position is kept in the tag, and the listener is set again on each bind, so a
            // recycled row selects the receiver it now shows and checks it in the list too.
            rb.setTag(position);
            rb.setOnClickListener((View v) -> {
                receivers.select((Integer) v.getTag());
                lv.setItemChecked((Integer) v.getTag(), true);
                notifyDataSetChanged();
            });
            return view;
        }
    }
    /**
     * Drives one Inputbox2 edit. In insert mode a new Receiver of the current export type is
     * offered and the type buttons are enabled; in edit mode the first checked receiver is loaded
     * and its type is fixed. inited keeps onCheckedChanged from reacting to the type checks that
     * show sets itself.
     */
    private class EditInput implements OnOKCancelClick, RadioGroup.OnCheckedChangeListener {
        private Inputbox2 inpEdit = null;
        private boolean insert_mode;
        private boolean inited = false;
        private int editReceiverType;
        public EditInput(boolean insert) {
            insert_mode = insert;
        }
        public void show() {
            inited = false;
            Receiver rcv;
            if (insert_mode) {
                int i = SendSettings.getExportType();
                rcv = new Receiver(i);
            } else {
                SparseBooleanArray items = lv.getCheckedItemPositions();
                rcv = receivers.get(items.keyAt(0));
            }
            editReceiverType = rcv.getType();
            inpEdit = new Inputbox2(context, rcv.getName(), rcv.getValue(),
                    context.getResources().getString(R.string.receiver_screen_title), this);
            // A field with an empty title takes its title from a freshly built Receiver with the
            // same type, name, value and selection.
            for(int i = 0 ; i < rcv.count() ; i++) {
                    String label = rcv.getTitle(i);
                    if(label.isEmpty()) {
                        Receiver r1 = new Receiver(rcv.getType(), rcv.getName(), rcv.getValue(), rcv.isSelected());
                        label = r1.getTitle(i);
                    }
                    inpEdit.setLabel(i, label);
                    inpEdit.setValue(i, rcv.getValue(i),
                            i == rcv.getPasswordIndex());
            }
            inpEdit.setTypesVisibility(true);
            inpEdit.setTypesEnabled(insert_mode);
            inpEdit.setOnTypesClickListener(this);

            String[] item_export_type_entries = context.getResources().getStringArray(R.array.pref_export_type_entries);
            // Five type slots are handled; slots past the number of export type entries are
            // hidden.
            for (int i = 0; i < 5; i++) {
                inpEdit.setTypeVisibility(i, i < item_export_type_entries.length);
                inpEdit.setTypeEnabled(i, insert_mode);
            }
            for (int i = 0; i < item_export_type_entries.length; i++) {
                inpEdit.setTypeLabel(i, item_export_type_entries[i]);
            }

            String[] values = context.getResources().getStringArray(R.array.pref_export_type_values);
            // The receiver type indexes pref_export_type_values, and the parsed value picks the
            // checked slot: if values[1] is "2", a type-1 receiver checks slot 2.
            int send_as = Integer.parseInt(values[rcv.getType()]);
            for(int i = 0 ; i < 5 ; i++) {
                inpEdit.setTypeChecked(i, i == send_as);
            }
            inpEdit.show();
            // Set only after show, so the checks made during setup are not taken as user choices.
            inited = true;
        }

        @Override
        public void OKCancelClicked(boolean isCancel){
            if(isCancel)
                return;
            int sel_pos = 0;
            Receiver rcv;
            if(insert_mode) {
                rcv = new Receiver(editReceiverType, inpEdit.getValue(0),
                        inpEdit.getValue(1), true);
                readFromControl(rcv);
            } else {
                SparseBooleanArray items = lv.getCheckedItemPositions();
                // If the check was lost while the input was open, the edit is dropped.
                if (items.size() <= 0)
                    return;
                sel_pos = items.keyAt(0);
                rcv = receivers.get(sel_pos);
                readFromControl(rcv);
            }
            Receivers.correctReceiver(rcv);

            if(insert_mode) {
                receivers.add(rcv);
                receivers.select(receivers.size() - 1);
                sel_pos = receivers.size() - 1;
            } else
                receivers.set(sel_pos, rcv);
            mAdapter.notifyDataSetChanged();
            // Checks whichever index Receivers reports as selected, which after an insert is the
            // new last row.
            lv.setItemChecked(receivers.getSelectedIndex(), true);
            lv.smoothScrollToPosition(sel_pos);    // установить на активный
        }
        private void readFromControl(Receiver rcv) {
            // The field count of rcv's type decides how many inputs are read.
            for (int i = 0 ; i < rcv.count(); i++) {
                rcv.setValue(i, inpEdit.getValue(i));
            }
        }
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            // Reacts only to user type changes in insert mode: the radio id maps to a slot, the
            // slot's export value becomes the new type, and a Receiver of that type is rebuilt
            // from the current inputs so rows are shown, labelled and filled for its fields.
            if(insert_mode && inited && i != -1) {
                int val = inpEdit.getTypeButtonIndex(i);
                // -1 means the id matched no type slot.
                if(val == -1)
                    return;
                readFromControl(new Receiver(editReceiverType, inpEdit.getValue(0),
                        inpEdit.getValue(1), true));
                String[] values = context.getResources().getStringArray(R.array.pref_export_type_values);
                int send_as = Integer.parseInt(values[val]);
                Receiver rcv = new Receiver(send_as, inpEdit.getValue(0),
                        inpEdit.getValue(1), true);
                readFromControl(rcv);
                for(int j = 0 ; j < 5 ; j++) {
                    inpEdit.setRowVisibility(j, j < rcv.count());
                }
                for(int j = 0 ; j < rcv.count() ; j++) {
                    String label = rcv.getTitle(j);
                    if(label.isEmpty()) {
                        Receiver r1 = new Receiver(rcv.getType(), rcv.getName(), rcv.getValue(), rcv.isSelected());
                        label = r1.getTitle(j);
                    }
                    inpEdit.setLabel(j, label);
                    inpEdit.setValue(j, rcv.getValue(j),
                            j == rcv.getPasswordIndex());
                }
                // Kept so that OK creates the receiver with the type chosen last.
                editReceiverType = rcv.getType();
            }
        }
        @Override
        public void OKOtherClicked(int which, Object receiver) {     // do nothing
        }
    };
}
