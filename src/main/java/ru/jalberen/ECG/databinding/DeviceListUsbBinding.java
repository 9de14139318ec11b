/*
 * Wraps the device_list_usb layout: a LinearLayout with a close button, a scan button, two list
 * views and their titles. Inflation always ends in bind, which checks six children in a fixed
 * order and throws on the first one absent. It uses the same button_close ID as the device_list
 * binding, with separate IDs for the remaining views.
 */
package ru.jalberen.ECG.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalberen.ECG.R;

public final class DeviceListUsbBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonClose;

  @NonNull
  public final Button buttonScanUsb;

  @NonNull
  public final ListView newUsbDevices;

  @NonNull
  public final ListView pairedUsbDevices;

  @NonNull
  public final TextView titleNewUsbDevices;

  @NonNull
  public final TextView titlePairedUsbDevices;

  private DeviceListUsbBinding(@NonNull LinearLayout rootView, @NonNull Button buttonClose,
      @NonNull Button buttonScanUsb, @NonNull ListView newUsbDevices,
      @NonNull ListView pairedUsbDevices, @NonNull TextView titleNewUsbDevices,
      @NonNull TextView titlePairedUsbDevices) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.buttonScanUsb = buttonScanUsb;
    this.newUsbDevices = newUsbDevices;
    this.pairedUsbDevices = pairedUsbDevices;
    this.titleNewUsbDevices = titleNewUsbDevices;
    this.titlePairedUsbDevices = titlePairedUsbDevices;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceListUsbBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceListUsbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout parameters during inflation; attaching is a separate step that
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.device_list_usb, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceListUsbBinding bind(@NonNull View rootView) {
    int id;
    // The order is button_close, button_scan_usb, new_usb_devices, paired_usb_devices,
    // title_new_usb_devices, title_paired_usb_devices. If, say, the close button is present but
    // the scan button is not, the break leaves id equal to R.id.button_scan_usb and that name
    // appears in the message.
    missingId: {
      id = R.id.button_close;
      Button buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.button_scan_usb;
      Button buttonScanUsb = ViewBindings.findChildViewById(rootView, id);
      if (buttonScanUsb == null) {
        break missingId;
      }

      id = R.id.new_usb_devices;
      ListView newUsbDevices = ViewBindings.findChildViewById(rootView, id);
      if (newUsbDevices == null) {
        break missingId;
      }

      id = R.id.paired_usb_devices;
      ListView pairedUsbDevices = ViewBindings.findChildViewById(rootView, id);
      if (pairedUsbDevices == null) {
        break missingId;
      }

      id = R.id.title_new_usb_devices;
      TextView titleNewUsbDevices = ViewBindings.findChildViewById(rootView, id);
      if (titleNewUsbDevices == null) {
        break missingId;
      }

      id = R.id.title_paired_usb_devices;
      TextView titlePairedUsbDevices = ViewBindings.findChildViewById(rootView, id);
      if (titlePairedUsbDevices == null) {
        break missingId;
      }

      // Only reached once every lookup has found its view; the unchecked root cast fails with
      // ClassCastException for a non-LinearLayout root.
      return new DeviceListUsbBinding((LinearLayout) rootView, buttonClose, buttonScanUsb,
          newUsbDevices, pairedUsbDevices, titleNewUsbDevices, titlePairedUsbDevices);
    }
    // The ID stored before the failed search becomes a readable resource name, so the exception
    // points at the exact missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
