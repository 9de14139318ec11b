/*
 * Binds the views of the prompt_view layout, rooted at a TabHost, to typed final fields. bind
 * takes the root itself as tabhost and finds the other thirty-one views under it by id in a fixed
 * order. It throws a NullPointerException naming the first one absent. inflate always ends in
 * bind, so any instance a caller holds has all thirty-two public fields set, each pointing into
 * one inflated tree.
 */
package ru.jalberen.ECG.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalberen.ECG.R;

public final class PromptViewBinding implements ViewBinding {
    @NonNull
    private final TabHost rootView;

    /**
     * Sixteen TextViews named base_N1 and base_N2 for N from 1 to 8, each found separately in
     * bind. The code treats them as independent fields and does not tie them to the rowBase rows.
     */
    @NonNull
    public final TextView base11;

    @NonNull
    public final TextView base12;

    @NonNull
    public final TextView base21;

    @NonNull
    public final TextView base22;

    @NonNull
    public final TextView base31;

    @NonNull
    public final TextView base32;

    @NonNull
    public final TextView base41;

    @NonNull
    public final TextView base42;

    @NonNull
    public final TextView base51;

    @NonNull
    public final TextView base52;

    @NonNull
    public final TextView base61;

    @NonNull
    public final TextView base62;

    @NonNull
    public final TextView base71;

    @NonNull
    public final TextView base72;

    @NonNull
    public final TextView base81;

    @NonNull
    public final TextView base82;

    /**
     * Found by id like the other children, so it sits below the TabHost root rather than being the
     * root.
     */
    @NonNull
    public final ScrollView billingScreenMain;

    /**
     * promptTextview and promptTextviewHeader are looked up separately. bind checks
     * prompt_textview first, so if both are absent only prompt_textview is named.
     */
    @NonNull
    public final TextView promptTextview;

    @NonNull
    public final TextView promptTextviewHeader;

    /**
     * Each row field references a TableRow view only; which base_ views it contains is not checked
     * here.
     */
    @NonNull
    public final TableRow rowBase1;

    @NonNull
    public final TableRow rowBase2;

    @NonNull
    public final TableRow rowBase3;

    @NonNull
    public final TableRow rowBase4;

    @NonNull
    public final TableRow rowBase5;

    @NonNull
    public final TableRow rowBase6;

    @NonNull
    public final TableRow rowBase7;

    @NonNull
    public final TableRow rowBase8;

    /**
     * tab1 and tab2 are looked up by this app's ids, unlike tabs and tabcontent, which use
     * framework ids.
     */
    @NonNull
    public final LinearLayout tab1;

    @NonNull
    public final LinearLayout tab2;

    /**
     * Found by the framework id android.R.id.tabcontent, the id a TabHost looks up for the frame
     * that holds its tab content.
     */
    @NonNull
    public final FrameLayout tabcontent;

    /**
     * The same object as rootView; bind assigns both from one cast of the given view.
     */
    @NonNull
    public final TabHost tabhost;

    /**
     * Found by the framework id android.R.id.tabs, which TabHost setup uses to find its tab strip.
     */
    @NonNull
    public final TabWidget tabs;

