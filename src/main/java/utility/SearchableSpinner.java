/*
 * Replaces the spinner's own dropdown with a dialog that lists the adapter's items as text under a
 * search box, filters them as the user types and sets the tapped item back as the spinner's
 * selection. Each tap copies the items afresh, so changes to the adapter show on the next open;
 * the dialog title is whatever setTitle stored, null if it was never called.
 */
package utility;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;

/**
 * A spinner whose tap opens a list dialog (titled with setTitle) that can be filtered by typing.
 */
public class SearchableSpinner extends AppCompatSpinner {
    private String title;

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean performClick() {
        // With no adapter there is nothing to list, so the normal spinner behaviour runs instead.
        SpinnerAdapter adapter = getAdapter();
        if (adapter == null) {
            return super.performClick();
        }
        final ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items are copied as their String.valueOf text, so the dialog shows the toString of
            // each adapter object.
            items.add(String.valueOf(adapter.getItem(i)));
        }
        final ArrayAdapter<String> shown = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items);
        EditText search = new EditText(getContext());
        search.setHint("Search");
        ListView list = new ListView(getContext());
        list.setAdapter(shown);
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.addView(search);
        box.addView(list);
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).setTitle(title).setView(box)
                .setNegativeButton("Close", null).show();
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The ArrayAdapter filter narrows the items in shown, so positions in the dialog
                // list stop matching positions in the spinner.
                shown.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Because filtered positions differ, the tapped text is looked up in the full copy;
            // with duplicate texts indexOf returns the first, e.g. two items both called A both
            // select position 0.
            setSelection(items.indexOf(shown.getItem(position)));
            dialog.dismiss();
        });
        // Returning true marks the click handled without calling super, so the spinner's own
        // dropdown never opens.
        return true;
    }
}
