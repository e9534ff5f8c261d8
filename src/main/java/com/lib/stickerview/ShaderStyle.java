package com.lib.stickerview;

import android.graphics.Shader;

/**
 * Gradient colours are kept as strings; nothing here parses or validates them.
 */
public class ShaderStyle {
    private String gradientType, fontName, imagePath, gradientDirection;
    private String[] colors;
    private float size;
    private int imageTileCount;
    private int color;
    public static final float MIN_SIZE = 0.01f;
    private Shader.TileMode tileMode;
    private Shader.TileMode shaderTileMode;

    /**
     * Defaults to MIRROR and an image tile count of 8. shaderTileMode starts null, and size and
     * color start at 0.
     */
    public ShaderStyle() {
        this.tileMode = Shader.TileMode.MIRROR;
        this.imageTileCount = 8;
    }

    public void growSize(float dr){
        size += dr;
    }

    /**
     * The shrink is skipped entirely, not clamped, if it would go below MIN_SIZE. With size 0.05
     * and dr 0.05 the result would be 0, so the size stays 0.05. Growing and setSize have no
     * bound.
     */
    public void shrinkSize(float dr){
        if((size - dr) >= MIN_SIZE) size -= dr;
    }

    public void setTileMode(Shader.TileMode tileMode) {
        this.tileMode = tileMode;
    }

    public Shader.TileMode getTileMode() {
        return tileMode;
    }

    public void setShaderTileMode(Shader.TileMode tileMode) {
        this.shaderTileMode = tileMode;
    }

    public Shader.TileMode getShaderTileMode() {
        return shaderTileMode;
    }

    public String getGradientDirection() {
        return gradientDirection;
    }

    public String getGradientType() {
        return gradientType;
    }

    public String getFontName() {
        return fontName;
    }

    public int getColor() {
        return color;
    }

    public int getImageTileCount() {
        return imageTileCount;
    }

    public float getSize() {
        return size;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String[] getColors() {
        return colors;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setGradientDirection(String gradientDirection) {
        this.gradientDirection = gradientDirection;
    }

    public void setGradientType(String gradientType) {
        this.gradientType = gradientType;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setImageTileCount(int imageTileCount) {
        this.imageTileCount = imageTileCount;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * Keeps the caller's array, and getColors returns that same array.
     */
    public void setColors(String[] colors) {
        this.colors = colors;
    }

}
