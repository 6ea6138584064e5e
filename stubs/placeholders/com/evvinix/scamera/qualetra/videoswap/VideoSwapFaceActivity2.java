// Placeholder, used only while the real class (another area's, in src/main/java) is left out of the compile set:
// the build copies stubs/placeholders first and src/main/java over it. Delete once the real class compiles.
package com.evvinix.scamera.qualetra.videoswap;

public class VideoSwapFaceActivity2 extends androidx.appcompat.app.AppCompatActivity {
}
