// Stand-in for the Android Image Cropper library (com.theartofdev.edmodo:android-image-cropper, not
// served by Maven Central): only the members the app calls.
package com.theartofdev.edmodo.cropper;

/**
 * Only the guideline setting the app passes to the crop screen.
 */
public class CropImageView {
    public enum Guidelines {
        ON
    }
}
