/* Stand-in for Mojang's blaze3d, written from the mod's calls: drawing state calls do nothing here. */
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;

import java.util.function.Supplier;

import net.minecraft.class_2960;
import net.minecraft.class_5944;

/** Render state: nothing is rasterised, so these calls do nothing. */
public final class RenderSystem {
    private RenderSystem() {
    }

    /**
     * Every call in this stub is empty and records nothing, unlike Minecraft's RenderSystem, which
     * sets the shader, textures, colour and GL blend, depth and cull state for later drawing.
     */
    public static void setShader(Supplier<class_5944> supplier) {
    }

    public static void setShaderTexture(int unit, class_2960 texture) {
    }

    public static void setShaderTexture(int unit, int glId) {
    }

    public static void setShaderColor(float r, float g, float b, float a) {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void blendFunc(GlStateManager.class_4535 src, GlStateManager.class_4534 dst) {
    }

    public static void blendFuncSeparate(GlStateManager.class_4535 srcColor, GlStateManager.class_4534 dstColor,
                                         GlStateManager.class_4535 srcAlpha, GlStateManager.class_4534 dstAlpha) {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void depthMask(boolean mask) {
    }

    public static void depthFunc(int func) {
    }

    public static void enableCull() {
    }

    public static void disableCull() {
    }

    public static void enablePolygonOffset() {
    }

    public static void disablePolygonOffset() {
    }

    public static void polygonOffset(float factor, float units) {
    }

    public static void lineWidth(float width) {
    }

    public static void clear(int mask, boolean getError) {
    }
}
