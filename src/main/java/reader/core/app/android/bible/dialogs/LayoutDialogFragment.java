/*
 * Shows a dialog with one radio button per layout in the configuration and up to three labelled
 * spinners, each listing every collection of the library. Checking a layout sets the mode, shows
 * as many spinners as that mode has panes, and preselects the collections the layout already
 * holds. OK writes the chosen collections into the layout, makes it the current layout and tells
 * the activity through PopupController.Listener. Cancel only closes the dialog. The radio buttons,
 * the modes list and the spinner positions all rely on parallel ordering, with collectionIds
 * position i matching spinner item i.
 */
package reader.core.app.android.bible.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.book.common.BaseActivity;
import app.book.manager.R;
import app.book.manager.ReaderApp;
import app.book.manager.ResourceIds;
import reader.core.app.android.bible.popups.PopupController;
import reader.core.app.lib.bible.books.BookCollection;
import reader.core.app.lib.bible.books.Library;
import reader.core.app.lib.bible.display.LayoutMode;
import reader.core.app.lib.bible.layouts.Layout;
import reader.core.app.lib.common.config.LayoutManager;

/**
 * Picks the layout (of those the configuration has) and the collection shown in each of its panes.
 */
public class LayoutDialogFragment extends DialogFragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * Parallel to SPINNER_IDS, so slot i pairs label i with spinner i, and the three slots set the
     * most panes that can be shown.
     */
    private static final int[] LABEL_IDS = {ResourceIds.lblCollection1, ResourceIds.lblCollection2,
            ResourceIds.lblCollection3};
    private static final int[] SPINNER_IDS = {ResourceIds.spnCollection1, ResourceIds.spnCollection2,
            ResourceIds.spnCollection3};

    /**
     * Same order as the radio buttons, so a button's child index is the index of its mode here.
     */
    private final List<LayoutMode> modes = new ArrayList<>();
    /**
     * Same order as the spinner item names, so a spinner's selected position indexes this list.
     */
    private final List<String> collectionIds = new ArrayList<>();
    private final TextView[] labels = new TextView[LABEL_IDS.length];
    private final Spinner[] spinners = new Spinner[SPINNER_IDS.length];
    private LayoutManager config;
    /**
     * Set only by onCheckedChanged; onClick and getPaneCount read it.
     */
    private LayoutMode mode;

    /**
     * The dialog reads the library from the application, so that it also works when created again.
     */
    public static LayoutDialogFragment newInstance(Library library) {
        return new LayoutDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_layout_dialog, container, false);
        Library library = ((ReaderApp) getActivity().getApplication()).getBibleLibrary();
        config = library.getLayoutManager();
        getDialog().setTitle(translate("Menu_Layout"));

        // Collection names and ids are filled side by side, so name position i and id position i
        // describe the same collection.
        List<String> names = new ArrayList<>();
        collectionIds.clear();
        for (BookCollection collection : library.getAllCollections()) {
            collectionIds.add(collection.getId());
            names.add(collection.getName());
        }
        for (int i = 0; i < spinners.length; i++) {
            labels[i] = view.findViewById(LABEL_IDS[i]);
            // Each label shows the translated text and the 1-based pane number, for example slot 0
            // is shown as pane 1.
            labels[i].setText(translate("Layout_Text") + " " + (i + 1));
            // Every spinner gets its own adapter over the same names list.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, names);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinners[i] = view.findViewById(SPINNER_IDS[i]);
            spinners[i].setAdapter(adapter);
        }

        RadioGroup modeGroup = view.findViewById(ResourceIds.radio);
        modes.clear();
        for (Layout layout : config.getLayouts().getAll()) {
            RadioButton button = new RadioButton(getActivity());
            button.setText(getModeTitle(layout.getMode()));
            modeGroup.addView(button);
            modes.add(layout.getMode());
        }
        // The listener is set before the current layout's button is checked, so that first check
        // runs onCheckedChanged and sets mode and the spinners before the user acts.
        modeGroup.setOnCheckedChangeListener(this);
        ((RadioButton) modeGroup.getChildAt(modes.indexOf(config.getCurrentLayout()))).setChecked(true);

        Button okButton = view.findViewById(ResourceIds.btnOK);
        okButton.setText(translate("Button_OK"));
        okButton.setOnClickListener(this);
        Button cancelButton = view.findViewById(ResourceIds.btnCancel);
        cancelButton.setText(translate("Button_Cancel"));
        cancelButton.setOnClickListener(this);
        return view;
    }

    /**
     * Shows as many collection choices as the checked layout has panes, set to its collections.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The index of the checked button among the group's children picks its mode, based on the
        // order in which the buttons were added.
        mode = modes.get(group.indexOfChild(group.findViewById(checkedId)));
        List<String> chosen = config.getLayouts().get(mode).getBookCollections().getIds();
        int paneCount = getPaneCount();
        for (int i = 0; i < spinners.length; i++) {
            int visibility = i < paneCount ? View.VISIBLE : View.GONE;
            labels[i].setVisibility(visibility);
            spinners[i].setVisibility(visibility);
            int index = i < chosen.size() ? collectionIds.indexOf(chosen.get(i)) : -1;
            // If no stored collection matches slot i, the spinner falls back to collection i,
            // capped at the last one; for example, slot 2 with only 2 collections selects index 1.
            spinners[i].setSelection(index >= 0 ? index : Math.min(i, collectionIds.size() - 1));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds.btnOK) {
            Layout layout = config.getLayouts().get(mode);
            // Clearing and then adding in slot order leaves the layout with exactly the first
            // paneCount choices, in pane order.
            layout.getBookCollections().clear();
            for (int i = 0; i < getPaneCount(); i++) {
                layout.getBookCollections().addById(collectionIds.get(spinners[i].getSelectedItemPosition()));
            }
            config.setCurrentLayout(mode);
            // The hosting activity must implement PopupController.Listener, or this cast fails; it
            // is told only after the dialog is dismissed.
            PopupController.Listener listener = (PopupController.Listener) getActivity();
            dismiss();
            listener.onLayoutChanged();
        } else {
            dismiss();
        }
    }

    /**
     * Two-pane shows 2 pick slots, and verse-by-verse shows one per collection up to the 3 slots,
     * so 5 collections give 3 and 2 give 2. Every other mode shows 1.
     */
    private int getPaneCount() {
        switch (mode) {
            case TWO_PANE:
                return 2;
            case VERSE_BY_VERSE:
                return Math.min(spinners.length, collectionIds.size());
            default:
                return 1;
        }
    }

    private String getModeTitle(LayoutMode layoutMode) {
        switch (layoutMode) {
            case TWO_PANE:
                return translate("Layout_Two_Pane");
            case VERSE_BY_VERSE:
                return translate("Layout_Verse_By_Verse");
            default:
                return translate("Layout_Single_Pane");
        }
    }

    /**
     * The hosting activity must be a BaseActivity, because translations come from it.
     */
    private String translate(String key) {
        return ((BaseActivity) getActivity()).translate(key);
    }
}
