/*
 * Handles confirmation of a date picker: it closes the picker, turns the selected millis into a
 * local date in the given zone, and opens a 24-hour Android TimePickerDialog prefilled from the
 * start or end value. The chosen time is written back later by TimeSetListener, which receives the
 * same mode and state holders along with the date and zone.
 */
package app.ui.components;

import android.app.TimePickerDialog;
import android.content.Context;

import androidx.compose.runtime.a0_2;

import app.actions.ClickAction;
import app.compose.material.DatePickerState;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;

import kotlin.Unit;

public final class ShowTimePickerAction implements ClickAction {
    public final DatePickerState millisProvider;
    public final ZoneId zone;
    public final Context context;
    public final a0_2 pickerOpen;
    public final a0_2 isStartMode;
    public final a0_2 startState;
    public final a0_2 endState;

    public ShowTimePickerAction(DatePickerState state, ZoneId zone, Context context, a0_2 pickerOpen, a0_2 isStartMode, a0_2 startState, a0_2 endState) {
        this.millisProvider = state;
        this.zone = zone;
        this.context = context;
        this.pickerOpen = pickerOpen;
        this.isStartMode = isStartMode;
        this.startState = startState;
        this.endState = endState;
    }

    @Override
    public final Object invoke() {
        LocalTime localTime;
        Long dateMillis = this.millisProvider.getSelectedDateMillis();
        // The picker is closed before the null check, so when no date is selected it still closes
        // but no time dialog opens.
        this.pickerOpen.setValue(false);
        if (dateMillis != null) {
            Instant defaultInstant = Instant.ofEpochMilli(dateMillis.longValue());
            ZoneId zone = this.zone;
            // Only the date part is kept; the time of day in the selected millis is replaced by
            // whatever the user picks next.
            LocalDate localDate = defaultInstant.atZone(zone).toLocalDate();
            boolean startMode = ((Boolean) this.isStartMode.getValue()).booleanValue();
            a0_2 startState = this.startState;
            a0_2 endState = this.endState;
            // The prefill follows the current mode: start mode reads startState and end mode reads
            // endState, and with no stored value the dialog starts at 00:00.
            Long millis = startMode ? (Long) startState.getValue() : (Long) endState.getValue();
            if (millis == null || (localTime = Instant.ofEpochMilli(millis.longValue()).atZone(zone).toLocalTime()) == null) {
                localTime = LocalTime.of(0, 0);
            }
            TimeSetListener listener = new TimeSetListener(localDate, zone, this.isStartMode, startState, endState);
            // The final true asks TimePickerDialog for the 24-hour view.
            TimePickerDialog timePickerDialog = new TimePickerDialog(this.context, listener, localTime.getHour(), localTime.getMinute(), true);
            timePickerDialog.show();
        }
        return Unit.INSTANCE;
    }
}
