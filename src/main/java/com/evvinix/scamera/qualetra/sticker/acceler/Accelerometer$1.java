/*
 * Turns accelerometer readings into a screen direction in degrees (0, 90, 180 or 270). It writes
 * the result to the outer Accelerometer and notifies that object's listener. When neither x nor y
 * exceeds 3, as when the device lies nearly flat, the direction is left unchanged and no callback
 * fires.
 */
package com.evvinix.scamera.qualetra.sticker.acceler;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class Accelerometer$1 implements SensorEventListener {
   /**
    * Set by the Accelerometer constructor. Every write in onSensorChanged goes through it.
    */
   public Accelerometer outer;

   @Override
   public void onSensorChanged(SensorEvent event) {
      if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
         float x = event.values[0];
         float y = event.values[1];
         float z = event.values[2];

         // The axis with the larger magnitude wins. For example, x=9.5 and y=0.5 gives 270. The
         // listener is called on every event that passes this threshold, even when the direction
         // has not changed.
         if (Math.abs(x) > 3 || Math.abs(y) > 3) {
            if (Math.abs(x) > Math.abs(y)) {
               if (x > 0) { // 横屏 ↓↓↓
                  this.outer.direction = 270;
               } else { // 横屏 ↑↑↑
                  this.outer.direction = 90;
               }
            } else {
               if (y > 0) { // 竖屏 ↑↑↑
                  this.outer.direction = 0;
               } else { // 竖屏 ↓↓↓
                  this.outer.direction = 180;
               }
            }
            if (this.outer.directionListener != null) {
               this.outer.directionListener.onDirectionChanged(this.outer.direction);
            }
         }
      }
   }

   @Override
   public void onAccuracyChanged(Sensor sensor, int accuracy) {
   }
}
