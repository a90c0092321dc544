package android.support.v4.view;

/** Stand-in of the later support library's gesture detector type (support-v4 r7 lacks it). */
public class GestureDetectorCompat {
}
