/*
 * Holds the state that orientation detection shares: the sensor manager, a sensor listener that
 * writes back into this object, the latest direction, and a callback. The constructor does not
 * register the listener with the sensor manager.
 */
package com.evvinix.scamera.qualetra.sticker.acceler;

import android.content.Context;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class Accelerometer {

  public IDirectionListener directionListener;
  public int direction;
  /** Whether sensorListener is registered with sensorManager (the caller registers it). */
  public boolean started;
  public SensorManager sensorManager;
  public SensorEventListener sensorListener;

  public Accelerometer(Context context) {
    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    // The listener needs this back-reference to store the direction and reach directionListener.
    Accelerometer$1 listener = new Accelerometer$1();
    listener.outer = this;
    sensorListener = listener;
    direction = 0; // 竖向
  }
}
