/*
 * Binds the notification layout: a detail button, an image, and title, text and date labels inside
 * a content container, all under a RelativeLayout root. inflate builds the tree and passes it to
 * bind, which resolves six child ids in turn and takes the root itself as customNotification. The
 * first id that resolves to null aborts with a NullPointerException carrying its resource name, so
 * bind returns instances only with every reference set.
 */
package ru.jalberen.ECG.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalberen.ECG.R;

public final class NotificationBinding implements ViewBinding {
  /**
   * Same view object as customNotification.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button buttonDetail;

  @NonNull
  public final RelativeLayout customNotification;

  @NonNull
  public final LinearLayout notifiationContent;

  @NonNull
  public final ImageView notifiationImage;

  @NonNull
  public final TextView notificationDate;

  @NonNull
  public final TextView notificationText;

  @NonNull
  public final TextView notificationTitle;

  /**
   * Private so that only bind, after its null checks, can create an instance.
   */
  private NotificationBinding(@NonNull RelativeLayout rootView, @NonNull Button buttonDetail,
      @NonNull RelativeLayout customNotification, @NonNull LinearLayout notifiationContent,
      @NonNull ImageView notifiationImage, @NonNull TextView notificationDate,
      @NonNull TextView notificationText, @NonNull TextView notificationTitle) {
    this.rootView = rootView;
    this.buttonDetail = buttonDetail;
    this.customNotification = customNotification;
    this.notifiationContent = notifiationContent;
    this.notifiationImage = notifiationImage;
    this.notificationDate = notificationDate;
    this.notificationText = notificationText;
    this.notificationTitle = notificationTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root is neither attached nor given layout params from a container.
   */
  @NonNull
  public static NotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing attachToParent true requires a non-null parent, because addView is called on it after
   * inflation.
   */
  @NonNull
  public static NotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The order of checks decides which id is named when several are absent: buttonDetail is checked
   * first and notification_title last.
   */
  @NonNull
  public static NotificationBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id set.
    int id;
    missingId: {
      id = R.id.buttonDetail;
      Button buttonDetail = ViewBindings.findChildViewById(rootView, id);
      if (buttonDetail == null) {
        break missingId;
      }

      // Obtained by cast because findChildViewById looks only below the root; with a
      // non-RelativeLayout root this throws ClassCastException once buttonDetail is found, before
      // the remaining five lookups.
      RelativeLayout customNotification = (RelativeLayout) rootView;

      id = R.id.notifiation_content;
      LinearLayout notifiationContent = ViewBindings.findChildViewById(rootView, id);
      if (notifiationContent == null) {
        break missingId;
      }

      id = R.id.notifiation_image;
      ImageView notifiationImage = ViewBindings.findChildViewById(rootView, id);
      if (notifiationImage == null) {
        break missingId;
      }

      id = R.id.notification_date;
      TextView notificationDate = ViewBindings.findChildViewById(rootView, id);
      if (notificationDate == null) {
        break missingId;
      }

      id = R.id.notification_text;
      TextView notificationText = ViewBindings.findChildViewById(rootView, id);
      if (notificationText == null) {
        break missingId;
      }

      id = R.id.notification_title;
      TextView notificationTitle = ViewBindings.findChildViewById(rootView, id);
      if (notificationTitle == null) {
        break missingId;
      }

      return new NotificationBinding((RelativeLayout) rootView, buttonDetail, customNotification,
          notifiationContent, notifiationImage, notificationDate, notificationText,
          notificationTitle);
    }
    // The message names the id from the last lookup that ran, which is the one that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
