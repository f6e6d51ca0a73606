// Stand-in for Android-PickerView's TimePickerView: a dialog holding the platform's DatePicker
// and TimePicker; OK hands the chosen date and time to the OnTimeSelectListener.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView
{
    public enum Type
    {
        ALL
    }

    public interface OnTimeSelectListener
    {
        void onTimeSelect(Date date);
    }

    private Context context;
    private boolean cancelable = true;
    private Date time = new Date();
    private OnTimeSelectListener listener;

    /**
     * The Type is ignored in this stub, which always shows both date and time, unlike the library,
     * where the type chooses which wheels appear.
     */
    public TimePickerView(Context context, Type type)
    {
        this.context = context;
    }

    /**
     * The body is empty here, while the library uses this setting to make its wheels wrap around.
     */
    public void setCyclic(boolean cyclic)
    {
    }

    public void setCancelable(boolean cancelable)
    {
        this.cancelable = cancelable;
    }

    public void setTime(Date date)
    {
        time = date;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener)
    {
        this.listener = listener;
    }

    public void show()
    {
        Calendar c = Calendar.getInstance();
        c.setTime(time);
        final DatePicker datePicker = new DatePicker(context);
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        final TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(c.get(Calendar.MINUTE));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(layout);

        new AlertDialog.Builder(context)
                .setView(scrollView)
                .setCancelable(cancelable)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Calendar chosen = Calendar.getInstance();
                        chosen.clear();
                        chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getHour(), timePicker.getMinute());
                        time = chosen.getTime();
                        if (listener != null)
                            listener.onTimeSelect(time);
                    }
                })
                .show();
    }
}
