/*
 * Receives the hour and minute from a TimePickerDialog, joins them with a date and zone fixed at
 * creation, and stores the resulting epoch millis in the start or end state holder.
 */
package app.ui.components;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import androidx.compose.runtime.a0_2;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;

public final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final LocalDate date;
    public final ZoneId zone;
    public final a0_2 isStartMode;
    public final a0_2 startState;
    public final a0_2 endState;

    public TimeSetListener(LocalDate date, ZoneId zone, a0_2 isStartMode, a0_2 startState, a0_2 endState) {
        this.date = date;
        this.zone = zone;
        this.isStartMode = isStartMode;
        this.startState = startState;
        this.endState = endState;
    }

    @Override
    public final void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        // For a date whose start in the zone falls at millis D, picking 13:30 stores D +
        // 48,600,000 when no offset change lies in between.
        LocalTime time = LocalTime.of(hourOfDay, minute);
        LocalDate date = this.date;
        ZoneId zone = this.zone;
        LocalDateTime dateTime = LocalDateTime.of(date, time);
        // atZone moves a local time that falls in a daylight-saving gap to a later time, so the
        // stored millis can show a different hour than the one picked.
        Instant instant = dateTime.atZone(zone).toInstant();
        long millis = instant.toEpochMilli();
        Long boxedMillis = Long.valueOf(millis);
        // The mode is read when the time is set, not when the listener was made, so a mode change
        // in between sends the value to the other state.
        if (((Boolean) this.isStartMode.getValue()).booleanValue()) {
            this.startState.setValue(boxedMillis);
        } else {
            this.endState.setValue(boxedMillis);
        }
    }
}
