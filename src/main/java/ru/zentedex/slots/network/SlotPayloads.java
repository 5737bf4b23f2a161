/*
 * Registers the mod's four payload types with their codecs and handlers during NeoForge's payload
 * registration event: one client-to-server action packet and three server-to-client packets.
 */
package ru.zentedex.slots.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class SlotPayloads {

    public static void register(RegisterPayloadHandlersEvent event) {
        // The version string must match on client and server for these payloads to be accepted.
        PayloadRegistrar registrar = event.registrar("4");

        registrar.playToServer(
                ActionPayload.TYPE,
                ActionPayload.STREAM_CODEC,
                ActionPayload::handle);

        registrar.playToClient(
                UpdatePayload.TYPE,
                UpdatePayload.STREAM_CODEC,
                UpdatePayload::handle);

        registrar.playToClient(
                ShowPayload.TYPE,
                ShowPayload.STREAM_CODEC,
                ShowPayload::handle);

        registrar.playToClient(
                BalancePayload.TYPE,
                BalancePayload.STREAM_CODEC,
                BalancePayload::handle);
    }

    private SlotPayloads() {
    }
}
