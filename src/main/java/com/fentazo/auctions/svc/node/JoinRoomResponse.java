package com.fentazo.auctions.svc.node;

/** Answer to joining a live room: the user as the room knows them, and its video (may be null). */
public class JoinRoomResponse extends GenericServerResponse {
    protected CustomerDetailRecord customer;
    protected VideoMetaData video;

    public CustomerDetailRecord getCustomer() { return customer; }

    public VideoMetaData getVideoMetaData() { return video; }
}
