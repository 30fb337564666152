/*
 * Brush styles that PaintView.applyStyle turns into mask filters, path effects or shaders.
 */
package com.obrovel.painting.views;

public enum PencilStyle {

    PathDash,
    Star,
    Shader,
    Shader_OUTER,
    NORMAL,
    Blur_SOLID,
    Blur_INNER,
    Blur_NORMAL,
    Blur_OUTER;

}
