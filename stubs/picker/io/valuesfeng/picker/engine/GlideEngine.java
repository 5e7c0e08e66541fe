/*
 * Stand-in for the io.valuesfeng.picker library (engine.GlideEngine), which no registry here serves.
 * The image-loading engine object the app hands to Picker.setEngine; the system chooser needs none.
 */
package io.valuesfeng.picker.engine;

public class GlideEngine {
}
