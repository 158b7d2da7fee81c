// Stand-in for Fabric API's PacketSender: a type only (no custom payloads in the stand-in).
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
