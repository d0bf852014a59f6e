// Stand-in for Flywheel (dev.engine_room.flywheel.lib.transform.TransformStack): rotates a PoseStack's matrix. Nothing is drawn.
package dev.engine_room.flywheel.lib.transform;

import com.mojang.blaze3d.vertex.PoseStack;

public final class TransformStack {
    private final PoseStack stack;

    private TransformStack(PoseStack stack) {
        this.stack = stack;
    }

    public static TransformStack of(PoseStack stack) {
        return new TransformStack(stack);
    }

    public TransformStack rotateYDegrees(float degrees) {
        // Turns only the pose; Flywheel also turns normals.
        stack.pose.rotateY((float) Math.toRadians(degrees));
        return this;
    }
}
