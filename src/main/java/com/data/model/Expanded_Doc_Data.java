/*
 * Pairs an image path string with a boolean flag, isvalidtillshow. The flag is a primitive, so it
 * is false until set.
 */
package com.data.model;

public class Expanded_Doc_Data {
    private String imagePath;
    private boolean isvalidtillshow;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isvalidtillshow() {
        return isvalidtillshow;
    }

    public void setIsvalidtillshow(boolean isvalidtillshow) {
        this.isvalidtillshow = isvalidtillshow;
    }
}
