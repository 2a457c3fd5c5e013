package com.britelor.ui.Helpers;

import java.util.Calendar;
import java.util.Locale;

/**
 * Data escolhida no seletor de data, começando por hoje. MONTH é contado a partir de zero, como o
 * DatePickerDialog o entrega.
 */
public class DatePickerHelper {

    public int YEAR;
    public int MONTH;
    public int DAY;

    public DatePickerHelper() {
        Calendar calendar = Calendar.getInstance();
        YEAR = calendar.get(Calendar.YEAR);
        MONTH = calendar.get(Calendar.MONTH);
        DAY = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * A data guardada como dd/MM/yyyy.
     */
    public String getData() {
        return formataData(YEAR, MONTH, DAY);
    }

    public String formataData(int year, int month, int day) {
        return String.format(Locale.US, "%02d/%02d/%04d", day, month + 1, year);
    }
}
