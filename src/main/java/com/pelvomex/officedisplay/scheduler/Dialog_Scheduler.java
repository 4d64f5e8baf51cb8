/*
 * Dialog for the daily screen-on and screen-off times. It shows the stored times as 12-hour
 * labels; each checkbox stores its enable flag and unlocks its label. Tapping a label swaps the
 * label row for a TimePicker, and the set button writes the picked time back to preferences.
 * Preferences change as the user acts, but AlarmHelper is called only when the dialog closes,
 * through applyAlarms from dismiss or onCancel.
 */
package com.pelvomex.officedisplay.scheduler;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;

import com.pelvomex.officedisplay.utils.PreferenceHelper;

import zenrarex.com.tmfilemanager.R;

public class Dialog_Scheduler extends DialogFragment implements View.OnClickListener {
    public static final String TAG = DialogFragment.class.getSimpleName();
    @BindView(R.id.cb_onScr)
    CheckBox checkBox_on;
    @BindView(R.id.cb_offScr)
    CheckBox checkBox_off;
    @BindView(R.id.linearLayout_time)
    LinearLayout linearLayout_time;
    @BindView(R.id.tv_starttime)
    TextView textView_start_time;
    @BindView(R.id.tv_endtime)
    TextView textView_end_time;
    @BindView(R.id.linearLayout_timePicker)
    LinearLayout linearLayout_timePicker;
    @BindView(R.id.timePicker)
    TimePicker timePicker;
    @BindView(R.id.btn_close)
    Button button_close;
    @BindView(R.id.btn_set)
    Button button_set;

    /**
     * Tells which time the picker is editing. btn_set reads it to choose the preference to write,
     * and DEFAULT means neither time.
     */
    int mcheckmode = DEFAULT;
    OnTimeRangeSelectedListener onTimeRangeSelectedListener;
    static int DEFAULT = 0;
    static int START_TIME = 1;
    static int END_TIME = 2;

    /**
     * Read once when the fragment is created and split into hour and minute strings. They are
     * re-read only after the set button saves a new value.
     */
    String[] starttime = PreferenceHelper.getString(PreferenceHelper.ontime, "9:00").split(":");
    String[] offtime = PreferenceHelper.getString(PreferenceHelper.offtime, "18:00").split(":");

    /**
     * Local copies of the enable flags; applyAlarms reads these rather than the stored
     * preferences.
     */
    boolean isUseOnScreen = PreferenceHelper.getBoolean(PreferenceHelper.isUseOnScr, false);
    boolean isUseOffScreen = PreferenceHelper.getBoolean(PreferenceHelper.isUseOffScr, false);


    public static Dialog_Scheduler newInstance(OnTimeRangeSelectedListener listener, boolean isColorEnabled) {
        Dialog_Scheduler frag = new Dialog_Scheduler();
        return frag;
    }

