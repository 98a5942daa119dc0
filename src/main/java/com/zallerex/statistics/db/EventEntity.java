/*
 * A plain row object mapped by EventEntityDao: each field is one column, and the DAO fills it
 * through these setters when reading.
 */
package com.zallerex.statistics.db;

/**
 * A stored statistics event: its serialized bytes, its name and its upload state
 * (0 waiting, 1 being uploaded, 2 to delete).
 */
public class EventEntity {
    /**
     * Null until the entity is inserted; EventEntityDao.updateKeyAfterInsert then writes the
     * generated row id here.
     */
    private Long id;
    private byte[] data;
    /**
     * A primitive stored in a NOT NULL column, so a new entity starts at 0.
     */
    private int state;
    private String name;

    public EventEntity() {
    }

    public EventEntity(Long id, byte[] data, int state, String name) {
        this.id = id;
        this.data = data;
        this.state = state;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
