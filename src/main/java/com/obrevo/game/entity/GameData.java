/*
 * Plain bean for one pass-through data item. The setters store values exactly as given, so lenght
 * is never checked against data.length, and index and addTime hold whatever the caller assigns.
 */
package com.obrevo.game.entity;

/**
 * 透传给游戏的一条数据：发送后缓存，直到收到 BusinessDataConfirm 确认。
 */
public class GameData {
    private byte[] data;
    private int lenght;
    private long addTime;
    private int index;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getLenght() {
        return lenght;
    }

    public void setLenght(int lenght) {
        this.lenght = lenght;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
