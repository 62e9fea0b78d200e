/*
 * Lets the user edit a float value in an EditText and accepts it only if it parses and lies
 * between 87 and 108 inclusive. onCreate reads the starting value from the "dt_cur_freq" argument.
 * onCreateView writes that value into the field and then limits typing with DecimalInputFilter.
 * Confirm stores the parsed value and dismisses, while cancel only dismisses. onDismiss passes
 * freq to the listener on every dismissal, so a cancel, back press or outside tap reports the
 * unchanged value.
 */
package com.belvorio.sogood.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.belvorio.common.device.AppHelper;
import com.belvorio.sogood.R;

public class FreqSetDialog extends AppCompatDialogFragment {

    @BindView(R.id.edt_cur)EditText edtCur;
    Unbinder unbinder;

    /**
     * Holds the argument value until a valid confirm overwrites it; stays 0.0 when no arguments
     * were given.
     */
    private float freq;
    private FreqChangeListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            freq = getArguments().getFloat("dt_cur_freq");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_freq_set, container, false);
        unbinder = ButterKnife.bind(this, view);
        // String concatenation gives Float's text form, e.g. 98.5f shows as "98.5" and a missing
        // argument shows "0.0".
        edtCur.setText(freq + "");
        edtCur.setFilters(new InputFilter[]{new DecimalInputFilter()});
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views; edtCur is null from here until the next onCreateView.
        unbinder.unbind();
    }

    /**
     * The listener must be set before dismissal to receive the value; with none set, onDismiss
     * reports nothing.
     */
    public void setFreqListener(FreqChangeListener l) {
        listener = l;
    }

    @OnClick({R.id.tv_cancel, R.id.tv_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_confirm:
                if (isValidFreq(edtCur.getText().toString())) {
                    // freq is assigned before dismiss so the onDismiss callback carries the new
                    // value rather than the old one.
                    freq = Float.parseFloat(edtCur.getText().toString());
                    dismiss();
                }
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listener != null) {
            listener.onFreqChanged(freq);
        }
        super.onDismiss(dialog);
    }

    private boolean isValidFreq(String freq) {
        float value = -1f;
        try {
            value = Float.parseFloat(freq);
        } catch (NumberFormatException e) {
            // Text that is no number, such as a lone point, counts as out of range.
        }
        // The empty check comes after the parse: an empty string also fails parsing and leaves -1,
        // but it is caught here and gets the empty_value message instead of value_beyond.
        if (TextUtils.isEmpty(freq)) {
            AppHelper.getInstance().showToast(getContext(), getString(R.string.empty_value));
            return false;
        } else if (value < 87f || value > 108f) {
            AppHelper.getInstance().showToast(getContext(), getString(R.string.value_beyond));
            return false;
        }
        return true;
    }

    class DecimalInputFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // An empty source is a deletion, which is always kept as typed.
            if ("".equals(source.toString()))
                return null;
            String destValue = dest.toString();
            // Splitting on a literal point drops trailing empty parts, so "98." gives one part and
            // a digit after the point can still be typed.
            String[] splitArray = destValue.split("\\.");
            if (splitArray.length > 1) {
                String dotValue = splitArray[1];
                // As many characters are trimmed from the end of the inserted text as already
                // follow the point. For dest "98.5" and a typed "3", diff is 1 and end minus diff
                // equals start, so an empty string replaces the key press, wherever the cursor
                // sits.
                int diff = dotValue.length();
                // The new text cannot lose more characters than it has.
                if (diff > 0)
                    return source.subSequence(start, Math.max(start, end - diff));
            }
            return null;
        }
    }

    public interface FreqChangeListener {

        /**
         * Receives the value held in freq each time the dialog is dismissed.
         */
        public void onFreqChanged(float newFreq);
    }
}
