package com.lib.stickerview;

import android.graphics.Shader;

/**
 * Colours are kept as strings; nothing here parses or validates them.
 */
public class ShaderStyle {
    private String startColor, endColor, shadowColor, bgColor;
    private String[] colors;
    private float radius;
    private int blurSize;
    private int alpha;
    public static final float MIN_RADIUS = 0.01f;
    private Shader.TileMode tileMode;
    private Shader.TileMode shaderTileMode;

    /**
     * Defaults to MIRROR and a blur size of 8. shaderTileMode starts null, and radius and alpha
     * start at 0.
     */
    public ShaderStyle() {
        this.tileMode = Shader.TileMode.MIRROR;
        this.blurSize = 8;
    }

    public void growRadius(float dr){
        radius += dr;
    }

    /**
     * The shrink is skipped entirely, not clamped, if it would go below MIN_RADIUS. With radius
     * 0.05 and dr 0.05 the result would be 0, so the radius stays 0.05. Growing and setRadius have
     * no bound.
     */
    public void shrinkRadius(float dr){
        if((radius - dr) >= MIN_RADIUS) radius -= dr;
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

    public String getBgColor() {
        return bgColor;
    }

    public String getStartColor() {
        return startColor;
    }

    public String getEndColor() {
        return endColor;
    }

    public int getAlpha() {
        return alpha;
    }

    public int getBlurSize() {
        return blurSize;
    }

    public float getRadius() {
        return radius;
    }

    public String getShadowColor() {
        return shadowColor;
    }

    public String[] getColors() {
        return colors;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setStartColor(String startColor) {
        this.startColor = startColor;
    }

    public void setEndColor(String endColor) {
        this.endColor = endColor;
    }

    public void setBlurSize(int blurSize) {
        this.blurSize = blurSize;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setShadowColor(String shadowColor) {
        this.shadowColor = shadowColor;
    }

    /**
     * Keeps the caller's array, and getColors returns that same array.
     */
    public void setColors(String[] colors) {
        this.colors = colors;
    }

}
