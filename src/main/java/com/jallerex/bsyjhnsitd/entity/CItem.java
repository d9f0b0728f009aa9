package com.jallerex.bsyjhnsitd.entity;

/**
 * A spinner choice: an id and the text the spinner shows.
 */
public class CItem {

    private String ID;
    private String Value;

    public CItem(String ID, String Value) {
        this.ID = ID;
        this.Value = Value;
    }

    public String GetID() {
        return ID;
    }

    @Override
    public String toString() {
        return Value;
    }
}
