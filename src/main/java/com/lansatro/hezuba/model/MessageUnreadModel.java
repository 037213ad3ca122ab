/*
 * Holds two separate references, roomie and circle, each null until set; the setters are
 * independent of each other, and with no toString override printing it gives Object's default
 * form.
 */
package com.lansatro.hezuba.model;

/**
 * Description:未读消息,室友匹配消息和圈子消息
 */
public class MessageUnreadModel {
    private RoomieModel roomie;
    private CircleieModel circle;

    public RoomieModel getRoomie() {
        return roomie;
    }

    public void setRoomie(RoomieModel roomie) {
        this.roomie = roomie;
    }

    public CircleieModel getCircle() {
        return circle;
    }

    public void setCircle(CircleieModel circle) {
        this.circle = circle;
    }
}
