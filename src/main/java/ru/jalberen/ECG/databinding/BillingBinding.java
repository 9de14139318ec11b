/*
 * Gives typed access to the billing layout: a scroll area, a wait image, seven device purchase
 * buttons and a send button, all under a FrameLayout root. inflate builds the tree detached,
 * optionally attaches it to a parent, and passes it to bind, which fetches each of the ten
 * children by id and returns a holder only when every one exists. Fields are final, so a binding
 * always refers to the views found when it was built.
 */
package ru.jalberen.ECG.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalberen.ECG.R;

public final class BillingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ScrollView billingScreenMain;

  @NonNull
  public final ImageView billingScreenWait;

  @NonNull
  public final Button buyDeviceAltonButton;

  @NonNull
  public final Button buyDeviceAtesUsbButton;

  @NonNull
  public final Button buyDeviceAudioButton;

  @NonNull
  public final Button buyDeviceAxionButton;

  @NonNull
  public final Button buyDeviceBluetoothButton;

  @NonNull
  public final Button buyDeviceMictoButton;

  @NonNull
  public final Button buyDevicePs8exButton;

  @NonNull
  public final Button buySendButton;

  /**
   * The constructor is private, so instances come only from bind, which passes only views it has
   * found.
   */
  private BillingBinding(@NonNull FrameLayout rootView, @NonNull ScrollView billingScreenMain,
      @NonNull ImageView billingScreenWait, @NonNull Button buyDeviceAltonButton,
      @NonNull Button buyDeviceAtesUsbButton, @NonNull Button buyDeviceAudioButton,
      @NonNull Button buyDeviceAxionButton, @NonNull Button buyDeviceBluetoothButton,
      @NonNull Button buyDeviceMictoButton, @NonNull Button buyDevicePs8exButton,
      @NonNull Button buySendButton) {
    this.rootView = rootView;
    this.billingScreenMain = billingScreenMain;
    this.billingScreenWait = billingScreenWait;
    this.buyDeviceAltonButton = buyDeviceAltonButton;
    this.buyDeviceAtesUsbButton = buyDeviceAtesUsbButton;
    this.buyDeviceAudioButton = buyDeviceAudioButton;
    this.buyDeviceAxionButton = buyDeviceAxionButton;
    this.buyDeviceBluetoothButton = buyDeviceBluetoothButton;
    this.buyDeviceMictoButton = buyDeviceMictoButton;
    this.buyDevicePs8exButton = buyDevicePs8exButton;
    this.buySendButton = buySendButton;
  }

  /**
   * Returns the FrameLayout root, narrowing the View type declared by ViewBinding.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BillingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BillingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is attached by hand after inflating detached, so parent must be non-null whenever
    // attachToParent is true; with attachToParent false the parent is only passed to the inflater.
    View root = inflater.inflate(R.layout.billing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BillingBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id set.
    int id;
    // Ten lookups run in field order; the first null breaks out with id still set to that view, so
    // one message names one missing view even if several are absent. Example: with every device
    // button present but buy_send_button missing, id is R.id.buy_send_button after nine successful
    // lookups.
    missingId: {
      id = R.id.billing_screen_main;
      ScrollView billingScreenMain = ViewBindings.findChildViewById(rootView, id);
      if (billingScreenMain == null) {
        break missingId;
      }

      id = R.id.billing_screen_wait;
      ImageView billingScreenWait = ViewBindings.findChildViewById(rootView, id);
      if (billingScreenWait == null) {
        break missingId;
      }

      id = R.id.buy_device_alton_button;
      Button buyDeviceAltonButton = ViewBindings.findChildViewById(rootView, id);
      if (buyDeviceAltonButton == null) {
        break missingId;
      }

      id = R.id.buy_device_ates_usb_button;
      Button buyDeviceAtesUsbButton = ViewBindings.findChildViewById(rootView, id);
      if (buyDeviceAtesUsbButton == null) {
        break missingId;
      }

      id = R.id.buy_device_audio_button;
      Button buyDeviceAudioButton = ViewBindings.findChildViewById(rootView, id);
      if (buyDeviceAudioButton == null) {
        break missingId;
      }

      id = R.id.buy_device_axion_button;
      Button buyDeviceAxionButton = ViewBindings.findChildViewById(rootView, id);
      if (buyDeviceAxionButton == null) {
        break missingId;
      }

      id = R.id.buy_device_bluetooth_button;
      Button buyDeviceBluetoothButton = ViewBindings.findChildViewById(rootView, id);
      if (buyDeviceBluetoothButton == null) {
        break missingId;
      }

      id = R.id.buy_device_micto_button;
      Button buyDeviceMictoButton = ViewBindings.findChildViewById(rootView, id);
      if (buyDeviceMictoButton == null) {
        break missingId;
      }

      id = R.id.buy_device_ps8ex_button;
      Button buyDevicePs8exButton = ViewBindings.findChildViewById(rootView, id);
      if (buyDevicePs8exButton == null) {
        break missingId;
      }

      id = R.id.buy_send_button;
      Button buySendButton = ViewBindings.findChildViewById(rootView, id);
      if (buySendButton == null) {
        break missingId;
      }

      // The root is cast to FrameLayout; any other root type throws ClassCastException even when
      // all ten children were found.
      return new BillingBinding((FrameLayout) rootView, billingScreenMain, billingScreenWait,
          buyDeviceAltonButton, buyDeviceAtesUsbButton, buyDeviceAudioButton, buyDeviceAxionButton,
          buyDeviceBluetoothButton, buyDeviceMictoButton, buyDevicePs8exButton, buySendButton);
    }
    // Only reached via a break; getResourceName converts the saved numeric id into its resource
    // name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
