/*
 * Stand-in for android-gif-drawable's listener (pl.droidsonroids.gif), whose library decodes in
 * native code that the JVM host cannot load.
 */
package pl.droidsonroids.gif;

public interface AnimationListener {
    void onAnimationCompleted(int loopNumber);
}
