// Stand-in for Mojang's Blaze3D (com.mojang.blaze3d.vertex.PoseStack): the render transform, a JOML matrix. Nothing is drawn.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public class PoseStack {
    public final Matrix4f pose = new Matrix4f();
}