    public void setOnTimeRangeSetListener(OnTimeRangeSelectedListener onTimeRangeSelectedListener) {
        this.onTimeRangeSelectedListener = onTimeRangeSelectedListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are looked up by id here, which fills the fields before any listener or setter
        // below uses them.
        View v = inflater.inflate(R.layout.dialog_timeselector, container, false);
        {
            checkBox_on = (CheckBox) v.findViewById(R.id.cb_onScr);
            checkBox_off = (CheckBox) v.findViewById(R.id.cb_offScr);
            linearLayout_time = (LinearLayout) v.findViewById(R.id.linearLayout_time);
            textView_start_time = (TextView) v.findViewById(R.id.tv_starttime);
            textView_end_time = (TextView) v.findViewById(R.id.tv_endtime);
            linearLayout_timePicker = (LinearLayout) v.findViewById(R.id.linearLayout_timePicker);
            timePicker = (TimePicker) v.findViewById(R.id.timePicker);
            button_close = (Button) v.findViewById(R.id.btn_close);
            button_set = (Button) v.findViewById(R.id.btn_set);

        }
        getDialog().setTitle(getString(R.string.preference_schedule_title));
        // Starting state: the label row is shown, and the picker and set button are hidden.
        button_set.setVisibility(View.GONE);
        linearLayout_timePicker.setVisibility(View.GONE);
        // The hour goes to the 12-hour clock through (h + 11) % 12 + 1, a one-digit minute gets a
        // leading zero, and h >= 12 picks PM. So "18:0" shows "6 : 00 PM" and "0:30" shows "12 :
        // 30 AM".
        textView_start_time.setText(String.format("%d : %s %s", (Integer.valueOf(starttime[0]) + 11) % 12 + 1, starttime[1].length() == 1 ? "0" + starttime[1] : starttime[1], Integer.valueOf(starttime[0]) >= 12 ? getString(R.string.PM) : getString(R.string.AM)));
        textView_end_time.setText(String.format("%d : %s %s", (Integer.valueOf(offtime[0]) + 11) % 12 + 1, offtime[1].length() == 1 ? "0" + offtime[1] : offtime[1], Integer.valueOf(offtime[0]) >= 12 ? getString(R.string.PM) : getString(R.string.AM)));
        // A label starts disabled and can be tapped only while its checkbox is checked.
        textView_start_time.setEnabled(false);
        textView_start_time.setOnClickListener(this);
        checkBox_on.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                textView_start_time.setEnabled(true);
            } else {
                textView_start_time.setEnabled(false);
            }
            // The flag is stored at once, but the alarms change only when the dialog closes.
            PreferenceHelper.putBoolean(PreferenceHelper.isUseOnScr, isChecked);
            isUseOnScreen = isChecked;
        });

        textView_end_time.setEnabled(false);
        textView_end_time.setOnClickListener(this);
        checkBox_off.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                textView_end_time.setEnabled(true);
            } else {
                textView_end_time.setEnabled(false);
            }
            PreferenceHelper.putBoolean(PreferenceHelper.isUseOffScr, isChecked);
            isUseOffScreen = isChecked;
        });


        // These calls come after the listeners are set, so checking a box here also enables its
        // label and writes the same flag back.
        if (isUseOnScreen) checkBox_on.setChecked(true);
        if (isUseOffScreen) checkBox_off.setChecked(true);

        button_close.setOnClickListener(this);
        button_set.setOnClickListener(this);


        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Shows either the label row or the picker. A mode other than START_TIME or END_TIME returns
     * to the labels and resets the mode. Otherwise, when the picker is to be shown, it is preset
     * from the stored hour and minute of that time. The checkboxes are disabled while the picker
     * is open, so the flags cannot change during an edit.
     */
    void setViewVisible(int checkmode, boolean isTimePickerVisible) {

        checkBox_on.setEnabled(!isTimePickerVisible);
        checkBox_off.setEnabled(!isTimePickerVisible);

        if (!(checkmode == START_TIME || checkmode == END_TIME)) {
            linearLayout_time.setVisibility(View.VISIBLE);
            linearLayout_timePicker.setVisibility(View.GONE);
            mcheckmode = DEFAULT;
            button_set.setVisibility(View.GONE);
        } else {

            if (isTimePickerVisible) {
                linearLayout_time.setVisibility(View.GONE);
                if (checkmode == START_TIME) {
                    // TimePicker.setHour and setMinute exist from API 23; older levels use the
                    // deprecated setCurrentHour and setCurrentMinute.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        timePicker.setHour(Integer.valueOf(starttime[0]));
                        timePicker.setMinute(Integer.valueOf(starttime[1]));
                    } else {
                        timePicker.setCurrentHour(Integer.valueOf(starttime[0]));
                        timePicker.setCurrentMinute(Integer.valueOf(starttime[1]));
                    }

                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        timePicker.setHour(Integer.valueOf(offtime[0]));
                        timePicker.setMinute(Integer.valueOf(offtime[1]));
                    } else {
                        timePicker.setCurrentHour(Integer.valueOf(offtime[0]));
                        timePicker.setCurrentMinute(Integer.valueOf(offtime[1]));
                    }
                }
                linearLayout_timePicker.setVisibility(View.VISIBLE);
                button_set.setVisibility(View.VISIBLE);
            }
            mcheckmode = checkmode;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_starttime:
                setViewVisible(START_TIME, true);
                break;
            case R.id.tv_endtime:
                setViewVisible(END_TIME, true);
                break;
            case R.id.btn_close:
                // Close steps back while the picker is open; only from the label view does it
                // dismiss, which applies the alarms.
                if (linearLayout_timePicker.getVisibility() == View.VISIBLE) {
                    setViewVisible(DEFAULT, false);
                } else {
                    dismiss();
                }
                break;
            case R.id.btn_set:
                if (mcheckmode == START_TIME) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The time is saved as hour:minute without padding, so 7:05 is stored as
                        // "7:5". The string is then re-read and split so the label and any later
                        // picker use the new value.
                        PreferenceHelper.putString(PreferenceHelper.ontime, timePicker.getHour() + ":" + timePicker.getMinute());
                    } else {
                        PreferenceHelper.putString(PreferenceHelper.ontime, timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute());
                    }

                    starttime = PreferenceHelper.getString(PreferenceHelper.ontime, "9:00").split(":");
                    textView_start_time.setText(String.format("%d : %s %s", (Integer.valueOf(starttime[0]) + 11) % 12 + 1, starttime[1].length() == 1 ? "0" + starttime[1] : starttime[1], Integer.valueOf(starttime[0]) >= 12 ? getString(R.string.PM) : getString(R.string.AM)));

                } else if (mcheckmode == END_TIME) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PreferenceHelper.putString(PreferenceHelper.offtime, timePicker.getHour() + ":" + timePicker.getMinute());
                    } else {
                        PreferenceHelper.putString(PreferenceHelper.offtime, timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute());

                    }

                    offtime = PreferenceHelper.getString(PreferenceHelper.offtime, "18:00").split(":");
                    textView_end_time.setText(String.format("%d : %s %s", (Integer.valueOf(offtime[0]) + 11) % 12 + 1, offtime[1].length() == 1 ? "0" + offtime[1] : offtime[1], Integer.valueOf(offtime[0]) >= 12 ? getString(R.string.PM) : getString(R.string.AM)));
                }

                // After either time is saved, or when no time was being edited, the view returns
                // to the labels.
                setViewVisible(DEFAULT, false);
                break;
        }

    }

    /**
     * Callback type that reports a start and an end time as hour and minute pairs.
     */
    public interface OnTimeRangeSelectedListener {
        void onTimeRangeSelected(int startHour, int startMinutes, int endHour, int endMinutes);
    }

    /**
     * A back press or an outside tap cancels the dialog through here, while the close button goes
     * through dismiss; both paths end in applyAlarms.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        applyAlarms();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        applyAlarms();
    }

    /**
     * Registers each alarm whose flag is on and cancels each whose flag is off. Registering again
     * replaces a pending alarm of the same kind, so a saved time change takes effect here.
     */
    private void applyAlarms() {
        if (isUseOnScreen)
            AlarmHelper.register_ScreenOn_Alarm(getContext());
        else
            AlarmHelper.Unregister_ScreenOn_Alarm(getContext());

        if (isUseOffScreen)
            AlarmHelper.register_ScreenOff_Alarm(getContext());
        else
            AlarmHelper.Unregister_ScreenOff_Alarm(getContext());

    }
}