    /**
     * Private, so instances come only from bind. Its argument order matches the lookup order in
     * bind, with tabhost placed between tabcontent and tabs.
     */
    private PromptViewBinding(@NonNull TabHost rootView, @NonNull TextView base11,
            @NonNull TextView base12, @NonNull TextView base21, @NonNull TextView base22,
            @NonNull TextView base31, @NonNull TextView base32, @NonNull TextView base41,
            @NonNull TextView base42, @NonNull TextView base51, @NonNull TextView base52,
            @NonNull TextView base61, @NonNull TextView base62, @NonNull TextView base71,
            @NonNull TextView base72, @NonNull TextView base81, @NonNull TextView base82,
            @NonNull ScrollView billingScreenMain, @NonNull TextView promptTextview,
            @NonNull TextView promptTextviewHeader, @NonNull TableRow rowBase1,
            @NonNull TableRow rowBase2, @NonNull TableRow rowBase3, @NonNull TableRow rowBase4,
            @NonNull TableRow rowBase5, @NonNull TableRow rowBase6, @NonNull TableRow rowBase7,
            @NonNull TableRow rowBase8, @NonNull LinearLayout tab1, @NonNull LinearLayout tab2,
            @NonNull FrameLayout tabcontent, @NonNull TabHost tabhost, @NonNull TabWidget tabs) {
        this.rootView = rootView;
        this.base11 = base11;
        this.base12 = base12;
        this.base21 = base21;
        this.base22 = base22;
        this.base31 = base31;
        this.base32 = base32;
        this.base41 = base41;
        this.base42 = base42;
        this.base51 = base51;
        this.base52 = base52;
        this.base61 = base61;
        this.base62 = base62;
        this.base71 = base71;
        this.base72 = base72;
        this.base81 = base81;
        this.base82 = base82;
        this.billingScreenMain = billingScreenMain;
        this.promptTextview = promptTextview;
        this.promptTextviewHeader = promptTextviewHeader;
        this.rowBase1 = rowBase1;
        this.rowBase2 = rowBase2;
        this.rowBase3 = rowBase3;
        this.rowBase4 = rowBase4;
        this.rowBase5 = rowBase5;
        this.rowBase6 = rowBase6;
        this.rowBase7 = rowBase7;
        this.rowBase8 = rowBase8;
        this.tab1 = tab1;
        this.tab2 = tab2;
        this.tabcontent = tabcontent;
        this.tabhost = tabhost;
        this.tabs = tabs;
    }

