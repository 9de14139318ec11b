/*
 * Binds the login_dialog layout, whose root is an androidx GridLayout. It keeps two buttons, a
 * LinearLayout, three radio buttons with their radio group, three edit texts and two text views.
 * inflate builds the tree from R.layout.login_dialog and hands it to bind, which finds each of the
 * 12 child views by id and stops at the first missing one. The binding holds only these view
 * references and adds no logic of its own.
 */
package ru.jalberen.ECG.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.gridlayout.widget.GridLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalberen.ECG.R;

public final class LoginDialogBinding implements ViewBinding {
  /**
   * Typed as the androidx GridLayout, not android.widget.GridLayout. A layout using the platform
   * class would fail the cast in bind.
   */
  @NonNull
  private final GridLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final LinearLayout linearLayout1;

  @NonNull
  public final TextView prefServerNameLabel;

  /**
   * The three protocol radio buttons are bound individually as well as through their group.
   * Callers can check or set a button directly, or read the group's checked id.
   */
  @NonNull
  public final RadioButton prefServerProtocolTypeHttp;

  @NonNull
  public final RadioButton prefServerProtocolTypeLan;

  @NonNull
  public final RadioButton prefServerProtocolTypeMail;

  @NonNull
  public final RadioGroup prefServerProtocolTypes;

  /**
   * The password, serial hint and username fields are plain EditText references. Any input type or
   * masking comes from the layout, not from this class.
   */
  @NonNull
  public final EditText txtPassword;

  @NonNull
  public final EditText txtSerialHint;

  @NonNull
  public final TextView txtSerialHintText;

  @NonNull
  public final EditText txtUsername;

  private LoginDialogBinding(@NonNull GridLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnLogin, @NonNull LinearLayout linearLayout1,
      @NonNull TextView prefServerNameLabel, @NonNull RadioButton prefServerProtocolTypeHttp,
      @NonNull RadioButton prefServerProtocolTypeLan,
      @NonNull RadioButton prefServerProtocolTypeMail,
      @NonNull RadioGroup prefServerProtocolTypes, @NonNull EditText txtPassword,
      @NonNull EditText txtSerialHint, @NonNull TextView txtSerialHintText,
      @NonNull EditText txtUsername) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnLogin = btnLogin;
    this.linearLayout1 = linearLayout1;
    this.prefServerNameLabel = prefServerNameLabel;
    this.prefServerProtocolTypeHttp = prefServerProtocolTypeHttp;
    this.prefServerProtocolTypeLan = prefServerProtocolTypeLan;
    this.prefServerProtocolTypeMail = prefServerProtocolTypeMail;
    this.prefServerProtocolTypes = prefServerProtocolTypes;
    this.txtPassword = txtPassword;
    this.txtSerialHint = txtSerialHint;
    this.txtSerialHintText = txtSerialHintText;
    this.txtUsername = txtUsername;
  }

  @Override
  @NonNull
  public GridLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the root detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here. addView below does so only when attachToParent is true,
    // and then the parent must not be null.
    View root = inflater.inflate(R.layout.login_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginDialogBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // Lookups follow the field order: the buttons, linearLayout1, the server label, the three
    // radio buttons, the group and then the text fields. With btnLogin absent, id is R.id.btnLogin
    // when the block ends, and nothing after it is searched.
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnLogin;
      Button btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.linearLayout1;
      LinearLayout linearLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout1 == null) {
        break missingId;
      }

      id = R.id.pref_server_name_label;
      TextView prefServerNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (prefServerNameLabel == null) {
        break missingId;
      }

      id = R.id.pref_server_protocol_type_http;
      RadioButton prefServerProtocolTypeHttp = ViewBindings.findChildViewById(rootView, id);
      if (prefServerProtocolTypeHttp == null) {
        break missingId;
      }

      id = R.id.pref_server_protocol_type_lan;
      RadioButton prefServerProtocolTypeLan = ViewBindings.findChildViewById(rootView, id);
      if (prefServerProtocolTypeLan == null) {
        break missingId;
      }

      id = R.id.pref_server_protocol_type_mail;
      RadioButton prefServerProtocolTypeMail = ViewBindings.findChildViewById(rootView, id);
      if (prefServerProtocolTypeMail == null) {
        break missingId;
      }

      // The group is checked after its three buttons, so a missing button is reported first.
      id = R.id.pref_server_protocol_types;
      RadioGroup prefServerProtocolTypes = ViewBindings.findChildViewById(rootView, id);
      if (prefServerProtocolTypes == null) {
        break missingId;
      }

      id = R.id.txtPassword;
      EditText txtPassword = ViewBindings.findChildViewById(rootView, id);
      if (txtPassword == null) {
        break missingId;
      }

      id = R.id.txtSerialHint;
      EditText txtSerialHint = ViewBindings.findChildViewById(rootView, id);
      if (txtSerialHint == null) {
        break missingId;
      }

      id = R.id.txtSerialHintText;
      TextView txtSerialHintText = ViewBindings.findChildViewById(rootView, id);
      if (txtSerialHintText == null) {
        break missingId;
      }

      id = R.id.txtUsername;
      EditText txtUsername = ViewBindings.findChildViewById(rootView, id);
      if (txtUsername == null) {
        break missingId;
      }

      // This line is reached only when all 12 lookups succeed. The GridLayout cast then throws
      // ClassCastException for a root of any other type.
      return new LoginDialogBinding((GridLayout) rootView, btnCancel, btnLogin, linearLayout1,
          prefServerNameLabel, prefServerProtocolTypeHttp, prefServerProtocolTypeLan,
          prefServerProtocolTypeMail, prefServerProtocolTypes, txtPassword, txtSerialHint,
          txtSerialHintText, txtUsername);
    }
    // The resource name carries the package and the id type, so the message identifies the view
    // without looking up a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
