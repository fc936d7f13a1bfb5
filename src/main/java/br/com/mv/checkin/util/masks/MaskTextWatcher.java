package br.com.mv.checkin.util.masks;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Rewrites the field's digits into the mask of an ItemMask: each '#' takes one digit and extra
 * digits are dropped. A mask character is written only when a digit follows it, so deleting
 * works backwards through separators.
 */
class MaskTextWatcher implements TextWatcher {

    private final EditText editText;
    private final ItemMask itemMask;
    private boolean updating;

    MaskTextWatcher(EditText editText, ItemMask itemMask) {
        this.editText = editText;
        this.itemMask = itemMask;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (updating) {
            return;
        }
        String digits = s.toString().replaceAll("\\D", "");
        String mask = itemMask.getMask();
        StringBuilder masked = new StringBuilder();
        int d = 0;
        for (int i = 0; i < mask.length() && d < digits.length(); i++) {
            char c = mask.charAt(i);
            masked.append(c == '#' ? digits.charAt(d++) : c);
        }
        String text = masked.toString();

        if (!text.equals(s.toString())) {
            updating = true;
            editText.setText(text);
            editText.setSelection(text.length());
            updating = false;
        }
    }
}
