package ru.zentedex.slots.client;

import org.junit.jupiter.api.Test;

class ScratchTest extends CasinoClient {
    @Test
    void scratch() {
        var alice = open(1000);
        click(320, 252, 4 + 45 + 5, 25);
        int n = alice.connection.sent.size();
        System.out.println(click(320, 252, 220, 230));
        System.out.println(alice.connection.sent.subList(n, alice.connection.sent.size()));
        System.out.println(alice.containerMenu + " " + host.server().getTickCount());
    }
}
