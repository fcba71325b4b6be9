/*
 * Hooks fixed call sites in the dropped-item render and hands each one to ItemPhysics. The first
 * hook calls begin; every later hook asks ItemPhysics.active() whether to use ItemPhysics values
 * or the game's own arguments. begin therefore has to run before any other hook reads active(),
 * and beforeCopy runs at each renderItem call. The ordinals count translate and multiply calls in
 * the order render makes them, which ties each hook to one position in that method.
 * getRenderedAmount itself is cut short with 1 while stacks are simplified.
 */
package dev.briratec.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import dev.briratec.module.ModuleManager;
import dev.briratec.module.impl.optimization.EntityOptimizationModule;
import dev.briratec.render.ItemPhysics;

import net.minecraft.class_1087;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_916;

import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Item physics in the dropped-item render: the state is prepared once the model is known, then the
 * bob, spin, copy count and copy offsets are replaced while the module is active. A stack is
 * drawn as a single copy while the entity optimization simplifies stacks.
 */
@Mixin(class_916.class)
public abstract class ItemEntityRendererMixin {

    /**
     * The model passes through unchanged. The hook only gives ItemPhysics the entity and its model
     * at the first point where both are known, before any bob or spin is applied.
     */
    @ModifyExpressionValue(method = "render(Lnet/minecraft/entity/ItemEntity;FFLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/render/item/ItemRenderer;getModel(Lnet/minecraft/item/ItemStack;Lnet/minecraft/world/World;Lnet/minecraft/entity/LivingEntity;I)Lnet/minecraft/client/render/model/BakedModel;"))
    private class_1087 briratec$beginItemPhysics(class_1087 model, @Local(argsOnly = true) class_1542 entity) {
        ItemPhysics.begin(entity, model);
        // Returning the same model keeps the game drawing what it fetched; ItemPhysics only
        // observes it here.
        return model;
    }

    /**
     * When stacks are simplified, the amount arriving here is already 1 from the getRenderedAmount
     * hook below. ItemPhysics then decides the final copy count.
     */
    @ModifyExpressionValue(method = "render(Lnet/minecraft/entity/ItemEntity;FFLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/render/entity/ItemEntityRenderer;getRenderedAmount(Lnet/minecraft/item/ItemStack;)I"))
    private int briratec$renderedAmount(int amount) {
        return ItemPhysics.renderedAmount(amount);
    }

    /** Ordinal 0 is the bob lift: the item rests on the ground instead. */
    @ModifyArg(method = "render(Lnet/minecraft/entity/ItemEntity;FFLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/util/math/MatrixStack;translate(FFF)V", ordinal = 0), index = 1)
    private float briratec$restHeight(float y) {
        // Index 1 is the y argument. While active, the bob height the game computed is discarded
        // for ItemPhysics.height(), and x and z stay as passed.
        return ItemPhysics.active() ? ItemPhysics.height() : y;
    }

    /** The vanilla spin about the vertical axis gives way to the item's own heading. */
    @WrapOperation(method = "render(Lnet/minecraft/entity/ItemEntity;FFLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/util/math/MatrixStack;multiply(Lorg/joml/Quaternionf;)V", ordinal = 0))
    private void briratec$heading(class_4587 matrices, Quaternionf rotation, Operation<Void> original) {
        // While active, the game's quaternion is dropped and never applied; applyYaw alone turns
        // the stack.
        if (ItemPhysics.active()) ItemPhysics.applyYaw(matrices);
        else original.call(matrices, rotation);
    }

    /** Ordinal 2 is the random offset of a copy of a model with depth. */
    @WrapOperation(method = "render(Lnet/minecraft/entity/ItemEntity;FFLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/util/math/MatrixStack;translate(FFF)V", ordinal = 2))
    private void briratec$blockCopyOffset(class_4587 matrices, float x, float y, float z, Operation<Void> original) {
        // Inactive: the game's random offset goes through unchanged.
        if (!ItemPhysics.active()) {
            original.call(matrices, x, y, z);
            return;
        }
        // The game's random x, y and z are the input, and the returned array is read at indices 0
        // to 2.
        float[] offset = ItemPhysics.blockCopyOffset(x, y, z);
        original.call(matrices, offset[0], offset[1], offset[2]);
    }

    /** Ordinal 3 is the random offset of a copy of a flat item. */
    @WrapOperation(method = "render(Lnet/minecraft/entity/ItemEntity;FFLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/util/math/MatrixStack;translate(FFF)V", ordinal = 3))
    private void briratec$flatCopyOffset(class_4587 matrices, float x, float y, float z, Operation<Void> original) {
        if (!ItemPhysics.active()) {
            original.call(matrices, x, y, z);
            return;
        }
        // Only x and y are passed; the game's z is ignored and the array's third entry supplies
        // it.
        float[] offset = ItemPhysics.flatCopyOffset(x, y);
        original.call(matrices, offset[0], offset[1], offset[2]);
    }

    /** Ordinal 4 moves on to the next flat copy: lying down, the copies stack upward. */
    @WrapOperation(method = "render(Lnet/minecraft/entity/ItemEntity;FFLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/util/math/MatrixStack;translate(FFF)V", ordinal = 4))
    private void briratec$flatLayer(class_4587 matrices, float x, float y, float z, Operation<Void> original) {
        // While active, the game's step is replaced by a pure y step of flatLayer(), with no x or
        // z movement.
        if (ItemPhysics.active()) original.call(matrices, 0.0F, ItemPhysics.flatLayer(), 0.0F);
        else original.call(matrices, x, y, z);
    }

    /** Right before each copy is drawn. */
    @Inject(method = "render(Lnet/minecraft/entity/ItemEntity;FFLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/render/item/ItemRenderer;renderItem(Lnet/minecraft/item/ItemStack;Lnet/minecraft/client/render/model/json/ModelTransformationMode;ZLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;IILnet/minecraft/client/render/model/BakedModel;)V"))
    private void briratec$beforeCopy(class_1542 entity, float yaw, float tickDelta, class_4587 matrices,
                                     class_4597 vertexConsumers, int light, CallbackInfo ci) {
        // Fires at each renderItem call in render, so once per drawn copy; while inactive, the
        // matrices are left alone.
        if (ItemPhysics.active()) ItemPhysics.beforeCopy(matrices);
    }

    /**
     * Setting 1 at HEAD cancels the game's own count. That value then reaches the renderedAmount
     * hook above as 1.
     */
    @Inject(method = "getRenderedAmount", at = @At("HEAD"), cancellable = true)
    private void briratec$simpleStacks(class_1799 stack, CallbackInfoReturnable<Integer> cir) {
        if (ModuleManager.get(EntityOptimizationModule.class).simplifiesStacks()) cir.setReturnValue(1);
    }
}
