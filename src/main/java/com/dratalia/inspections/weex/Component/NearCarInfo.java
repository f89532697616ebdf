/*
 * Holds the id, IMEI, coordinates and voltage of a nearby car, with getters. The voltage is
 * returned as formatted percentage text.
 */
package com.dratalia.inspections.weex.Component;

import java.text.NumberFormat;

public class NearCarInfo {
    public String carId;
    public String imei;
    public double lat;
    public double lng;
    public float voltage;

    public String getCarId() {
        return carId;
    }
    public double getLng(){
        return  lng;
    }
    public double getLat() {
        return lat;
    }

    public String getImei() {
        return imei;
    }

    public String getVoltage() {
        // The later minimum of one fraction digit raises the maximum to one. For example, voltage
        // 85 gives 0.85 and formats as "85.0%" under the default locale.
        NumberFormat numberFormat = NumberFormat.getPercentInstance();
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(0);
        numberFormat.setMinimumFractionDigits(1);
        return numberFormat.format(voltage/100);
    }
}
