// Stand-in for Create's AssemblyException (other mod, not available here): only what this project calls.
package com.simibubi.create.content.contraptions;

import net.minecraft.network.chat.Component;

public class AssemblyException extends Exception {
    public AssemblyException(Component message) { super(message.getString()); }
}
