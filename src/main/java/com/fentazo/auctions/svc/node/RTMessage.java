package com.fentazo.auctions.svc.node;

/** A live-room message; RTMessageDeserializer picks the subclass from the envelope's type. */
public abstract class RTMessage {
}
