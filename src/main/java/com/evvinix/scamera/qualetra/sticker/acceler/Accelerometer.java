package com.evvinix.scamera.qualetra.sticker.acceler;

import android.content.Context;
import android.hardware.SensorManager;

public class Accelerometer {

  public IDirectionListener directionListener;
  /**
   * Orientation in degrees, one of 0, 90, 180 or 270; starts at 0 (portrait).
   */
  public int direction;

  public Accelerometer(Context context) {
    SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    direction = 0; // 竖向
  }
}
