/*
 * A calculator keypad that builds a number in entry and, when an operator or "=" is pressed, folds
 * it into total with the operator left waiting from before. A key is matched by view id to its
 * position in KEY_IDS, and the character at that position in KEY_LABELS decides the action, so the
 * two tables must stay aligned. total, operator and entry hold all the state; clear resets them,
 * and showResult shows the typed number if any, otherwise the total.
 */
package reader.core.app.android.common.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.MathContext;

import app.book.common.BaseActivity;
import app.book.manager.ResourceIds;

/**
 * A calculator that works left to right: each operator applies the one before it, "=" shows the result, and
 * division by zero shows an error text.
 */
public class CalculatorFragment extends Fragment implements View.OnClickListener {

    /** The keys, four to a row. */
    private static final int[] KEY_IDS = {
            ResourceIds.button7, ResourceIds.button8, ResourceIds.button9, ResourceIds.button_divide,
            ResourceIds.button4, ResourceIds.button5, ResourceIds.button6, ResourceIds.button_multiply,
            ResourceIds.button1, ResourceIds.button2, ResourceIds.button3, ResourceIds.button_minus,
            ResourceIds.button0, ResourceIds.button_point, ResourceIds.button_equals, ResourceIds.button_plus,
            ResourceIds.button_clear, ResourceIds.button_backspace};

    /** The label of each key in KEY_IDS, which also tells what the key does. */
    private static final String KEY_LABELS = "789\u00f7456\u00d7123\u22120.=+C\u232b";

    /**
     * Compared with the key character in onClick and calculate.
     */
    private static final char MULTIPLY = '\u00d7';
    private static final char MINUS = '\u2212';
    private static final char BACKSPACE = '\u232b';

    private TextView display;
    /** The result so far, null before the first number. */
    private BigDecimal total;
    /** The operator waiting for its second number, 0 when none. */
    private char operator;
    /** The number being typed, empty when none. */
    private String entry = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        display = new TextView(getActivity());
        display.setId(ResourceIds.display);
        display.setGravity(Gravity.END);
        display.setTextSize(32);
        layout.addView(display);
        LinearLayout row = null;
        // Eighteen keys give four full rows and a last row of two; each button gets an equal share
        // of its row's width.
        for (int i = 0; i < KEY_IDS.length; i++) {
            if (i % 4 == 0) {
                row = new LinearLayout(getActivity());
                layout.addView(row);
            }
            Button button = new Button(getActivity());
            button.setId(KEY_IDS[i]);
            button.setText(String.valueOf(KEY_LABELS.charAt(i)));
            button.setOnClickListener(this);
            row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        showResult();
        return layout;
    }

    @Override
    public void onClick(View view) {
        // Finds the position of the tapped key's id; each button's id comes from KEY_IDS, so the
        // loop stops.
        int index = 0;
        while (KEY_IDS[index] != view.getId()) {
            index++;
        }
        char key = KEY_LABELS.charAt(index);
        if (Character.isDigit(key)) {
            // A lone "0" is replaced rather than extended, so 0 then 5 gives "5", not "05".
            entry = entry.equals("0") ? String.valueOf(key) : entry + key;
        } else if (key == '.') {
            if (!entry.contains(".")) {
                // A point on an empty entry starts "0.", and a second point is ignored.
                entry = (entry.isEmpty() ? "0" : entry) + ".";
            }
        } else if (key == BACKSPACE) {
            if (!entry.isEmpty()) {
                entry = entry.substring(0, entry.length() - 1);
            }
        } else if (key == 'C') {
            clear();
        } else if (calculate()) {
            operator = key == '=' ? 0 : key;
        } else {
            clear();
            // The error text is set after the reset, and the early return keeps showResult from
            // overwriting it.
            display.setText(((BaseActivity) getActivity()).translate("Calculator_Error"));
            return;
        }
        showResult();
    }

    /** Applies the waiting operator to the typed number; false on division by zero. */
    private boolean calculate() {
        // With nothing typed, pressing operators in a row only swaps the waiting operator.
        if (entry.isEmpty()) {
            return true;
        }
        BigDecimal value = new BigDecimal(entry);
        entry = "";
        if (total == null || operator == 0) {
            total = value;
        } else if (operator == '+') {
            total = total.add(value);
        } else if (operator == MINUS) {
            total = total.subtract(value);
        } else if (operator == MULTIPLY) {
            total = total.multiply(value);
        } else if (value.signum() == 0) {
            return false;
        } else {
            // Rounded to 16 significant digits, so 1 ÷ 3 gives 0.3333333333333333.
            total = total.divide(value, MathContext.DECIMAL64);
        }
        return true;
    }

    private void clear() {
        total = null;
        operator = 0;
        entry = "";
    }

    private void showResult() {
        if (!entry.isEmpty()) {
            display.setText(entry);
        } else {
            // Trailing zeros are stripped and no exponent is shown, so 2.50 shows as 2.5 and 1E+3
            // as 1000.
            display.setText(total == null ? "0" : total.stripTrailingZeros().toPlainString());
        }
    }
}
