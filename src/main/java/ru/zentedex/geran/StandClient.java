/*
 * Client screen for a launch stand, opened from a StandPacket. It shows the packet's drone
 * variant, load count and burst state, and three integer fields prefilled with its x, y and z.
 * Saving parses the fields, sends a TargetPacket with the stand position to the server and closes
 * the screen; if parsing fails, it only sets an error line drawn under the buttons.
 */
package ru.zentedex.geran;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public final class StandClient {
    public static void open(StandPacket packet) {
        Minecraft.getInstance().setScreen(new TargetScreen(packet));
    }

    private static final class TargetScreen extends Screen {
        final StandPacket packet;
        EditBox x;
        EditBox y;
        EditBox z;
        /**
         * Stays empty until a save fails, and is drawn in red below the buttons on every frame.
         */
        String error = "";

        TargetScreen(StandPacket packet) {
            super(Component.literal("REDFIELD — площадка"));
            this.packet = packet;
        }

        @Override
        protected void init() {
            // The 200-pixel column is centred on screen; render recomputes the same left and top
            // so its labels line up with these widgets.
            int left = width / 2 - 100;
            int top = height / 2 - 65;
            x = field(left, top, "X", packet.x());
            y = field(left + 70, top, "Y", packet.y());
            z = field(left + 140, top, "Z", packet.z());
            Button send = addRenderableWidget(Button.builder(
                Component.literal("Сохранить координаты"),
                button -> {
                    try {
                        // The filter still lets through an empty field or a lone minus sign, and
                        // ten digits can exceed the int range, so parseInt can throw here and the
                        // catch below handles it.
                        int nextX = Integer.parseInt(x.getValue());
                        int nextY = Integer.parseInt(y.getValue());
                        int nextZ = Integer.parseInt(z.getValue());
                        PacketDistributor.sendToServer(new TargetPacket(
                            packet.pos(),
                            nextX,
                            nextY,
                            nextZ
                        ));
                        onClose();
                    } catch (NumberFormatException ignored) {
                        error = "Введите целые координаты X, Y, Z";
                    }
                }
            ).bounds(left, top + 35, 200, 20).build());
            // Saving is disabled while the packet reports a burst; this uses the burst flag as it
            // was when the packet arrived and does not update while the screen is open.
            send.active = !packet.burst();
            addRenderableWidget(Button.builder(
                Component.literal("Закрыть"),
                button -> onClose()
            ).bounds(left, top + 60, 200, 20).build());
        }

        private EditBox field(int left, int top, String name, int value) {
            EditBox box = new EditBox(font, left, top, 60, 20, Component.literal(name));
            box.setMaxLength(10);
            box.setValue(Integer.toString(value));
            // Rejects any edit that would leave something other than an optional leading minus
            // followed by digits.
            box.setFilter(text -> text.matches("-?[0-9]*"));
            return addRenderableWidget(box);
        }

        @Override
        public boolean isPauseScreen() {
            return false;
        }

        @Override
        public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // The background is drawn first, then the widgets, then the labels and status text on
            // top.
            renderBackground(graphics, mouseX, mouseY, partialTick);
            super.render(graphics, mouseX, mouseY, partialTick);
            int left = width / 2 - 100;
            int top = height / 2 - 65;
            graphics.drawCenteredString(font, title, width / 2, top - 45, 0xFFFFFFFF);
            graphics.drawString(font, "X", left, top - 12, 0xFFFFFFFF);
            graphics.drawString(font, "Y", left + 70, top - 12, 0xFFFFFFFF);
            graphics.drawString(font, "Z", left + 140, top - 12, 0xFFFFFFFF);
            graphics.drawCenteredString(
                font,
                packet.variant() > 0 ? "Установлена Герань-" + packet.variant() : "Дрон не установлен",
                width / 2,
                top - 28,
                0xFFFFFF70
            );
            graphics.drawCenteredString(
                font,
                "Загружено: " + packet.loaded() + "/5 · " + (packet.burst() ? "Идёт залп" : "8000 блоков · интервал3с"),
                width / 2,
                top + 23,
                0xFFFFFFFF
            );
            graphics.drawCenteredString(font, error, width / 2, top + 90, 0xFFFF7070);
        }
    }
}