    @Override
    @NonNull
    public TabHost getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and does not attach; the caller adds getRoot to a container if
     * needed.
     */
    @NonNull
    public static PromptViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PromptViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false, so parent only supplies layout parameters. addView then
        // attaches when requested, which throws if parent is null.
        View root = inflater.inflate(R.layout.prompt_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PromptViewBinding bind(@NonNull View rootView) {
        // Look up each required child; the first missing one is reported by its resource name.
        int id;
        // id is assigned before each lookup so that a break leaves it holding the absent view. The
        // order is base_11 through base_82, then billing_screen_main, the two prompt views,
        // row_base_1 through row_base_8, tab1, tab2, tabcontent and tabs.
        missingId: {
            id = R.id.base_11;
            TextView base11 = ViewBindings.findChildViewById(rootView, id);
            if (base11 == null) {
                break missingId;
            }

            id = R.id.base_12;
            TextView base12 = ViewBindings.findChildViewById(rootView, id);
            if (base12 == null) {
                break missingId;
            }

            id = R.id.base_21;
            TextView base21 = ViewBindings.findChildViewById(rootView, id);
            if (base21 == null) {
                break missingId;
            }

            id = R.id.base_22;
            TextView base22 = ViewBindings.findChildViewById(rootView, id);
            if (base22 == null) {
                break missingId;
            }

            // Worked case: if only base_31 is missing, base_11 to base_22 are found first and the
            // check below breaks. The message names base_31, and the twenty-six later lookups
            // never run.
            id = R.id.base_31;
            TextView base31 = ViewBindings.findChildViewById(rootView, id);
            if (base31 == null) {
                break missingId;
            }

            id = R.id.base_32;
            TextView base32 = ViewBindings.findChildViewById(rootView, id);
            if (base32 == null) {
                break missingId;
            }

            id = R.id.base_41;
            TextView base41 = ViewBindings.findChildViewById(rootView, id);
            if (base41 == null) {
                break missingId;
            }

            id = R.id.base_42;
            TextView base42 = ViewBindings.findChildViewById(rootView, id);
            if (base42 == null) {
                break missingId;
            }

            id = R.id.base_51;
            TextView base51 = ViewBindings.findChildViewById(rootView, id);
            if (base51 == null) {
                break missingId;
            }

            id = R.id.base_52;
            TextView base52 = ViewBindings.findChildViewById(rootView, id);
            if (base52 == null) {
                break missingId;
            }

            id = R.id.base_61;
            TextView base61 = ViewBindings.findChildViewById(rootView, id);
            if (base61 == null) {
                break missingId;
            }

            id = R.id.base_62;
            TextView base62 = ViewBindings.findChildViewById(rootView, id);
            if (base62 == null) {
                break missingId;
            }

            id = R.id.base_71;
            TextView base71 = ViewBindings.findChildViewById(rootView, id);
            if (base71 == null) {
                break missingId;
            }

            id = R.id.base_72;
            TextView base72 = ViewBindings.findChildViewById(rootView, id);
            if (base72 == null) {
                break missingId;
            }

            id = R.id.base_81;
            TextView base81 = ViewBindings.findChildViewById(rootView, id);
            if (base81 == null) {
                break missingId;
            }

            id = R.id.base_82;
            TextView base82 = ViewBindings.findChildViewById(rootView, id);
            if (base82 == null) {
                break missingId;
            }

            // Reaching this lookup means all sixteen base_ views exist.
            id = R.id.billing_screen_main;
            ScrollView billingScreenMain = ViewBindings.findChildViewById(rootView, id);
            if (billingScreenMain == null) {
                break missingId;
            }

            id = R.id.prompt_textview;
            TextView promptTextview = ViewBindings.findChildViewById(rootView, id);
            if (promptTextview == null) {
                break missingId;
            }

            id = R.id.prompt_textview_header;
            TextView promptTextviewHeader = ViewBindings.findChildViewById(rootView, id);
            if (promptTextviewHeader == null) {
                break missingId;
            }

            // Rows come after the text views, so a layout missing both a row and prompt_textview
            // reports prompt_textview.
            id = R.id.row_base_1;
            TableRow rowBase1 = ViewBindings.findChildViewById(rootView, id);
            if (rowBase1 == null) {
                break missingId;
            }

            id = R.id.row_base_2;
            TableRow rowBase2 = ViewBindings.findChildViewById(rootView, id);
            if (rowBase2 == null) {
                break missingId;
            }

            id = R.id.row_base_3;
            TableRow rowBase3 = ViewBindings.findChildViewById(rootView, id);
            if (rowBase3 == null) {
                break missingId;
            }

            id = R.id.row_base_4;
            TableRow rowBase4 = ViewBindings.findChildViewById(rootView, id);
            if (rowBase4 == null) {
                break missingId;
            }

            id = R.id.row_base_5;
            TableRow rowBase5 = ViewBindings.findChildViewById(rootView, id);
            if (rowBase5 == null) {
                break missingId;
            }

            id = R.id.row_base_6;
            TableRow rowBase6 = ViewBindings.findChildViewById(rootView, id);
            if (rowBase6 == null) {
                break missingId;
            }

            id = R.id.row_base_7;
            TableRow rowBase7 = ViewBindings.findChildViewById(rootView, id);
            if (rowBase7 == null) {
                break missingId;
            }

            id = R.id.row_base_8;
            TableRow rowBase8 = ViewBindings.findChildViewById(rootView, id);
            if (rowBase8 == null) {
                break missingId;
            }

            id = R.id.tab1;
            LinearLayout tab1 = ViewBindings.findChildViewById(rootView, id);
            if (tab1 == null) {
                break missingId;
            }

            id = R.id.tab2;
            LinearLayout tab2 = ViewBindings.findChildViewById(rootView, id);
            if (tab2 == null) {
                break missingId;
            }

            // Framework id rather than one of this app's ids; the lookup searches below the root,
            // so the TabHost itself is never matched.
            id = android.R.id.tabcontent;
            FrameLayout tabcontent = ViewBindings.findChildViewById(rootView, id);
            if (tabcontent == null) {
                break missingId;
            }

            // The root is cast rather than looked up, since findChildViewById searches only below
            // the root. This step sits among the lookups but does not touch id, so a root of
            // another ViewGroup type throws ClassCastException only after tabcontent was found.
            TabHost tabhost = (TabHost) rootView;

            // Last lookup; passing it means all thirty-one children were found.
            id = android.R.id.tabs;
            TabWidget tabs = ViewBindings.findChildViewById(rootView, id);
            if (tabs == null) {
                break missingId;
            }

            return new PromptViewBinding((TabHost) rootView, base11, base12, base21, base22, base31,
                    base32, base41, base42, base51, base52, base61, base62, base71, base72, base81,
                    base82, billingScreenMain, promptTextview, promptTextviewHeader, rowBase1,
                    rowBase2, rowBase3, rowBase4, rowBase5, rowBase6, rowBase7, rowBase8, tab1,
                    tab2, tabcontent, tabhost, tabs);
        }
        // Reached only by a break. id still holds the absent view's id, which getResourceName
        // converts to its resource name, in the android package for tabcontent or tabs.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
