/*
 * Binds the receivers_layout layout, a LinearLayout root holding a list, three buttons, two check
 * boxes and an inner LinearLayout. Both inflate methods create the layout detached, add it to the
 * parent only when attachToParent is true, and pass its root to bind. bind looks the seven
 * children up in a fixed order. The first lookup that returns null ends the labelled block, and
 * its id is turned into a resource name for the NullPointerException.
 */
package ru.jalberen.ECG.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalberen.ECG.R;

public final class ReceiversLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found under the platform id android.R.id.list, not under an id of this app.
   */
  @NonNull
  public final ListView list;

  @NonNull
  public final Button receiversDelete;

  @NonNull
  public final Button receiversEdit;

  @NonNull
  public final Button receiversInsert;

  @NonNull
  public final CheckBox receiversSendCito;

  @NonNull
  public final CheckBox receiversSendDialog;

  @NonNull
  public final LinearLayout receiversTbl;

  private ReceiversLayoutBinding(@NonNull LinearLayout rootView, @NonNull ListView list,
      @NonNull Button receiversDelete, @NonNull Button receiversEdit,
      @NonNull Button receiversInsert, @NonNull CheckBox receiversSendCito,
      @NonNull CheckBox receiversSendDialog, @NonNull LinearLayout receiversTbl) {
    this.rootView = rootView;
    this.list = list;
    this.receiversDelete = receiversDelete;
    this.receiversEdit = receiversEdit;
    this.receiversInsert = receiversInsert;
    this.receiversSendCito = receiversSendCito;
    this.receiversSendDialog = receiversSendDialog;
    this.receiversTbl = receiversTbl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReceiversLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiversLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent false makes inflate return the layout root itself. A null parent with
    // attachToParent true would fail at addView.
    View root = inflater.inflate(R.layout.receivers_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReceiversLayoutBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the missing view. If several views
    // are missing, only the first in this order is reported.
    int id;
    missingId: {
      id = android.R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.receivers_delete;
      Button receiversDelete = ViewBindings.findChildViewById(rootView, id);
      if (receiversDelete == null) {
        break missingId;
      }

      id = R.id.receivers_edit;
      Button receiversEdit = ViewBindings.findChildViewById(rootView, id);
      if (receiversEdit == null) {
        break missingId;
      }

      id = R.id.receivers_insert;
      Button receiversInsert = ViewBindings.findChildViewById(rootView, id);
      if (receiversInsert == null) {
        break missingId;
      }

      id = R.id.receivers_send_cito;
      CheckBox receiversSendCito = ViewBindings.findChildViewById(rootView, id);
      if (receiversSendCito == null) {
        break missingId;
      }

      id = R.id.receivers_send_dialog;
      CheckBox receiversSendDialog = ViewBindings.findChildViewById(rootView, id);
      if (receiversSendDialog == null) {
        break missingId;
      }

      id = R.id.receivers_tbl;
      LinearLayout receiversTbl = ViewBindings.findChildViewById(rootView, id);
      if (receiversTbl == null) {
        break missingId;
      }

      // The root is cast without a check, so a root that is not a LinearLayout throws
      // ClassCastException even after all children were found.
      return new ReceiversLayoutBinding((LinearLayout) rootView, list, receiversDelete,
          receiversEdit, receiversInsert, receiversSendCito, receiversSendDialog, receiversTbl);
    }
    // getResourceName gives the full package:type/entry name. For example, a missing
    // receivers_delete yields a message ending in id/receivers_delete.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
