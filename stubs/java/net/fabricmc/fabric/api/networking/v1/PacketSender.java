/* Stand-in for the Fabric API, written from the mod's calls. */
package net.fabricmc.fabric.api.networking.v1;

/** The side a packet came from, handed to receivers; the mod answers through its own send calls. */
public interface PacketSender {
}
