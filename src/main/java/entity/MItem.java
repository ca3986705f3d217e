package entity;

import entity_display.MMessage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Subcribes maps a key to a long value; the shown code never reads it.
 */
public class MItem {
    public String ItemID;
    public ArrayList<MMessage> Comments;
    public HashMap<String, Long> Subcribes;
    public long Time;
}
